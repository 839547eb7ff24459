/*
 * Runs two server requests from one screen. getSmsCode asks for a code and then counts down on the
 * code button, and OK validates the form and posts the new password. Both callbacks arrive on
 * CallApiService's worker thread. The reset result is routed to handle as a FIND_PWD_RESULT
 * message, while the code request shows its dialog through runOnUiThread. handle, bound to the
 * main thread, makes every change to the code button.
 */
package talvimex.sip.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.solreren.hidecall.R;
import cn.solreren.services.CallApiService;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

/**
 * Password recovery: an SMS code for the number, then a new password set on the server.
 */
public class ActivityFindPwd extends MyBaseActivity implements View.OnClickListener {

	private CallApiService mCallApiService = new CallApiService();
	private EditText etNumber, etSmsCode, etPwd, etPwdCfm;
	private Button btnGetSmsCode;

	/**
	 * These are message codes for handle: CUT_DOWN_SECONDS carries the seconds left in arg1,
	 * RESUME re-enables the button, and FIND_PWD_RESULT carries the server's answer in its Bundle.
	 */
	private static final int CUT_DOWN_SECONDS = 1;
	private static final int RESUME = 2;
	private static final int FIND_PWD_RESULT = 1000;
	private static final String DATA_FIND_PWD_RESULT = "data.findpwd.result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		viewInit();
	}

	@Override
	protected void viewInit() {
		super.viewInit();
		showBackButton();
		setMyTitle(getString(R.string.find_pwd_title));

		etNumber = (EditText) findViewById(R.id.et_number);
		etSmsCode = (EditText) findViewById(R.id.et_sms_code);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdCfm = (EditText) findViewById(R.id.et_pwd_cfm);
		btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
		btnGetSmsCode.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so messages
	 * sent from the countdown thread are handled on the main thread.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CUT_DOWN_SECONDS:
				btnGetSmsCode.setEnabled(false);
				// arg1 is the number of seconds left after this tick, so the label runs from 59s
				// down to 0s.
				btnGetSmsCode.setText(msg.arg1 + "s");
				break;
			case RESUME:
				btnGetSmsCode.setEnabled(true);
				// Restores the button's original label once the countdown is over.
				btnGetSmsCode.setText("获取验证码");
				break;
			case FIND_PWD_RESULT:
				String result = msg.getData().getString(DATA_FIND_PWD_RESULT);
				// Only "0" is success; null, the known error codes and any other text all go to
				// the else branch.
				if ("0".equals(result)) {
					new TalvimexDialog(ActivityFindPwd.this, new TalvimexDialog.TalvimexDialogListener() {
						@Override
						public void onOkClick() {
							// Stored as after registering: login shows the number when it resumes, and the new
							// password when it is next created.
							CallBackPreferencesWrapper.getInstance().setPhoneNumber(etNumber.getText().toString());
							CallBackPreferencesWrapper.getInstance().setUsername(etNumber.getText().toString());
							CallBackPreferencesWrapper.getInstance().setPassword(etPwd.getText().toString());
							finish();
						}

						@Override
						public void onCancelClick() {
						}
					}, "找回密码结果", "密码重置成功！", true, false, false).show();
				} else {
					// An answer the code does not recognise is shown as the server's raw text.
					String info = result;
					if (StringTools.isNull(result)) {
						info = "网络不通畅！";
					} else if (result.equals("-1")) {
						info = "验证码错误！";
					} else if (result.equals("-2")) {
						info = "用户不存在！";
					} else if (result.equals("-3")) {
						info = "参数不对！";
					}
					new TalvimexDialog(ActivityFindPwd.this, null, "找回密码结果", info, true, false, false).show();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_sms_code:
			getSmsCode();
			break;
		case R.id.btn_ok:
			String number = etNumber.getText().toString();
			String pwd = etPwd.getText().toString();
			String pwdCfm = etPwdCfm.getText().toString();
			String smsCode = etSmsCode.getText().toString();

			// The checks run in order and stop at the first failure, focusing the field at fault:
			// number, its format, password, confirmation, then the code.
			if (StringTools.isNull(number)) {
				new TalvimexDialog(this, null, "找回密码结果", getString(R.string.register_number_null), true, false, false).show();
				etNumber.requestFocus();
				break;
			}
			if (!StringTools.isChinaMobilePhoneNumber(number)) {
				new TalvimexDialog(this, null, "找回密码结果", "请输入11位手机号码！", true, false, false).show();
				etNumber.requestFocus();
				break;
			}
			if (StringTools.isNull(pwd)) {
				new TalvimexDialog(this, null, "找回密码结果", getString(R.string.register_pwd_null), true, false, false).show();
				etPwd.requestFocus();
				break;
			}
			// The confirmation is compared only after pwd is known to be non-empty, so two empty
			// fields never pass as a match.
			if (!pwd.equals(pwdCfm)) {
				new TalvimexDialog(this, null, "找回密码结果", "两次输入的密码不一致！", true, false, false).show();
				etPwdCfm.requestFocus();
				break;
			}
			if (StringTools.isNull(smsCode)) {
				new TalvimexDialog(this, null, "找回密码结果", "验证码不能为空！", true, false, false).show();
				etSmsCode.requestFocus();
				break;
			}

			// Shown before the request and dismissed inside the callback's UI runnable, just
			// before the result message is sent.
			final TalvimexDialog mFindPwdDialog = new TalvimexDialog(this, null, getString(R.string.title_warning),
					"正在处理，请稍后...", false, true);
			mFindPwdDialog.show();

			mCallApiService.findPwd(number, smsCode, pwd, new HttpThirdApiResponseCallback() {
				@Override
				public void apiResponse(String apiUrl, final String result) {
					// Switches to the UI thread to dismiss the dialog; the message then goes
					// through handle, so handleMessage builds the result dialog.
					ActivityFindPwd.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Message msg = Message.obtain();
							msg.what = FIND_PWD_RESULT;
							Bundle data = new Bundle();
							data.putString(DATA_FIND_PWD_RESULT, result);
							msg.setData(data);
							if (mFindPwdDialog != null) {
								mFindPwdDialog.dismiss();
							}
							handle.sendMessage(msg);
						}
					});
				}

				@Override
				public void apiResponse(String apiUrl, ReturnData returnData) {
				}
			});
			break;
		}
	}

	/**
	 * Checks the number as registration does, asks for a code and counts down 60 seconds when the
	 * server answers "0".
	 */
	private void getSmsCode() {
		// Applies the same number checks as the OK button, stopping at the first failure.
		String number = etNumber.getText().toString();
		if (StringTools.isNull(number)) {
			new TalvimexDialog(this, null, "获取验证码结果", getString(R.string.register_number_null), true, false, false).show();
			etNumber.requestFocus();
			return;
		}
		if (!StringTools.isChinaMobilePhoneNumber(number)) {
			new TalvimexDialog(this, null, "获取验证码结果", "请输入11位手机号码！", true, false, false).show();
			etNumber.requestFocus();
			return;
		}

		final TalvimexDialog mGetCodeDialog = new TalvimexDialog(this, null, getString(R.string.title_warning),
				"正在获取验证码...", false, true);
		mGetCodeDialog.show();

		mCallApiService.getFindPwdCode(number, new HttpThirdApiResponseCallback() {
			@Override
			public void apiResponse(String apiUrl, final String result) {
				// The answer is mapped to text on the worker thread; only the finished string is
				// captured for the UI runnable.
				String msg = result;
				if (StringTools.isNull(result)) {
					msg = "网络不通畅！";
				} else if (result.equals("0")) {
					msg = "验证码已发送到您的手机，请注意查收！";
				} else if (result.equals("-1")) {
					msg = "参数不对！";
				} else if (result.equals("-2")) {
					msg = "用户不存在！";
				} else if (result.equals("-4")) {
					msg = "太快操作！";
				}
				// msg is reassigned above, so a final copy is needed for the anonymous Runnable to
				// capture.
				final String fMsg = msg;

				ActivityFindPwd.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mGetCodeDialog != null) {
							mGetCodeDialog.dismiss();
						}
						new TalvimexDialog(ActivityFindPwd.this, null, "获取验证码结果", fMsg, true, false, false).show();
					}
				});

				// 倒计时：在回调所在的后台线程上运行
				if ("0".equals(result)) {
					// Runs on the request's own worker thread, which sleeps between ticks, so the
					// callback returns only after about 60 seconds. Each tick is a message for
					// handle.
					for (int i = 60; i > 0; i--) {
						Message m = new Message();
						m.what = CUT_DOWN_SECONDS;
						m.arg1 = i - 1;
						handle.sendMessage(m);
						try {
							// An interrupt only cuts one second short; the loop carries on.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Sent after the last tick, which shows 0s, to re-enable the button.
					Message m = new Message();
					m.what = RESUME;
					handle.sendMessage(m);
				}
			}

			@Override
			public void apiResponse(String apiUrl, ReturnData returnData) {
			}
		});
	}
}
