/*
 * Starts the dialer with a chosen dial mode and a filled location table, presses keypad buttons,
 * and reads the number field, the call-log rows and any dialog or started call intent. In the 96
 * mode a call starts the system ACTION_CALL activity, and the callback mode goes through the stub
 * server and shows a success or refusal dialog. The user mode asks through a chooser.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** The dialer from its start against the stub server; a tall screen, so call log rows show beside the keypad. */
@Config(qualifiers = "h800dp")
public class DialerTest extends AppTestCase {
	/**
	 * Ordered to match the string 0123456789*#, so indexOf on a key character picks its button;
	 * "*", for example, is at index 10 and picks btn_key_star.
	 */
	private static final int[] KEYS = { R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4,
			R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9, R.id.btn_key_star,
			R.id.btn_key_pound };

	private ActivityDialer dialer;

	private void startDialer(String dialMode) {
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY, dialMode);
		// The launcher's first run fills the location table.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Without these rows, the table lookups that fill a log row's location would find nothing.
		db.insertData();
		db.close();
		dialer = start(ActivityDialer.class);
	}

	private void press(String keys) {
		for (char c : keys.toCharArray())
			dialer.findViewById(KEYS["0123456789*#".indexOf(c)]).performClick();
	}

	private void dial(String keys) {
		// A long click on erase clears the field, so each dial starts from an empty number.
		dialer.findViewById(R.id.btn_erase).performLongClick();
		press(keys);
		dialer.findViewById(R.id.btn_call).performClick();
	}

	private String number() {
		return ((TextView) dialer.findViewById(R.id.et_address)).getText().toString();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private View row(int i) {
		ListView list = (ListView) dialer.findViewById(R.id.lv_call_log);
		// Rows are added asynchronously, so the wait lasts until the list has laid out more than i
		// children.
		waitFor(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	private void clickRow(ListView list, int i) {
		// getView builds a detached row, which is enough for performItemClick to reach the
		// listener with position i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private void assertSystemCall(String number) {
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(number, call.getData().getSchemeSpecificPart());
	}

	@Test
	public void keysAppendEraseDeletesOneLongClickClears() {
		startDialer(CallBackPreferencesWrapper.DIAL_96);
		press("13*#0");
		assertEquals("13*#0", number());
		dialer.findViewById(R.id.btn_erase).performClick();
		assertEquals("13*#", number());
		// An empty number shows the empty-number toast and starts nothing.
		dial("");
		assertEquals("", number());
		assertEquals(dialer.getString(R.string.dialer_number_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void callbackCallPlacedAndLoggedWithTheCalleesLocation() {
		loggedIn("13800138000", "123456");
		startDialer(CallBackPreferencesWrapper.DIAL_CALLBACK);
		// Waiting for the balance line ensures that the server exchange at start has finished
		// before dialing.
		waitFor(() -> text(dialer.getWindow().getDecorView(), R.id.tv_balance).startsWith("余额：20.00元"));
		dial("01012345678");
		waitForDialog(dialer.getString(R.string.call_success));
		View r = row(0);
		assertEquals("01012345678", text(r, R.id.call_log_number));
		// The location cell shows the table's entry for the number's area prefix.
		assertEquals("北京", text(r, R.id.tv_local));
	}

	@Test
	public void callbackCallRefusedWithTheServersReason() {
		// The phone number is set but the user was never added to the stub server, so the server
		// refuses the call and gives its reason.
		prefs().setPhoneNumber("13911112222");
		startDialer(CallBackPreferencesWrapper.DIAL_CALLBACK);
		dial("13800138000");
		waitForDialog(dialer.getString(R.string.call_fail, "用户不存在"));
	}

	@Test
	public void chooserOffersCallbackAnd96() {
		loggedIn("13800138000", "123456");
		startDialer(CallBackPreferencesWrapper.DIAL_USER);
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY, "0");
		dial("075512345678");
		// One tap on call display turns the stored "0" into "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_settings_tc).performClick();
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY));
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customItemList);
		// The chooser lists callback first and the system call second.
		assertEquals(2, rows.getCount());
		clickRow(rows, 1);
		assertSystemCall("075512345678");
		dialer.findViewById(R.id.btn_call).performClick();
		rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customItemList);
		clickRow(rows, 0);
		waitForDialog(dialer.getString(R.string.call_success));
	}

	@Test
	public void logShowsLocationFromTableThenFromRemoteLookUp() {
		startDialer(CallBackPreferencesWrapper.DIAL_96);
		dial("13900001234");
		dial("02012345678");
		// Rows are newest first. The 020 number's location comes from the table at once, while the
		// mobile number waits on the remote lookup, whose result is then stored under its first
		// seven digits.
		assertEquals("广东广州", text(row(0), R.id.tv_local));
		waitFor(() -> text(row(1), R.id.tv_local).equals("广东广州移动"));
		DBAdapter db = new DBAdapter(dialer).open();
		assertEquals("广东广州移动", db.getLocal("1390000"));
		db.close();
	}

	@Test
	public void dialAgainFromLogAndBalanceChooserOpensBalanceScreen() {
		startDialer(CallBackPreferencesWrapper.DIAL_96);
		dial("10086");
		assertSystemCall("10086");
		dialer.findViewById(R.id.btn_erase).performLongClick();
		// The call icon on a log row puts the number back into the field instead of calling.
		row(0).findViewById(R.id.v_call).performClick();
		assertEquals("10086", number());
		dialer.findViewById(R.id.btn_call).performClick();
		assertSystemCall("10086");
		dialer.findViewById(R.id.btn_balance).performClick();
		clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customItemList), 0);
		assertEquals(ActivityQueryBalance.class.getName(), nextStarted(dialer).getComponent().getClassName());
	}

	@Test
	public void dialModeSettingDecidesTheCallButton() {
		startDialer(CallBackPreferencesWrapper.DIAL_USER);
		DialogSettingDial setting = new DialogSettingDial(dialer);
		setting.show();
		assertTrue(((RadioButton) setting.findViewById(R.id.rb_dial_user)).isChecked());
		// Choosing 96 and confirming stores the mode, so the next call goes straight to the system
		// dialer.
		setting.findViewById(R.id.rb_dial_96).performClick();
		setting.findViewById(R.id.dialog_btn_ok).performClick();
		dial("10086");
		assertSystemCall("10086");
	}
}
