/*
 * Places callback calls, reads a SIP account's balance and finds a number's home region for the
 * callback service, on top of AbstractCallBack. Server requests go through the inherited iNative
 * object to the URL from getMainUrl, each carrying an MD5 of the application's certificate info.
 * parseHtml unwraps each reply before its text or tags are read. Stored settings such as the URL,
 * area code, last call hash and caller-ID mode come from the CallBackPreferencesWrapper singleton.
 * getLocal reads the local database first and goes to a remote query only when that finds nothing,
 * storing any OK result for later lookups.
 */
package talvimex.sip.utils;

import android.content.ContentValues;

import cn.solreren.hidecall.R;
import cn.solreren.services.CryptoTools;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.ui.MyApplication;

public class MyCallBack extends AbstractCallBack{
	
	@Override
	public String getMainUrl() {
		// A saved URL takes priority; with none saved, the native layer derives one from the MD5
		// of the certificate info.
		String url = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY);
		if (StringTools.isNull(url)) {
			url = new INativeInterface().getUrl(CryptoTools.md5(MyApplication.getInstance().getCertInfo()));
		} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://"+url;
		}
		return url;
	}

	/** 回拨 */
	@Override
	public String call(String called) {
		// Drops a leading +86 and every non-digit, e.g. "+86 138-0013-8000" becomes "13800138000";
		// input with no digits ends up empty and returns the parameter-missing message.
		called = StringTools.convertToCallPhoneNumber(called);
		if (StringTools.isNull(called)) return context.getString(R.string.call_param_null);
		// Numbers of 5 to 8 digits are taken as local and get the saved area code in front, e.g.
		// "12345678" with area code "010" becomes "01012345678".
		if (called.length() > 4 && called.length() < 9) {
			called = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AREA_CODE_KEY) + called;
		}
		
		// 判断是不是过于频繁呼叫
		String old_call_md5 = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_MD5_KEY);
		// The hash of caller, callee and current time is compared with the one saved by the
		// previous call; a match refuses the call, otherwise it replaces the saved value and is
		// also sent with the request.
		String call_md5 = CryptoTools.md5(CallBackPreferencesWrapper.getInstance().getPhoneNumber() + called + System.currentTimeMillis());
		if (call_md5.equals(old_call_md5)) {
			return context.getString(R.string.call_fail,"该号码被过于频繁呼叫");
		} else {
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_MD5_KEY, call_md5); 
		}
		
		// The caller-ID setting picks the prefix: TC_PREFIX_SHOW when it equals TC_SHOW,
		// TC_PREFIX_HIDE for any other value; an empty prefix, or a number that already starts
		// with it, leaves the number unchanged.
		String pref_choose_tc_key = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY);
		if (pref_choose_tc_key.equals(CallBackPreferencesWrapper.TC_SHOW)) {
			String prefix = CallBackPreferencesWrapper.TC_PREFIX_SHOW;
			if (!StringTools.isNull(prefix) && !called.startsWith(prefix)) {
				called = prefix + called;
			}
		} else {
			String prefix = CallBackPreferencesWrapper.TC_PREFIX_HIDE;
			if (!StringTools.isNull(prefix) && !called.startsWith(prefix)) {
				called = prefix + called;
			}
		}
		String str_encrypted = iNative.makeCall(getMainUrl(),
				CallBackPreferencesWrapper.getInstance().getPhoneNumber(), called, call_md5,CryptoTools.md5(MyApplication.getInstance().getCertInfo())); 
		String ret = parseHtml(str_encrypted);
	
		// A null from parseHtml means no usable reply came back and is reported as an HTTP error.
		if (ret==null) return context.getString(R.string.call_http_get_error);
		ret = ret.trim();
		// Success is only a reply whose trimmed text starts with a byte-order mark followed by
		// "1"; any other text is shown inside the failure message.
		if (ret.startsWith("\ufeff1")) {
			return context.getString(R.string.call_success);
		} else {
			return context.getString(R.string.call_fail,ret);
		}
	}

	@Override
	public String getBalance(String sip_user_name) {
		if (StringTools.isNull(sip_user_name)) return context.getString(R.string.get_balance_param_null);
		String str_encrypted = iNative.getBalance(getMainUrl(), sip_user_name,CryptoTools.md5(MyApplication.getInstance().getCertInfo())); 		
		String ret = parseHtml(str_encrypted);
		if (ret==null) return context.getString(R.string.get_balance_http_get_error);
		String ret1 = StringTools.getValue(ret, "<Ret>", "</Ret>");
		// <Ret> must be exactly "0"; a missing or other value gives the fixed zero-balance,
		// no-validity text instead of an error.
		if (StringTools.isNull(ret1) || !ret1.equals("0")) {
			ret = "0元|无";
		} else {
			String balance = StringTools.getValue(ret, "<Val>", "</Val>");
			String vaild_period = StringTools.getValue(ret, "<valid>", "</valid>");
			//保留两位小数
			int pos = balance.indexOf(".");
			if (pos > -1) {
				// Cuts without rounding to two decimals: "12.3456" becomes "12.34", while "12.3"
				// or "12" stay as they are.
				if (balance.length() > (pos+3)) {
					balance = balance.substring(0, pos+3);
				}
			}			
			// The result joins amount and validity with '|', e.g. "12.34元|" followed by the
			// <valid> text.
			ret = balance + "元|"+vaild_period;
		}
		
		return ret;
	}

	@Override
	public String getLocal(String number) {
		if (StringTools.isNull(number)) return "";
		
		String prefix = "";
		String local = "";
		
		try {
			DBAdapter dbAdapter = new DBAdapter(context);
			dbAdapter.open();
			
			// Mobile numbers are looked up by their first 7 digits; numbers starting with 0 and
			// longer than 8 digits try a 4-digit code and then 3 digits, e.g. "01012345678" tries
			// "0101" then "010".
			if (StringTools.isChinaMobilePhoneNumber(number)) {
				prefix = number.substring(0, 7);
				local = dbAdapter.getLocal(prefix);
			} else if (number.startsWith("0") && number.length() > 8) {
				prefix = number.substring(0, 4);
				local = dbAdapter.getLocal(prefix);
				if (StringTools.isNull(local)) {
					prefix = prefix.substring(0, 3);
					local = dbAdapter.getLocal(prefix);
				}
			} else {
				// Any other number keeps the whole number as prefix and skips the database, so
				// local stays empty and the remote query follows.
				prefix = number;
			}
		
			dbAdapter.close();
			if (!StringTools.isNull(local)) return local;
			
			//本地数据库没有就去腾讯网关查询
			String url = 
				String.format("http://life.tenpay.com/cgi-bin/mobile/MobileQueryAttribution.cgi?chgmobile=%s", number);
			// The reply is fetched as GB2312 text; a null result, an error retmsg or a reply
			// without an OK retmsg all end in an empty string.
			String content = parseHtml(INativeInterface.doGet(url, "gb2312"));
			if (content == null) return "";
			String str_local = content.trim();
			
			if (str_local.indexOf("<retmsg>error</retmsg>") > -1) {
				return "";
			}
			
			if (str_local.indexOf("<retmsg>OK</retmsg>") > -1) {
				String province = StringTools.getValue(content, "<province>", "</province>");
				String city = StringTools.getValue(content, "<city>", "</city>");
				String supplier = StringTools.getValue(content, "<supplier>", "</supplier>");
				
				dbAdapter.open();
				ContentValues values = new ContentValues();
				// The prefix is cut the same way as for the lookup so the stored key matches what
				// a later call searches for; numbers fitting neither rule are stored whole.
				if (StringTools.isChinaMobilePhoneNumber(prefix)) {
					prefix = prefix.substring(0, 7);
				} else if (prefix.startsWith("0") && prefix.length() > 8) {
					prefix = prefix.substring(0, 4);
				}

				values.put(DBAdapter.local_projection[1], prefix);
				// Stores province, city and carrier joined with no separator, the same string the
				// method returns.
				values.put(DBAdapter.local_projection[2], province + city + supplier);			
				dbAdapter.insertLocal(values);
				dbAdapter.close();
			
				return province + city + supplier;
			}
		} catch (Exception e) {
		}
	
		// Reached on any exception, including database or network failure, and on replies without
		// an OK status.
		return "";
	}
}
