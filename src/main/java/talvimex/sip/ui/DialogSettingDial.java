/*
 * Lets the user pick the dial mode stored under PREF_CHOOSE_DIAL_KEY from three radio buttons.
 * onCreate maps the stored string to a checked button, and onClick maps the checked button back to
 * a string, so both mappings must change together. Either button dismisses the dialog afterwards.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import cn.solreren.hidecall.R;

import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * Dial mode setting (PREF_CHOOSE_DIAL_KEY): callback, the 96 dial, or ask each time with the call
 * chooser. It opens on the stored mode and stores the choice on OK.
 */
public class DialogSettingDial extends Dialog implements View.OnClickListener {
	private RadioGroup rgDial;

	public DialogSettingDial(Context context) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_dial);
		rgDial = (RadioGroup) findViewById(R.id.rg_dial);
		String mode = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY);
		if (CallBackPreferencesWrapper.DIAL_CALLBACK.equals(mode)) {
			rgDial.check(R.id.rb_dial_callback);
		} else if (CallBackPreferencesWrapper.DIAL_96.equals(mode)) {
			rgDial.check(R.id.rb_dial_96);
		} else {
			// Any other stored value opens on the ask-each-time button, including none stored,
			// since equals is called on the constant.
			rgDial.check(R.id.rb_dial_user);
		}
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_btn_ok) {
			// DIAL_USER is the default, so it is stored when the user button is checked or when no
			// button is checked.
			String mode = CallBackPreferencesWrapper.DIAL_USER;
			if (rgDial.getCheckedRadioButtonId() == R.id.rb_dial_callback) {
				mode = CallBackPreferencesWrapper.DIAL_CALLBACK;
			} else if (rgDial.getCheckedRadioButtonId() == R.id.rb_dial_96) {
				mode = CallBackPreferencesWrapper.DIAL_96;
			}
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY, mode);
		}
		// This also runs for Cancel, which closes the dialog without saving.
		dismiss();
	}
}
