/*
 * Lets the user choose how callback calls are answered, between two automatic modes and a
 * user-answer mode, and stores the choice in CallBackPreferencesWrapper under
 * PREF_CALLBACK_ANSWER_KEY. initView preselects a radio button from the stored value, and
 * onCheckedChanged keeps answer in step with the selection. Only the OK button writes answer back;
 * cancel closes without saving.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import cn.solreren.hidecall.R;

import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivitySetAnswer extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup rgCallback;
	/**
	 * Starts as the stored value and changes only in onCheckedChanged, so if the group is never
	 * touched, OK writes the stored value back unchanged.
	 */
	private String answer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_set_answer);
		initView();
	}

	private void initView() {

		rgCallback = (RadioGroup) findViewById(R.id.rg_callback_answer);

		answer = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY);
		if (answer.equals(CallBackPreferencesWrapper.AUTO_ANSWER1)) {

			rgCallback.check(R.id.rb_answer1);
		} else if (answer.equals(CallBackPreferencesWrapper.AUTO_ANSWER2)) {

			rgCallback.check(R.id.rb_answer2);
		} else {

			// Any stored value other than the two automatic constants selects the user option, yet
			// answer keeps that stored value until the selection changes.
			rgCallback.check(R.id.rb_answer_user);
		}
		// Registered after the initial check, so preselecting the stored option does not reach
		// onCheckedChanged.
		rgCallback.setOnCheckedChangeListener(this);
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

			CallBackPreferencesWrapper.getInstance()
					.setPreferenceStringValue(
							CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY, answer);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int checkedId) {

		if (rg == rgCallback) {

			switch (checkedId) {
			case R.id.rb_answer1:

				answer = CallBackPreferencesWrapper.AUTO_ANSWER1;
				break;
			case R.id.rb_answer2:

				answer = CallBackPreferencesWrapper.AUTO_ANSWER2;
				break;
			case R.id.rb_answer_user:

				answer = CallBackPreferencesWrapper.ANSWER_USER;
				break;
			}
		}
	}
}
