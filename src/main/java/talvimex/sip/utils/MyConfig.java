/*
 * Holds fixed customer-service settings and the SD-card folder name; get96Prefix returns an empty
 * string whatever the province preference holds, so get96Number gives its input back unchanged, or
 * "" for empty input.
 */
package talvimex.sip.utils;

public class MyConfig {
	/** 获得与本地客服沟通的客服号 */
	public final static String KEFU_NUMBER = "10086";
	public final static String KEFU_NAME = "客服";
	/** 在与客服沟通的号码前加前缀 */
	public static String get96Number(String number) {
		if (StringTools.isNull(number)) return "";
		return get96Prefix() + number;
	}
	public static String get96Prefix() {
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_CALL_PROVINCE_KEY)) {
		}
		return "";
	}
	/** 获取SDCard根目录下的文件夹 */
	public static String getSDCardFolder() { return "talvimex"; }
}
