/*
 * A two-button dialog over the boolean PREF_CALL_PROVINCE_KEY. onCreate checks the on or off
 * button from the stored flag, and on OK the flag becomes true only when the on button is checked.
 * Cancel dismisses without writing.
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
 * Turns the province prefix (PREF_CALL_PROVINCE_KEY) on or off. It opens on the stored value and
 * saves on OK.
 */
public class DialogSettingProvince extends Dialog implements View.OnClickListener {
	/**
	 * Read on OK, so it must be set in onCreate before any button can be clicked.
	 */
	private RadioGroup rgProvince;

	public DialogSettingProvince(Context context) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_province);
		rgProvince = (RadioGroup) findViewById(R.id.rg_setting_province);
		rgProvince.check(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
				CallBackPreferencesWrapper.PREF_CALL_PROVINCE_KEY) ? R.id.rb_province_on : R.id.rb_province_off);
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_CALL_PROVINCE_KEY,
					rgProvince.getCheckedRadioButtonId() == R.id.rb_province_on);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		}
	}
}
