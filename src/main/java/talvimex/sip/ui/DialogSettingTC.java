/*
 * A two-button dialog over the string PREF_CHOOSE_TC_KEY. onCreate checks the hide button only
 * when the stored value equals TC_HIDE, and OK stores TC_HIDE or TC_SHOW depending on the checked
 * button. Cancel closes without writing.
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
 * Chooses the call display (PREF_CHOOSE_TC_KEY): TC_SHOW shows the caller's number, TC_HIDE hides
 * it, and MyCallBack.call then dials with the hiding prefix. It opens on the stored value and saves
 * on OK.
 */
public class DialogSettingTC extends Dialog implements View.OnClickListener {
	private RadioGroup rgTc;

	public DialogSettingTC(Context context) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_tc);
		rgTc = (RadioGroup) findViewById(R.id.rg_setting_tc);
		// Any value other than TC_HIDE opens on show, including when nothing is stored; equals is
		// called on the constant, so a null preference does not throw.
		rgTc.check(CallBackPreferencesWrapper.TC_HIDE.equals(CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY)) ? R.id.rb_tc_hide : R.id.rb_tc_show);
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// Only these two constants are ever written, and anything but the hide button stores
			// TC_SHOW.
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY,
					rgTc.getCheckedRadioButtonId() == R.id.rb_tc_hide ? CallBackPreferencesWrapper.TC_HIDE
							: CallBackPreferencesWrapper.TC_SHOW);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		}
	}
}
