/*
 * Tests the launcher. On a first run it shows the agreement dialog, whose two links open the
 * protocol and privacy screens; accepting opens the home and declining only finishes. On later
 * runs it fetches the ad setting and the member period end into preferences before opening the
 * home. A logged-out home starts the login for result; a logged-in home passes the launcher's tel:
 * number to the dialer tab.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartShowsAgreementThenHomeOpensLogin() {
		ActivityLauncher launcher = start(ActivityLauncher.class);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogProtocol && d.isShowing());
		TextView tv = (TextView) d.findViewById(R.id.dialog_textview_message);
		assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
		ClickableSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
		// The first link opens ActivityProtocol and the second opens ActivityProvicy.
		links[0].onClick(tv);
		assertEquals(ActivityProtocol.class.getName(), nextStarted(launcher).getComponent().getClassName());
		links[1].onClick(tv);
		assertEquals(ActivityProvicy.class.getName(), nextStarted(launcher).getComponent().getClassName());

		// Accepting the agreement starts the home and finishes the launcher.
		clickDialogOk();
		Intent home = nextStarted(launcher);
		assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		TabHomeActivity tab = start(TabHomeActivity.class, home);
		// A logged-out home records two for-result starts: the login first, with request code 101,
		// then the dialer.
		IntentForResult login = Shadows.shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);
		Intent dialer = Shadows.shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(ActivityDialer.class.getName(), dialer.getComponent().getClassName());
		assertTrue((dialer.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void declinedAgreementLeaves() {
		ActivityLauncher launcher = start(ActivityLauncher.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
		assertTrue(launcher.isFinishing());
		// Declining starts nothing.
		assertEquals(null, nextStarted(launcher));
	}

	@Test
	public void laterStartLoadsAdSettingAndMemberPeriodThenOpensHome() throws Exception {
		loggedIn("13800138000", "123456");
		server.setAdSetting("1");
		// The tel: data on the launcher's intent is what later fills the dialer's number field.
		ActivityLauncher launcher = start(ActivityLauncher.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityLauncher.class).setData(Uri.parse("tel:10086")));
		// With the first-run flag already cleared by loggedIn, no agreement dialog appears.
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Both answers land before the main thread decides on the ad.
		for (int i = 0; i < 500 && (prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AD_TYPE).isEmpty()
				|| prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_USER_AD_TYPE).isEmpty()); i++) {
			Thread.sleep(20);
		}
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AD_TYPE));
		// The new user's member period (30 days) keeps ads off.
		long end = Long.parseLong(prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_USER_AD_TYPE));
		// 28 × 86400000 ms is 28 days, which leaves two days of slack below the 30-day period.
		assertTrue(end > System.currentTimeMillis() + 28 * 86400000L);
		TabHomeActivity tab = assertHomeOpens(launcher);
		// With the member period still running, the launcher logs nothing under its tag, so no ad
		// was tried.
		assertTrue(ShadowLog.getLogsForTag("ActivityLauncher").isEmpty());
		// Someone is logged in: the dialer tab opens with the launcher's tel: number, login does not.
		Intent dialer = nextStarted(tab);
		assertEquals(ActivityDialer.class.getName(), dialer.getComponent().getClassName());
		// The dialer is the only start, so the login did not open.
		assertEquals(null, nextStarted(tab));
		assertEquals("10086", ((TextView) start(ActivityDialer.class, dialer).findViewById(R.id.et_address)).getText().toString());
	}

	@Test
	public void startWhereAdsAreAllowedGetsNoAdAndOpensHome() {
		// Registered but never logged in: no call key, so no member period is asked for.
		prefs().setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN, false);
		prefs().setUsername("13800138000");
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_AD_TYPE, "1");
		server.setAdSetting("1");
		ActivityLauncher launcher = start(ActivityLauncher.class);
		assertHomeOpens(launcher);
		// The ad attempt fails and is logged, and the home opens anyway.
		assertTrue(ShadowLog.getLogsForTag("ActivityLauncher").get(0).msg.startsWith("onAdFailed"));
		// Nothing was added to the ad container.
		assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.flContainer)).getChildCount());
	}

	private static TabHomeActivity assertHomeOpens(ActivityLauncher launcher) {
		// The home intent is read only after the launcher has finished.
		waitFor(launcher::isFinishing);
		Intent home = nextStarted(launcher);
		assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
		return start(TabHomeActivity.class, home);
	}
}
