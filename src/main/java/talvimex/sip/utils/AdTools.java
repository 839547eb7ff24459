/*
 * Decides from two stored settings whether ads may show, reading the preferences singleton afresh
 * on each call.
 */
package talvimex.sip.utils;

/**
 * Whether ads may show.
 */
public class AdTools {
	/**
	 * True when the server's ad setting (PREF_AD_TYPE) is "1" and the user has no member period
	 * running: PREF_USER_AD_TYPE, the period's end in ms, is empty or already past.
	 */
	public static boolean canShowAd() {
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		if (!"1".equals(prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AD_TYPE))) return false;
		String end = prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_USER_AD_TYPE);
		// A stored end that isn't a decimal number makes parseLong throw NumberFormatException.
		return StringTools.isNull(end) || Long.parseLong(end) < System.currentTimeMillis();
	}
}
