/*
 * Opens TabHomeActivity as a logged-in user before each test and checks that tab switches,
 * recharge and logout are routed through it. Other screens have home start the target screen,
 * reordered to the front. Logout opens login with request code 101 and clears the login flag and
 * the password.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import cn.solreren.hidecall.R;
import cn.solreren.services.ApiConfig;
import talvimex.sip.AppTestCase;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class HomeTest extends AppTestCase {
	private TabHomeActivity home;

	@Before
	public void openHome() {
		loggedIn("13800138000", "123456");
		home = start(TabHomeActivity.class);
		// Draining the intent that home starts at launch keeps it from being mistaken for the one
		// a test expects.
		nextStarted(home);
	}

	private void assertLoginOpened() {
		IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);
		assertFalse(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY));
		assertEquals("", prefs().getPassword());
	}

	/** The screen that the home starts for the tab, with its own row marking that tab. */
	private <T extends MyBaseActivity> T tabOpens(Class<T> screen, int tabId) {
		Intent it = nextStarted(home);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		// Reorder-to-front brings an existing instance forward instead of stacking a new copy.
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		T activity = start(screen, it);
		// Exactly one tab in the row is selected: the one matching tabId.
		for (int id : TabHomeActivity.TAB_IDS)
			assertEquals(id == tabId, activity.findViewById(id).isSelected());
		return activity;
	}

	@Test
	public void tabRowOnEachScreenSelectsThroughTheHome() {
		// The dialer marks its own tab on start, without going through home.
		ActivityDialer dialer = start(ActivityDialer.class);
		assertTrue(dialer.findViewById(R.id.tab_dialer).isSelected());
		dialer.findViewById(R.id.tab_recharges).performClick();
		ActivityRecharges recharges = tabOpens(ActivityRecharges.class, R.id.tab_recharges);
		recharges.findViewById(R.id.tab_more).performClick();
		ActivityMoreSettings more = tabOpens(ActivityMoreSettings.class, R.id.tab_more);
		more.findViewById(R.id.tab_dialer).performClick();
		tabOpens(ActivityDialer.class, R.id.tab_dialer);
	}

	@Test
	public void logoutFromMoreScreen() {
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		// Logout opens login from home, so the intent is read there.
		more.findViewById(R.id.layout_logout).performClick();
		assertLoginOpened();
	}

	@Test
	public void logoutFromDialerChooserWithoutPhoneNumber() {
		prefs().setPhoneNumber("");
		// With no phone number stored, choosing the first chooser row asks the user to set a
		// number, and confirming that logs out.
		ActivityDialer dialer = start(ActivityDialer.class,
				new Intent(home, ActivityDialer.class).putExtra("data.number", "10086"));
		dialer.findViewById(R.id.btn_call).performClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customItemList);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		waitForDialog(home.getString(R.string.set_number));
		clickDialogOk();
		assertLoginOpened();
	}

	@Test
	public void rechargeTabFromBalanceScreen() {
		ActivityQueryBalance balance = start(ActivityQueryBalance.class);
		balance.findViewById(R.id.btn_recharge).performClick();
		// The recharge intent is read from home, not from the balance screen, which finishes
		// itself.
		Intent it = nextStarted(home);
		assertEquals(ActivityRecharges.class.getName(), it.getComponent().getClassName());
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(balance.isFinishing());
	}

	@Test
	public void messageCentreShowsTheNewsPage() {
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		more.findViewById(R.id.iv_news).performClick();
		ActivityWebView web = start(ActivityWebView.class, nextStarted(more));
		assertEquals("消息中心", ((TextView) web.findViewById(R.id.sys_title_txt)).getText().toString());
		// The web view loads the news address from ApiConfig.
		assertEquals(ApiConfig.getNewsUrl(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
