/*
 * Static helpers for phone numbers and contact names: regex checks and normalizers for Chinese
 * numbers, hex encoding, tag extraction, pinyin conversion through pinyin4j, and highlight spans
 * for search results. The name-highlighting methods read static state shared by every caller.
 * isHanzi, set by checkHanzi, chooses between matching the key in the name itself or in its pinyin
 * initials. chach_name_first_py and chach_name_single_length act as a cache of those initials and
 * per-character pinyin lengths, cleared by resetCache. Calling checkHanzi on a name before
 * building its span sets the mode; otherwise the value left from the previous name applies.
 */
package talvimex.sip.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringTools
{
	public static boolean isChinaPhoneNumber(String phoneNumber)
	{
		// Optional +86, then either 11 digits starting with 1, or 8 digits with an optional 3- or
		// 4-digit code starting with 0; "01012345678" and "+8613800138000" match, "12345" does
		// not.
		return Pattern.compile("(\\+86)?((1\\d{10})|((0\\d{2,3})?\\d{8}))").matcher(phoneNumber).matches();
	}
	public static boolean isChinaMobilePhoneNumber(String phoneNumber)
	{
		return Pattern.compile("(\\+86)?1\\d{10}").matcher(phoneNumber).matches();
	}
	
	public static boolean isChinaMobilePhoneNumberAddZero(String phoneNumber)
	{
		// A mobile number with a 0 in front, the form ConvertToChinaPhoneNumber makes when addZero
		// is set.
		return Pattern.compile("(\\+86)?01\\d{10}").matcher(phoneNumber).matches();
	}
	
	public static boolean isChinaTelePhoneNumberWithAreaCode(String phoneNumber)
	{
		// A 0 followed by 10 or 11 digits, so 11 or 12 digits in all, with optional +86.
		return Pattern.compile("(\\+86)?0\\d{10,11}").matcher(phoneNumber).matches();
	}
	
	public static boolean isChinaTelePhoneNumberWithoutAreaCode(String phoneNumber)
	{
		return Pattern.compile("\\d{8}").matcher(phoneNumber).matches();
	}
	
	public static String Remove86InChinaPhoneNumber(String phoneNumber)
	{
		if (StringTools.isNull(phoneNumber)) return "";
		
		// Only a leading "+86" is removed; "0086..." or "86..." comes back unchanged.
		return phoneNumber.startsWith("+86")? phoneNumber.substring(3) : phoneNumber;
	}
	
	public static String ConvertToChinaPhoneNumber(String originalPhoneNumber, boolean addZero, String areaCode)
	{
		String phoneNumber = originalPhoneNumber;
		if (StringTools.isNull(phoneNumber)) return "";
		
		if (isChinaPhoneNumber(phoneNumber))
		{
			phoneNumber = Remove86InChinaPhoneNumber(phoneNumber);
			// With +86 removed, a mobile number gets a 0 in front when addZero is true, and a bare
			// 8-digit number gets areaCode in front; input failing isChinaPhoneNumber, such as
			// "138-0013-8000", is returned as given.
			if (addZero && isChinaMobilePhoneNumber(phoneNumber)) phoneNumber = "0" + phoneNumber;
			
			if (null != areaCode && !phoneNumber.startsWith("0") && phoneNumber.length() == 8) phoneNumber = areaCode + phoneNumber;
		}
		
		return phoneNumber;
	}
	
	public static boolean isNumber(String str, int min, int max)
	{
		// min and max go straight into the quantifier, so isNumber(s, 4, 6) builds \d{4,6}; a max
		// below min makes Pattern.compile throw.
		return Pattern.compile("\\d{" + min + "," + max+ "}").matcher(str).matches();
	}
	
	public static boolean isUnKnownPhoneNumber(String phoneNumber)
	{
		// A minus sign followed by any number of digits, including none, so "-" and "-1" both
		// match.
		return Pattern.compile("-\\d*").matcher(phoneNumber).matches();
	}

	public static boolean isFloat(String floatNumber)
	{
		// Digits with an optional dot and fraction: "3." and "3.14" match, ".5" and "-1" do not.
		return Pattern.compile("\\d+(\\.\\d*)?").matcher(floatNumber).matches();
	}
	
	public static String convertToCallPhoneNumber(String originalCallNumber)
	{
		if (StringTools.isNull(originalCallNumber)) return "";
		
		String callNumber_2 = Remove86InChinaPhoneNumber(originalCallNumber);
		String ret ="";
		// Keeps only ASCII digits, so spaces, dashes, parentheses and any '+' outside a leading
		// +86 are dropped.
		for(int i = 0; i < callNumber_2.length(); ++i)
		{
			if(callNumber_2.charAt(i) >= '0' && callNumber_2.charAt(i) <= '9')
				ret += callNumber_2.charAt(i);
		}
		
		return ret;
	}
	
	// 去掉+86和非数字字符后，再去掉开头的0
	public static String Remove0ToPhoneNumber(String originalCallNumber)
	{
		if (StringTools.isNull(originalCallNumber)) return "";
		
		String callNumber_2 = Remove86InChinaPhoneNumber(originalCallNumber);
		String ret ="";
		for(int i = 0; i < callNumber_2.length(); ++i)
		{
			if(callNumber_2.charAt(i) >= '0' && callNumber_2.charAt(i) <= '9')
				ret += callNumber_2.charAt(i);
		}

		// Only one leading zero goes, so "0010" becomes "010", and a lone "0" is kept.
		if(ret.startsWith("0") && ret.length() > 1)
			ret = ret.substring(1);
		
		return ret;
	}

    // 检查号码和用户名是否为空
	public static boolean isNull(String psw)
	{
		// Whitespace-only strings count as non-empty.
		if (null == psw || psw.length() < 1)
		{
			return true;
		}
		return false;
	}
	
	public static final char[] LETTERS = "0123456789ABCDEF".toCharArray();
    public static String toHexString(byte[] data) {
        // Each byte becomes two uppercase hex digits, high nibble first, e.g. 0x3F gives "3F" and
        // -1 gives "FF"; masking before the shift keeps the sign of negative bytes out of the
        // index.
        char[] buf = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            buf[i++] = LETTERS[(b & 0xf0) >>> 4];
            buf[i++] = LETTERS[b & 0x0f];
        }
        return String.valueOf(buf);
    }	
    
	public static String getCharacterPinYin(char c) {    
	    String[] pinyin = null;
	    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	    //拼音不加音调
	    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	    try {
	        pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
	    } catch (BadHanyuPinyinOutputFormatCombination e) {
	        e.printStackTrace();
	        return null;
	    }
	    // Gives the first reading of a character with several, and null for characters pinyin4j
	    // cannot convert, such as digits or Latin letters.
	    return (pinyin == null || pinyin.length < 1) ? null : pinyin[0];
	}	   
	
	//汉字转换为汉语拼音 
	public static String Chinese2Pinyin(String cnStr)
	{
		HanyuPinyinOutputFormat fmt = new HanyuPinyinOutputFormat();
		// 拼音不加音调
		fmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// 设置 "ü"字符的显示方式,WITH_U_AND_COLON ü:, WITH_U_UNICODE(原字符ü),WITH_V（v表示）
		fmt.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for(int i = 0, stop = cnStr.length(); i < stop; i++)
		{
			char ch = cnStr.charAt(i);
			// Characters up to 255 are copied as they are; others get their first pinyin with ü
			// written as v, and a character with no reading makes the array null, so indexing it
			// throws the NullPointerException caught below and the character is dropped.
			if(ch <= 255)
				sb.append(ch);
			else
			{
				try
				{
					String py= PinyinHelper.toHanyuPinyinStringArray(ch, fmt) [0]; // 只取1个拼音
					if(py != null) sb.append(py);
				} catch(BadHanyuPinyinOutputFormatCombination e)
				{
					Log.e("MyStringUtility", "Chinese2PinyinError");
				}
				catch(NullPointerException eNull)
				{
				}//非拼音
			}
		}
		return sb.toString();
	}
	
	public static boolean isHanzi = false;
	public static String chach_name_first_py = "";
	public static int[] chach_name_single_length;
	
	public static void checkHanzi(String name)
	//检测第一个字符是不是汉字
	{
		// Any first character with a pinyin reading sets isHanzi; an empty name throws
		// StringIndexOutOfBoundsException.
		if ( getCharacterPinYin(name.charAt( 0 )) == null ) isHanzi = false;
		else isHanzi = true;
	}
	
	public static void resetCache()
	//重置缓存
	{
		isHanzi = false;
		chach_name_first_py = "";
		chach_name_single_length = null;
	}	
	//给联系人模块用的
	public static SpannableStringBuilder getSpanNameString(String sourceName, String inputKey) {
		sourceName=sourceName.trim();
		SpannableStringBuilder builder = new SpannableStringBuilder(sourceName);
		// span is the highlight applied below; the zero-length span set here marks nothing, so an
		// empty key returns the trimmed name without a highlight.
		ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0xff,0x77,0x00));  
		builder.setSpan(new ForegroundColorSpan(Color.rgb(0xff,0x77,0x00)), 0,0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

		if (StringTools.isNull(inputKey)) {
			return builder;
		}		
		
		// With isHanzi set the key is searched in the name's own characters, e.g. "明" in "李明"
		// highlights position 1 to 2.
		if ( isHanzi )
		{
			int find_begin_position = sourceName.indexOf( inputKey);
			if (find_begin_position>-1){
				int find_end_position = find_begin_position+inputKey.length();
				builder.setSpan(span, find_begin_position,find_end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
		} else {	
			String nameFirstPinyin = "";
			int[] sourceNameSingleLength = new int[sourceName.length()];
			// Initials are rebuilt only when both cache fields are empty; otherwise the cached
			// values are used, which must belong to this same name for the positions to line up.
			if (StringTools.isNull(chach_name_first_py) && chach_name_single_length==null) {
				StringBuilder pinyinBuilder=new StringBuilder();
				int position = 0;
				String singlePy="";
				// For each character its pinyin initial, or the character itself, goes into the
				// initials and its full pinyin length, or 1, into sourceNameSingleLength at the
				// same index, e.g. "张三" gives "zs" and {5, 3}.
				for(int i=0;i<sourceName.length();i++) {
					singlePy = StringTools.getCharacterPinYin(sourceName.charAt(i));
					if (singlePy==null) {
						pinyinBuilder.append(sourceName.substring(i,i+1));
						sourceNameSingleLength[position] = 1;
						position+=1;
					}
					else {
						pinyinBuilder.append(singlePy.substring(0, 1));
						sourceNameSingleLength[position] = singlePy.length();
						position+=1;
					}
				}
				nameFirstPinyin = pinyinBuilder.toString().trim();
			}
			else {
				nameFirstPinyin = chach_name_first_py;
				sourceNameSingleLength = chach_name_single_length;
			}

			// Each character adds exactly one initial, so a match index in the initials is also a
			// character index: "zs" in "zs" highlights 0 to 2.
			int find_begin_position = nameFirstPinyin.indexOf(inputKey);
			String singlePy="";
			
			if (find_begin_position>-1) // 首字母串中直接匹配
			{
				int find_end_position = find_begin_position+inputKey.length();
				builder.setSpan(span, find_begin_position,find_end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if (nameFirstPinyin.contains(inputKey.substring(0,1)))// 模糊匹配第一个字母所在位置
			{
				// Otherwise the key is taken as full pinyin that begins at a character whose
				// initial equals the key's first letter, e.g. "zhangs" for "张三".
				int tempInt = 0;
				int position = 0;

				// Each pass checks the next occurrence of the key's first letter. When no
				// occurrence's pinyin fits the key, the first one is highlighted.
				while(tempInt>-1) {
					tempInt = nameFirstPinyin.indexOf(inputKey.substring(0,1),position);
					if (tempInt<0) {
						tempInt = nameFirstPinyin.indexOf(inputKey.substring(0,1));
						break;
					}
					singlePy = StringTools.getCharacterPinYin(sourceName.charAt(tempInt));
					if ((!StringTools.isNull(singlePy)) && (inputKey.contains(singlePy) ||singlePy.contains(inputKey))) {
						break;
					}
					position = tempInt + 1;
				}

				// The highlight grows one character at a time, taking each character's pinyin
				// length off the key length until it drops below 1: "zhangs" (6) over {5, 3}
				// covers 张 (6-5=1) and 三 (1-3), so positions 0 to 2; a longer key stops at the
				// name's end.
				int tempKeyLength =inputKey.length(); 
				
				int begin_position = tempInt;
				int end_position = begin_position;
				
				//依次检查每一个汉字的拼音，如果找不到就截取结尾的作为结束位置
				for (int i = begin_position; i < sourceNameSingleLength.length; i++) {
					end_position = end_position + 1;
					tempKeyLength = tempKeyLength - sourceNameSingleLength[i];
					if (tempKeyLength<1){
						break;
					}
				}

				builder.setSpan(span, tempInt,end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
		}
	
	return builder;		
	}
	//给拨号板用的
	public static SpannableStringBuilder getSpanNumberString(String numberString, String inputString)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(numberString);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0xff,0x77,0x00)); 
		
		// Plain substring match of the typed digits; with no match only a zero-length span is
		// added, which highlights nothing.
		int find_begin_position = numberString.indexOf( inputString );
		if (find_begin_position>-1){
			int find_end_position = find_begin_position+inputString.length();
			builder.setSpan(span, find_begin_position,find_end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		else{
			builder.setSpan(span, 0,0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //有可能找不到
		}
		
		return builder;
	}	
	/**
	 * Same matching as getSpanNameString, using the same static isHanzi and cache fields, but an
	 * empty key or a miss leaves the builder with no span at all.
	 */
	public static SpannableStringBuilder getSpanNameString5(String sourceName, String inputKey) {
		sourceName=sourceName.trim();
		SpannableStringBuilder builder = new SpannableStringBuilder(sourceName);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0xff,0x77,0x00));  

		if (StringTools.isNull(inputKey)) return builder;
		
		if ( isHanzi )
		{
			int find_begin_position = sourceName.indexOf( inputKey);
			if (find_begin_position>-1){
				int find_end_position = find_begin_position+inputKey.length();
				builder.setSpan(span, find_begin_position,find_end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
		} else {	
			String nameFirstPinyin = "";
			int[] sourceNameSingleLength = new int[sourceName.length()];
			if (StringTools.isNull(chach_name_first_py) && chach_name_single_length==null) {
				StringBuilder pinyinBuilder=new StringBuilder();
				int position = 0;
				String singlePy="";
				for(int i=0;i<sourceName.length();i++) {
					singlePy = StringTools.getCharacterPinYin(sourceName.charAt(i));
					if (singlePy==null) {
						pinyinBuilder.append(sourceName.substring(i,i+1));
						sourceNameSingleLength[position] = 1;
						position+=1;
					}
					else {
						pinyinBuilder.append(singlePy.substring(0, 1));
						sourceNameSingleLength[position] = singlePy.length();
						position+=1;
					}
				}
				nameFirstPinyin = pinyinBuilder.toString().trim();
			}
			else {
				nameFirstPinyin = chach_name_first_py;
				sourceNameSingleLength = chach_name_single_length;
			}

			// A key found in the initials is highlighted by its index there, the same character
			// positions as in the name.
			int find_begin_position = nameFirstPinyin.indexOf(inputKey);
			String singlePy="";
			
			if (find_begin_position>-1) // 首字母串中直接匹配
			{
				find_begin_position = nameFirstPinyin.indexOf(inputKey);
				if (find_begin_position>-1){
					int find_end_position = find_begin_position+inputKey.length();
					builder.setSpan(span, find_begin_position,find_end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				}
			}
			else if (nameFirstPinyin.contains(inputKey.substring(0,1)))// 模糊匹配第一个字母所在位置
			{

				int tempInt = 0;
				int position = 0;

				// Each pass checks the next occurrence of the key's first letter. When no
				// occurrence's pinyin fits the key, the first one is highlighted.
				while(tempInt>-1) {
					tempInt = nameFirstPinyin.indexOf(inputKey.substring(0,1),position);
					if (tempInt<0) {
						tempInt = nameFirstPinyin.indexOf(inputKey.substring(0,1));
						break;
					}
					singlePy = StringTools.getCharacterPinYin(sourceName.charAt(tempInt));
					if ((!StringTools.isNull(singlePy)) && (inputKey.contains(singlePy) ||singlePy.contains(inputKey))) {
						break;
					}
					position = tempInt + 1;
				}

				int tempKeyLength =inputKey.length(); 

				int begin_position = tempInt;
				int end_position = begin_position;
				//依次检查每一个汉字的拼音，如果找不到就截取结尾的作为结束位置
				for (int i = begin_position; i < sourceNameSingleLength.length; i++) {
					end_position = end_position + 1;
					tempKeyLength = tempKeyLength - sourceNameSingleLength[i];
					if (tempKeyLength<1){
						break;
					}
				}

				builder.setSpan(span, tempInt,end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
		}
	
	return builder;		
	}
	//给拨号板用的
	public static SpannableStringBuilder getSpanNumberString5(String numberString, String inputString)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(numberString);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0xff,0x77,0x00)); 
		
		// Unlike getSpanNumberString, a miss adds no span at all.
		int find_begin_position = numberString.indexOf( inputString );
		if (find_begin_position>-1){
			int find_end_position = find_begin_position+inputString.length();
			builder.setSpan(span, find_begin_position,find_end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		
		return builder;
	}	
	
	/**
	 * 根据开始标志和结束标志取得中间的值
	 * @param src 原字符串
	 * @param begin_mark 不包括开始标志，可为null
	 * @param end_mark 不包括结束标志，可为null
	 */
	public static String getValue(String src, String begin_mark, String end_mark) {
		// A missing mark is skipped rather than failing and only first occurrences count, with
		// end_mark searched after begin_mark: getValue("<Ret>0</Ret>", "<Ret>", "</Ret>") gives
		// "0", while getValue("abc", "<x>", "</x>") gives "abc".
		if (StringTools.isNull(src)) return "";
		
		if (!StringTools.isNull(begin_mark)) {
			int indx1 = src.indexOf(begin_mark);
			if (indx1 > -1) {
				int len1 = begin_mark.length();
				src = src.substring(indx1+len1);
			}
		}
		if (!StringTools.isNull(end_mark)) {
			int indx2 = src.indexOf(end_mark);
			if (indx2 > -1) {
				src = src.substring(0, indx2);
			}
		}
		
		return src;
	}	
}
