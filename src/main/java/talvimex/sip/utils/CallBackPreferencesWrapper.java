/*
 * Wraps the app's default SharedPreferences behind one shared instance, with a default for each
 * known key and helpers for the active network. String and boolean reads go through STRING_PREFS
 * and BOOLEAN_PREFS. A listed key falls back to its default, and an unlisted key yields "" or
 * false without reading storage. Integer settings are stored as strings and parsed. dialPressTone
 * and dialPressVibrate turn a three-way mode into yes or no, deferring to the system setting in
 * mode 0.
 */
package talvimex.sip.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;

import talvimex.sip.ui.MyApplication;

public class CallBackPreferencesWrapper {
	private static final String THIS_FILE = "CallBackPreferencesWrapper";

	public static final String PREF_USERNAME_KEY = "pref_username_key";
	public static final String PREF_PASSWD_KEY = "pref_passwd_key";
	public static final String PREF_CHOOSE_DIAL_KEY = "pref_choose_dial_key";
	public static final String PREF_CHOOSE_DIAL_SYSTEM_KEY = "pref_choose_dial_system_key";
	public static final String PREF_CALLBACK_ANSWER_KEY = "pref_choose_dialcallback_answer_key";
	public static final String PREF_CALL_KEY = "pref_call_key";
	public static final String PREF_FIRST_INTERCEPT_KEY = "first_intercept_key";
	public static final String PREF_INTERCEPT_SET_KEY = "intercept_set_key";
	public static final String PREF_AUTOSTART_KEY = "pref_autostart_key";
	public static final String PREF_PLAY_TIPS_KEY = "pref_play_tips_key";
	public static final String PREF_PHONE_NUMBER_KEY = "pref_phone_number_key";
	public static final String PREF_LOGIN_SUCCESS_KEY = "first_launch_suceeded_once_key";
	public static final String PREF_CHOOSE_TC_KEY = "pref_choose_tc_key";
	public static final String PREF_INCOMING_NUMBER = "pref_incoming_key";
	public static final String PREF_CALL_MD5_KEY = "pref_call_md5_key";
	public static final String PREF_AREA_CODE_KEY = "PREF_AREA_CODE_KEY";
	public static final String PREF_AID_KEY = "PREF_AID_KEY";
	public static final String PREF_CALL_PROVINCE_KEY = "PREF_CALL_PROVINCE_KEY";
	public static final String PREF_INIT_DATA_KEY = "PREF_INIT_DATA_KEY";

	public static final String PREF_SHOW_LOG_KEY = "PREF_SHOW_LOG_KEY";
	/**
	 * 移动网络余额
	 */
	public static final String PREF_BALANCE_CMCC_KEY = "PREF_BALANCE_CMCC_KEY";
	/**
	 * 余额充值电话
	 */
	public static final String PREF_RECHARGE_CMCC_KEY = "PREF_RECHARGE_CMCC_KEY";
	/**
	 * 联通网络余额
	 */
	public static final String PREF_BALANCE_UNICOM_KEY = "PREF_BALANCE_UNICOM_KEY";
	/**
	 * 联通余额充值电话
	 */
	public static final String PREF_RECHARGE_UNICOM_KEY = "PREF_RECHARGE_UNICOM_KEY";

	public static final String PREF_MAIN_URL_KEY = "PREF_MAIN_URL_KEY";

	public static final String PREF_WX_APP_ID = "PREF_WX_APP_ID";

	public static final String PREF_AD_TYPE = "PREF_AD_TYPE";
	public static final String PREF_USER_AD_TYPE = "PREF_USER_AD_TYPE";
	/*
	 * 变量列表
	 */
	public static final String DIAL_PRESS_TONE_MODE = "dial_press_tone_mode";
	public static final String DIAL_PRESS_VIBRATE_MODE = "dial_press_vibrate_mode";
	// 重拨网络选择
	public static final String DIAL_CALLBACK = "1";
	public static final String DIAL_96 = "2";
	public static final String DIAL_USER = "3";
	public static final String DIAL_NETWORK = "4";
	public static final String DIAL_USER_SYSTEM = "5";
	// 回拨接听设置
	public static final String ANSWER_USER = "0";
	public static final String AUTO_ANSWER1 = "1";
	public static final String AUTO_ANSWER2 = "2";

	public static final int GENERIC_TYPE_AUTO = 0;
	public static final int GENERIC_TYPE_FORCE = 1;
	public static final int GENERIC_TYPE_PREVENT = 2;

	/**
	 * Codes that getNetWorkType returns.
	 */
	public static final int NETWORK_NO = 0;
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_WIFI = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_OTHER = 5;

	public static final String IS_ENABLE = "pre_is_enable";
	public static final String IS_FRIST_RUN = "pre_is_frist_run";
	public static final String INTEGRATE_WITH_CALLLOGS = "integrate_with_native_calllogs";
	public static final String TC_CHOOSE = "2";
	public static final String TC_HIDE = "1";
	public static final String TC_SHOW = "0";

	public static final String TC_PREFIX_HIDE = "66";
	public static final String TC_PREFIX_SHOW = "";

	public static final String CHOOSE_AUTO = "0";
	public static final String CHOOSE_USER = "1";
	public static final String CHOOSE_BACK = "2";

	/**
	 * Default for each string key, and also the full set of keys that gPrefStringValue will read.
	 * It is filled by an instance initializer of an anonymous subclass.
	 */
	private static final HashMap<String, String> STRING_PREFS = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(PREF_USERNAME_KEY, "");
			put(PREF_PASSWD_KEY, "");
			put(PREF_CHOOSE_DIAL_KEY, DIAL_USER);
			put(PREF_CHOOSE_DIAL_SYSTEM_KEY, DIAL_USER_SYSTEM);
			put(PREF_CALLBACK_ANSWER_KEY, AUTO_ANSWER1);
			// 0：默认, 1: 开启,2:关闭
			put(DIAL_PRESS_TONE_MODE, "2");
			put(DIAL_PRESS_VIBRATE_MODE, "2");
			put(PREF_PHONE_NUMBER_KEY, "");
			put(PREF_INCOMING_NUMBER, "");
			put(PREF_CALL_MD5_KEY, "");
			put(PREF_CHOOSE_TC_KEY, "0");
			put(PREF_AREA_CODE_KEY, "");
			put(PREF_AID_KEY, "");
			put(PREF_BALANCE_CMCC_KEY, "");
			put(PREF_RECHARGE_CMCC_KEY, "");
			put(PREF_BALANCE_UNICOM_KEY, "");
			put(PREF_RECHARGE_UNICOM_KEY, "");
			put(PREF_MAIN_URL_KEY, "");
			put(PREF_WX_APP_ID, "YOUR_WX_APP_ID");
			put(PREF_CALL_KEY, "");
			put(PREF_AD_TYPE, "");
			put(PREF_USER_AD_TYPE, "");
		}
	};
	/**
	 * Boolean defaults, and the only keys that gPrefBooleanValue reads.
	 */
	private static final HashMap<String, Boolean> BOOLEAN_PREFS = new HashMap<String, Boolean>() {

		private static final long serialVersionUID = 1L;
		{
			put(IS_ENABLE, false);
			put(IS_FRIST_RUN, true);
			put(INTEGRATE_WITH_CALLLOGS, true);
			put(PREF_AUTOSTART_KEY, false);
			put(PREF_PLAY_TIPS_KEY, false);
			put(PREF_LOGIN_SUCCESS_KEY, false);
			put(PREF_FIRST_INTERCEPT_KEY, true);
			put(PREF_INTERCEPT_SET_KEY, false);
			put(PREF_INIT_DATA_KEY, false);
			put(PREF_SHOW_LOG_KEY, true);
			put(PREF_CALL_PROVINCE_KEY, true);
		}
	};
	private SharedPreferences prefs;
	private ContentResolver resolver;
	private Editor sharedEditor;
	private Context context;
	private ConnectivityManager connectivityManager;
	protected static CallBackPreferencesWrapper instance;

	/**
	 * MyApplication's context must already exist, because the preferences, content resolver and
	 * connectivity manager are all taken from it here.
	 */
	protected CallBackPreferencesWrapper() {
		context = MyApplication.getContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		resolver = context.getContentResolver();
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static CallBackPreferencesWrapper getInstance() {
		if (instance == null) {
			instance = new CallBackPreferencesWrapper();
		}
		return instance;
	}

	public String getPhoneNumber() {
		return getPreferenceStringValue(PREF_PHONE_NUMBER_KEY);
	}

	public void setPhoneNumber(String number) {
		setPreferenceStringValue(PREF_PHONE_NUMBER_KEY, number);
	}

	public String getPassword() {
		return getPreferenceStringValue(PREF_PASSWD_KEY);
	}

	public void setPassword(String pwd) {
		setPreferenceStringValue(PREF_PASSWD_KEY, pwd);
	}

	public String getUsername() {
		return getPreferenceStringValue(PREF_USERNAME_KEY);
	}

	public void setUsername(String usn) {
		setPreferenceStringValue(PREF_USERNAME_KEY, usn);
	}

	/**
	 * Opens an editor that only endEditing commits; the setters below use editors of their own,
	 * not this one.
	 */
	public void startEditing() {
		sharedEditor = prefs.edit();
	}

	public void endEditing() {
		if (sharedEditor != null) {
			sharedEditor.commit();
			sharedEditor = null;
		}
	}

	/**
	 * Every path for a connected active network reaches return true, whether it is Wi-Fi,
	 * Ethernet, mobile or another type. The method returns false only when there is no active
	 * network or it is not connected.
	 */
	public boolean isValidConnectionForOutgoing() {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			int type = activeNetwork.getType();
			if (activeNetwork.isConnected()) {
				boolean isWifi = type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
				if (isWifi) {
					return true;
				}
				if (activeNetwork.isConnected()) {
					if (type == ConnectivityManager.TYPE_MOBILE || type <= 5 && type >= 3) {
						return true;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Wi-Fi and Ethernet give NETWORK_WIFI. Mobile subtypes at or above NETWORK_TYPE_UMTS, such as
	 * LTE, give NETWORK_3G, while EDGE, GPRS and unknown give NETWORK_MOBILE. Any other connected
	 * network gives NETWORK_OTHER, and no connected network gives NETWORK_NO.
	 */
	public int getNetWorkType() {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			int type = activeNetwork.getType();
			if (activeNetwork.isConnected()) {
				boolean isWifi = type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
				if (isWifi) {
					return NETWORK_WIFI;
				}
				if (type == ConnectivityManager.TYPE_MOBILE) {
					int subType = activeNetwork.getSubtype();
					if (subType >= TelephonyManager.NETWORK_TYPE_UMTS) {
						return NETWORK_3G;
					} else if (subType == TelephonyManager.NETWORK_TYPE_EDGE
							|| subType == TelephonyManager.NETWORK_TYPE_GPRS
							|| subType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						return NETWORK_MOBILE;
					} else {
						return NETWORK_OTHER;
					}
				} else if (type <= 5 && type >= 3) {
					return NETWORK_OTHER;
				}
				return NETWORK_OTHER;
			}
		}
		return NETWORK_NO;
	}

	/**
	 * A key missing from STRING_PREFS returns "" without reading storage, even if
	 * setPreferenceStringValue saved a value under it.
	 */
	private static String gPrefStringValue(SharedPreferences aPrefs, String key) {
		String result = "";
		if (STRING_PREFS.containsKey(key)) {
			result = aPrefs.getString(key, STRING_PREFS.get(key));
		}
		return result;
	}

	/**
	 * commit writes synchronously on each call, so several changes in a row each write to storage
	 * separately.
	 */
	public void setPreferenceStringValue(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getPreferenceStringValue(String key) {
		return gPrefStringValue(prefs, key);
	}

	/**
	 * Like gPrefStringValue: an unlisted key gives false without reading storage.
	 */
	private static Boolean gPrefBooleanValue(SharedPreferences aPrefs, String key) {
		Boolean result = false;
		if (BOOLEAN_PREFS.containsKey(key)) {
			result = aPrefs.getBoolean(key, BOOLEAN_PREFS.get(key));
		}
		return result;
	}

	public void setPreferenceBooleanValue(String key, Boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public Boolean getPreferenceBooleanValue(String key) {
		return gPrefBooleanValue(prefs, key);
	}

	/**
	 * For example, DIAL_PRESS_TONE_MODE stored as "1" gives 1. Non-numeric stored text falls back
	 * to parsing the key's STRING_PREFS default. An unlisted key reads as "" and has a null
	 * default, so that second parse throws NumberFormatException to the caller.
	 */
	public int getPreferenceIntegerValue(String key) {
		int ret = 0;
		try {
			ret = Integer.parseInt(getPreferenceStringValue(key));
		} catch (NumberFormatException e) {
			Log.e(THIS_FILE, "Invalid " + key + " format : expect a int");
			ret = Integer.parseInt(STRING_PREFS.get(key));
		}
		return ret;
	}

	/**
	 * Writes each default back with one commit per key, replacing user values for every listed
	 * key; keys outside the two maps are left untouched.
	 */
	public void resetAllDefaultValues() {
		for (String key : STRING_PREFS.keySet()) {
			setPreferenceStringValue(key, STRING_PREFS.get(key));
		}

		for (String key : BOOLEAN_PREFS.keySet()) {
			setPreferenceBooleanValue(key, BOOLEAN_PREFS.get(key));
		}

	}

	/**
	 * Mode 0 follows the system DTMF_TONE_WHEN_DIALING setting and treats a missing setting as on.
	 * Mode 1 means on, and any other value, including the default 2, means off.
	 */
	public boolean dialPressTone() {
		int val = getPreferenceIntegerValue(DIAL_PRESS_TONE_MODE);
		if (val == 0) {
			return Settings.System.getInt(resolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		} else {
			return val == 1;
		}
	}

	/**
	 * Same three-way rule as dialPressTone, with HAPTIC_FEEDBACK_ENABLED as the system setting for
	 * mode 0.
	 */
	public boolean dialPressVibrate() {
		int val = getPreferenceIntegerValue(DIAL_PRESS_VIBRATE_MODE);
		if (val == 0) {
			return Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
		} else {
			return val == 1;
		}
	}
}
