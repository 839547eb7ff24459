/*
 * Shows an on/off choice for PREF_AUTOSTART_KEY and saves it through CallBackPreferencesWrapper.
 * bBoot is loaded from the preference and set by onCheckedChanged whenever the radio group
 * changes. It is written back only when OK is tapped, and cancel discards it.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import cn.solreren.hidecall.R;

import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivitySetBoot extends Activity implements View.OnClickListener, 
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup rgBoot;
	private boolean bBoot;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_set_boot);
		initView();
	}

	private void initView() {

		rgBoot = (RadioGroup) findViewById(R.id.rg_boot);
		bBoot = CallBackPreferencesWrapper.getInstance()
				.getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY);
		
		if (bBoot) {
			rgBoot.check(R.id.rb_on);
		} else {
			rgBoot.check(R.id.rb_off);
		} 
		// Attached after the initial check, so loading the stored value is not treated as a user
		// change.
		rgBoot.setOnCheckedChangeListener(this);
		
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.dialog_btn_cancel:
			finish();
			break;
		case R.id.dialog_btn_ok:

			// Saves bBoot as it stands, which is the loaded value if the user never changed the
			// selection.
			CallBackPreferencesWrapper.getInstance()
					.setPreferenceBooleanValue(
							CallBackPreferencesWrapper.PREF_AUTOSTART_KEY, bBoot);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int checkedId) {

		if (rg == rgBoot) {

			switch (checkedId) {
			case R.id.rb_off:

				bBoot = false;
				break;
			case R.id.rb_on:

				bBoot = true;
				break;
			}
		}
	}
}
