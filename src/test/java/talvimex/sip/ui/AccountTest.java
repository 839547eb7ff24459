/*
 * Drives login, registration, password reset, password change and account removal through their
 * screens against the stub server. Each test checks the refusal messages in order before the
 * accepted entry, then checks the stored settings and the server's accounts.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class AccountTest extends AppTestCase {
	private static final String NUM = "13800138000";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks and then waits for the dialog, because some checks answer only after a server round
	 * trip.
	 */
	private static void click(Activity a, int id, String expectedMessage) {
		a.findViewById(id).performClick();
		waitForDialog(expectedMessage);
	}

	private static void waitForCountdown(Activity a) {
		Button b = (Button) a.findViewById(R.id.btn_get_sms_code);
		// Once a code has been requested, the SMS button is disabled and counts down in seconds;
		// the pattern accepts 50s through 59s.
		waitFor(() -> !b.isEnabled() && b.getText().toString().matches("5\\ds"));
	}

	@Test
	public void loginRefusesBadEntriesThenStoresUser() {
		server.addUser(NUM, "123456");
		ActivityLogin login = start(ActivityLogin.class);
		type(login, R.id.et_number, "");
		// An empty number is refused first and then a 7-digit one, because the number must have 11
		// digits.
		click(login, R.id.btn_login, "请输入手机号码号码！");
		type(login, R.id.et_number, "1380013");
		click(login, R.id.btn_login, "号码输入不正确，请输入11位的手机号码！");
		type(login, R.id.et_number, NUM);
		type(login, R.id.et_pwd, "");
		click(login, R.id.btn_login, "请输入登录密码！");
		type(login, R.id.et_pwd, "654321");
		// The stub holds 123456 for this number, so 654321 is refused.
		click(login, R.id.btn_login, "密码错误！");
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// Success finishes the login screen instead of showing a dialog, so the wait is on
		// isFinishing.
		waitFor(login::isFinishing);
		assertEquals(NUM, prefs().getUsername());
		// The stored call key must match the one the stub server gives for this number.
		assertEquals(server.callKey(NUM), prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_KEY));
		assertTrue(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY));
	}

	@Test
	public void registerWithAgreementsAndSmsCodeOpensLogin() {
		ActivityRegister reg = start(ActivityRegister.class);
		// The two agreement boxes are checked in order: the registration agreement first, then
		// privacy.
		click(reg, R.id.btn_ok, "请先同意注册协议！");
		((CheckBox) reg.findViewById(R.id.cb_protocol)).setChecked(true);
		click(reg, R.id.btn_ok, "请先同意隐私协议！");
		((CheckBox) reg.findViewById(R.id.cb_provicy)).setChecked(true);
		type(reg, R.id.et_number, NUM);
		click(reg, R.id.btn_get_sms_code, "验证码已发送到您的手机，请注意查收！");
		waitForCountdown(reg);
		type(reg, R.id.et_pwd, "123456");
		// 123456 and 123465 differ, so the mismatch message appears even with a valid code.
		type(reg, R.id.et_pwd_cfm, "123465");
		// The SMS code is taken from the stub server for this number.
		type(reg, R.id.et_sms_code, server.smsCode(NUM));
		click(reg, R.id.btn_ok, "两次输入的密码不一致！");
		type(reg, R.id.et_pwd_cfm, "123456");
		click(reg, R.id.btn_ok, "注册成功！");
		clickDialogOk();
		assertTrue(server.hasUser(NUM));
		// Registration opens login for a result and leaves the number stored as the username.
		IntentForResult login = Shadows.shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(NUM, prefs().getUsername());
	}

	@Test
	public void findPasswordSetsTheNewOneForLogin() {
		server.addUser(NUM, "123456");
		ActivityFindPwd find = start(ActivityFindPwd.class);
		type(find, R.id.et_number, NUM);
		click(find, R.id.btn_get_sms_code, "验证码已发送到您的手机，请注意查收！");
		waitForCountdown(find);
		type(find, R.id.et_pwd, "888888");
		type(find, R.id.et_pwd_cfm, "888889");
		click(find, R.id.btn_ok, "两次输入的密码不一致！");
		type(find, R.id.et_pwd_cfm, "888888");
		type(find, R.id.et_sms_code, server.smsCode(NUM));
		click(find, R.id.btn_ok, "密码重置成功！");
		clickDialogOk();
		assertTrue(find.isFinishing());
		// The reset also stores the new password locally, which is why the later login succeeds
		// with no typing.
		assertEquals("888888", prefs().getPassword());

		ActivityLogin login = start(ActivityLogin.class);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
	}

	@Test
	public void findPasswordRefusesAWrongCode() {
		server.addUser(NUM, "123456");
		ActivityFindPwd find = start(ActivityFindPwd.class);
		type(find, R.id.et_number, NUM);
		type(find, R.id.et_pwd, "888888");
		type(find, R.id.et_pwd_cfm, "888888");
		// No code was requested, so 000000 is refused and the screen stays open.
		type(find, R.id.et_sms_code, "000000");
		click(find, R.id.btn_ok, "验证码错误！");
		assertFalse(find.isFinishing());
	}

	@Test
	public void changePasswordRefusesEmptyAndMismatchedEntries() {
		loggedIn(NUM, "123456");
		ActivityChangePwd change = start(ActivityChangePwd.class);
		// With every field empty, the old-password check fires first.
		click(change, R.id.btn_ok, "旧密码不能为空！");
		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_new_pwd, "654321");
		type(change, R.id.et_new_pwd_cfm, "654320");
		click(change, R.id.btn_ok, "两次输入的新密码不一致！");
		type(change, R.id.et_new_pwd_cfm, "654321");
		click(change, R.id.btn_ok, "修改密码成功！");
		clickDialogOk();
		assertTrue(change.isFinishing());
	}

	@Test
	public void unregisterRemovesTheAccountAndOpensLogin() {
		loggedIn(NUM, "123456");
		// Home is started first because account removal opens login from home, which is where the
		// started intent is read.
		TabHomeActivity home = start(TabHomeActivity.class);
		ActivityUnregister un = start(ActivityUnregister.class);
		click(un, R.id.btn_get_sms_code, "平台已经生成验证码，稍后会以短信或语音短信的方式发送出去！");
		type(un, R.id.et_sms_code, server.smsCode(NUM));
		click(un, R.id.btn_ok, "账号已注销！");
		assertFalse(server.hasUser(NUM));
		clickDialogOk();
		assertTrue(un.isFinishing());
		IntentForResult login = Shadows.shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		// 101 is the request code home uses when it opens login.
		assertEquals(101, login.requestCode);
		assertFalse(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY));
	}
}
