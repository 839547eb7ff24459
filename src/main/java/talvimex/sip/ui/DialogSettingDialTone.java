/*
 * A three-way mode dialog over a string preference whose key and title are fixed per instance.
 * Subclasses therefore reuse the layout, the mapping of "0", "1" and "2" to the system, on and off
 * buttons, and the save. onCreate checks the button for the stored value. On OK, onClick turns the
 * checked button back into its string and stores it under the same key.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * Chooses whether a keypad press plays a tone (DIAL_PRESS_TONE_MODE): "0" follows the system,
 * "1" is on, "2" off. It opens on the stored value and saves on OK.
 */
public class DialogSettingDialTone extends Dialog implements View.OnClickListener {
	private String key;
	private int title;
	private RadioGroup rgMode;

	public DialogSettingDialTone(Context context) {
		this(context, CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE, R.string.setting_dial_tone_title);
	}

	/**
	 * The same choice for another mode setting of the keypad.
	 */
	protected DialogSettingDialTone(Context context, String key, int title) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Kept for onCreate and onClick, which read and write this key.
		this.key = key;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_mode);
		((TextView) findViewById(R.id.dialog_textview_title)).setText(title);
		rgMode = (RadioGroup) findViewById(R.id.rg_setting_mode);
		String mode = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(key);
		if (mode.equals("0")) {
			rgMode.check(R.id.rb_mode_system);
		} else if (mode.equals("1")) {
			rgMode.check(R.id.rb_mode_on);
		} else {
			// Any value other than "0" or "1" opens on off.
			rgMode.check(R.id.rb_mode_off);
		}
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			int checked = rgMode.getCheckedRadioButtonId();
			// If no button is checked at all, this also maps to "2", which is off.
			String mode = checked == R.id.rb_mode_system ? "0" : checked == R.id.rb_mode_on ? "1" : "2";
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(key, mode);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		}
	}
}
