/*
 * Checks AdTools.canShowAd against two preferences: a setting of "0" shows no ad, and with "1" ads
 * show unless the stored member end time, in epoch milliseconds, is still ahead.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import talvimex.sip.AppTestCase;

public class AdToolsTest extends AppTestCase {
	private static boolean canShow(String adSetting, String memberEnd) {
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_AD_TYPE, adSetting);
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_USER_AD_TYPE, memberEnd);
		return AdTools.canShowAd();
	}

	@Test
	public void settingOffShowsNoAd() {
		assertFalse(canShow("0", ""));
	}

	@Test
	public void runningMemberPeriodShowsNoAd() {
		// 86400000 ms is one day, so this period ends tomorrow; the empty end in the next line
		// counts as no period.
		assertFalse(canShow("1", "" + (System.currentTimeMillis() + 86400000L)));
		assertTrue(canShow("1", ""));
	}

	@Test
	public void periodOverShowsAds() {
		assertTrue(canShow("1", "" + (System.currentTimeMillis() - 1000)));
	}
}
