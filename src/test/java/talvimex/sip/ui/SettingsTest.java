/*
 * Tests the settings screens, where each choice is stored in CallBackPreferencesWrapper through a
 * dialog or small activity with OK and Cancel. Because choose asserts the radio button a dialog
 * opens on, each call also checks that the previous call's value was stored and read back. Other
 * tests check that Cancel keeps the stored value and that the dialer follows a tone change made
 * after it opened.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class SettingsTest extends AppTestCase {

	/** Opens the row's dialog, checks it opened on the stored choice, then picks another and OKs. */
	private static void choose(Activity screen, int row, int group, int shown, int pick) {
		screen.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		RadioGroup rg = (RadioGroup) d.findViewById(group);
		// The checked button reflects the stored value, so a wrong expected id here means the last
		// save or the default is off.
		assertEquals(shown, rg.getCheckedRadioButtonId());
		rg.check(pick);
		d.findViewById(R.id.dialog_btn_ok).performClick();
		// OK both stores the choice and closes the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void settingDialogsStoreTheirChoice() {
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		// The province option starts out on; choosing off stores false.
		choose(more, R.id.layout_setting_province, R.id.rg_setting_province, R.id.rb_province_on, R.id.rb_province_off);
		assertFalse(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_CALL_PROVINCE_KEY));
		choose(more, R.id.layout_setting_tc, R.id.rg_setting_tc, R.id.rb_tc_show, R.id.rb_tc_hide);
		assertEquals(CallBackPreferencesWrapper.TC_HIDE, prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY));
		// ActivitySettings' call-show row opens the same radio group and sees the hide value
		// stored from the more-settings screen, so both screens share one key.
		choose(start(ActivitySettings.class), R.id.layout_set_callshow, R.id.rg_setting_tc, R.id.rb_tc_hide, R.id.rb_tc_show);
		assertEquals(CallBackPreferencesWrapper.TC_SHOW, prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY));
		// Vibration starts out off. Choosing the system mode stores "0".
		choose(start(ActivitySetTone.class), R.id.textView_function_dialvibrate, R.id.rg_setting_mode, R.id.rb_mode_off, R.id.rb_mode_system);
		assertEquals("0", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE));
	}

	@Test
	public void toneSettingDecidesWhetherKeysPlayATone() {
		ActivitySetTone tone = start(ActivitySetTone.class);
		// Choosing on stores "1" under the tone key.
		choose(tone, R.id.textView_function_dialtone, R.id.rg_setting_mode, R.id.rb_mode_off, R.id.rb_mode_on);
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE));
		ActivityDialer dialer = start(ActivityDialer.class);
		// The count is taken as a baseline, since earlier tones may already be recorded.
		int played = ShadowToneGenerator.getPlayedTones().size();
		dialer.findViewById(R.id.btn_key_5).performClick();
		// One key press plays one tone.
		assertEquals(played + 1, ShadowToneGenerator.getPlayedTones().size());

		// The setting is switched off on the tone screen while the dialer stays open. The dialer's
		// next key press then plays nothing, so the dialer does not fix the setting when it
		// starts.
		choose(tone, R.id.textView_function_dialtone, R.id.rg_setting_mode, R.id.rb_mode_on, R.id.rb_mode_off);
		dialer.findViewById(R.id.btn_key_5).performClick();
		assertEquals(played + 1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void dialSettingsOpenAnswerModeAndAreaCode() {
		ActivitySettings settings = start(ActivitySettings.class);
		settings.findViewById(R.id.layout_set_callanswer).performClick();
		// The same intent reopens the screen below, so the second opening can show what the first
		// one stored.
		Intent answerIntent = nextStarted(settings);
		// Answering by hand is stored as ANSWER_USER and shown again when the screen reopens.
		ActivitySetAnswer answer = start(ActivitySetAnswer.class, answerIntent);
		((RadioGroup) answer.findViewById(R.id.rg_callback_answer)).check(R.id.rb_answer_user);
		answer.findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals(CallBackPreferencesWrapper.ANSWER_USER, prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY));
		answer = start(ActivitySetAnswer.class, answerIntent);
		RadioGroup rg = (RadioGroup) answer.findViewById(R.id.rg_callback_answer);
		assertEquals(R.id.rb_answer_user, rg.getCheckedRadioButtonId());
		rg.check(R.id.rb_answer2);
		// Cancel discards the newly checked button and keeps ANSWER_USER, as the next assertion
		// confirms.
		answer.findViewById(R.id.dialog_btn_cancel).performClick();
		assertTrue(answer.isFinishing());
		assertEquals(CallBackPreferencesWrapper.ANSWER_USER, prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY));

		settings.findViewById(R.id.layout_areacode).performClick();
		Intent codeIntent = nextStarted(settings);
		assertEquals(ActivitySetCode.class.getName(), codeIntent.getComponent().getClassName());
		// Both codes are rejected with the same toast. Each one is tried on a fresh screen, which
		// stays open.
		for (String bad : new String[] { "012345", "10" }) {
			ActivitySetCode code = start(ActivitySetCode.class, codeIntent);
			((EditText) code.findViewById(R.id.et_area_code)).setText(bad);
			code.findViewById(R.id.btn_ok).performClick();
			assertEquals("区号输入错误，请重新输入！", ShadowToast.getTextOfLatestToast());
			assertFalse(code.isFinishing());
		}
		// "010" is accepted and stored as typed.
		ActivitySetCode code = start(ActivitySetCode.class, codeIntent);
		((EditText) code.findViewById(R.id.et_area_code)).setText("010");
		code.findViewById(R.id.btn_ok).performClick();
		assertEquals("010", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AREA_CODE_KEY));
		code = start(ActivitySetCode.class, codeIntent);
		((EditText) code.findViewById(R.id.et_area_code)).setText("");
		code.findViewById(R.id.btn_ok).performClick();
		assertEquals("", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AREA_CODE_KEY));
		assertEquals("区号设置已取消！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoStartStoredOnOkKeptOnCancel() {
		// OK stores on. A second screen then checks off but cancels, and the stored true remains.
		ActivitySetBoot boot = start(ActivitySetBoot.class);
		((RadioGroup) boot.findViewById(R.id.rg_boot)).check(R.id.rb_on);
		boot.findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY));
		boot = start(ActivitySetBoot.class);
		((RadioGroup) boot.findViewById(R.id.rg_boot)).check(R.id.rb_off);
		boot.findViewById(R.id.dialog_btn_cancel).performClick();
		assertTrue(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY));
	}

	@Test
	public void inputDialogHandsTheTypedText() {
		String[] typed = new String[1];
		// The listener gets the typed text only through onOkClick, and the dialog closes after OK.
		new DialogInput(start(ActivitySettings.class), new DialogInput.DialogInputListener() {
			public void onOkClick(String strInput) {
				typed[0] = strInput;
			}

			public void onCancelClick() {
			}
		}, "备注").show();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edittext_input)).setText("你好");
		d.findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals("你好", typed[0]);
		assertFalse(d.isShowing());
	}
}
