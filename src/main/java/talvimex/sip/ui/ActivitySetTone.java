/*
 * Shows the tone settings menu with a back button and its title. Tapping the dial-tone or
 * dial-vibrate entry opens DialogSettingDialTone or DialogSettingDialVibrate, and the back button
 * closes the screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solreren.hidecall.R;

public class ActivitySetTone extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_set_tone);
		initView();
	}

	private void initView() {
		
		findViewById(R.id.btn_nav_left).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_tone));
		findViewById(R.id.textView_function_dialtone)
				.setOnClickListener(this);
		findViewById(R.id.textView_function_dialvibrate)
				.setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.textView_function_dialtone:

			// A new dialog instance is built on every tap and shown over this screen.
			DialogSettingDialTone dialogDialTone = new DialogSettingDialTone(
					this);
			dialogDialTone.show();
			break;
		case R.id.textView_function_dialvibrate:

			DialogSettingDialVibrate dialogDialVibrate = new DialogSettingDialVibrate(
					this);
			dialogDialVibrate.show();
			break;
		}
	}
}
