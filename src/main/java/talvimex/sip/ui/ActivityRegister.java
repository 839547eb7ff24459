/*
 * Runs the phone-number sign-up screen. It validates the form, requests an SMS verification code,
 * submits the registration through CallApiService and shows each server reply in a TalvimexDialog.
 * Server replies reach the views only through runOnUiThread or the handle Handler, which also
 * drives the countdown on the code button. After a successful registration, the number and
 * password are saved to CallBackPreferencesWrapper once the user confirms the dialog.
 * ActivityLogin is then opened with request code 1001, and onActivityResult closes this screen
 * with RESULT_OK when login reports success.
 */
package talvimex.sip.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.solreren.hidecall.R;
import cn.solreren.services.CallApiService;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import com.umeng.analytics.MobclickAgent;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityRegister extends MyBaseActivity
		implements View.OnClickListener {

	private EditText etNumber;
	private EditText etPwd, etPwdCfm, etSmsCode;
	private Button btnGetSmsCode;
	/**
	 * One service instance is shared by the SMS-code request and the registration call.
	 */
	private CallApiService mCallApiService = new CallApiService();
	/**
	 * Tapping vClearNumber, vClearPwdCfm or vClearCode empties its field, while vClearPwd instead
	 * switches password visibility in onClick.
	 */
	private View vClearNumber ,vClearPwd ,vClearPwdCfm, vClearCode;
	/**
	 * onClick refuses to submit until both boxes are checked: cbReg guards the registration
	 * agreement and cbProv the privacy agreement.
	 */
	private CheckBox cbReg,cbProv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);

		// viewInit looks up views from the layout, so it must run after setContentView.
		viewInit();
	}

	@Override
	protected void viewInit() {

		super.viewInit();
		showBackButton();

		etNumber = (EditText) findViewById(R.id.et_number);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdCfm = (EditText) findViewById(R.id.et_pwd_cfm);
		etSmsCode = (EditText) findViewById(R.id.et_sms_code);
		btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
		btnGetSmsCode.setOnClickListener(this);
		cbReg = (CheckBox) findViewById(R.id.cb_protocol);
		cbProv = (CheckBox) findViewById(R.id.cb_provicy);

		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.tv_protocol).setOnClickListener(this);
		findViewById(R.id.tv_provicy).setOnClickListener(this);
		vClearNumber = findViewById(R.id.iv_clear_number);
		vClearPwd = findViewById(R.id.iv_clear_pwd);
		vClearPwdCfm = findViewById(R.id.iv_clear_pwd_cfm);
		vClearCode = findViewById(R.id.iv_clear_code);
		vClearNumber.setOnClickListener(this);
		vClearPwd.setOnClickListener(this);
		vClearPwdCfm.setOnClickListener(this);
		vClearCode.setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		
		// Each clear icon is shown while its field holds at least one character, and hidden with
		// INVISIBLE, which keeps its layout space, once the field is emptied. The password watcher
		// below does nothing, so the code never changes vClearPwd's visibility.
		etNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s != null && s.length() >= 1) {
					vClearNumber.setVisibility(View.VISIBLE);
				} else {
					vClearNumber.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		etPwdCfm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s != null && s.length() >= 1) {
					vClearPwdCfm.setVisibility(View.VISIBLE);
				} else {
					vClearPwdCfm.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		etSmsCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s != null && s.length() >= 1) {
					vClearCode.setVisibility(View.VISIBLE);
				} else {
					vClearCode.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Message codes for the handler. REGISTER_RESULT (1000) must not clash with either code.
	 */
	private static final int CUT_DOWN_SECONDS = 1;
	private static final int RESUME = 2;
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may update views. It serves the countdown messages from getSmsCode and the
	 * REGISTER_RESULT message from the register callback.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CUT_DOWN_SECONDS:
				// arg1 carries the seconds left, so the disabled button reads for example "59s".
				int time = msg.arg1;
				btnGetSmsCode.setEnabled(false);
				btnGetSmsCode.setText(time + "s");
				break;
			case RESUME:
				btnGetSmsCode.setEnabled(true);
				// Ends the countdown by re-enabling the button with its original prompt.
				btnGetSmsCode.setText("获取验证码");
				break;
			case REGISTER_RESULT:
				Bundle data = msg.getData();
				String result = data.getString(DATA_REGISTER_RESULT);
				Double resultDouble = 0.0;

				try {
					// A null or non-numeric reply makes parseDouble throw, and the catch maps it
					// to -1.0 so it takes the error branch.
					resultDouble = Double.parseDouble(result);
				} catch (Exception e) {

					resultDouble = -1.0;
				}

				// Any reply that parses to zero or more counts as success, for example "0" or
				// "12". Negative codes fall through to the message mapping below.
				if (resultDouble >= 0.0) {
					// Records the sign-in with the Umeng analytics SDK, using the entered number
					// as the account id.
					MobclickAgent.onProfileSignIn(etNumber.getText().toString());
					TalvimexDialog.TalvimexDialogListener listener = new TalvimexDialog.TalvimexDialogListener() {

						@Override
						public void onOkClick() {

							// Nothing is saved until the user taps OK. The number is stored both
							// as phone number and as username, and the password is stored as
							// typed.
							CallBackPreferencesWrapper.getInstance()
									.setPhoneNumber(
											etNumber.getText().toString());
							CallBackPreferencesWrapper.getInstance()
									.setUsername(
											etNumber.getText().toString());
							CallBackPreferencesWrapper.getInstance()
									.setPassword(etPwd.getText().toString());
							Intent i = new Intent(ActivityRegister.this,
									ActivityLogin.class);
							// Uses the same request code 1001 as the login button, so
							// onActivityResult handles both paths alike.
							startActivityForResult(i, 1001);
						}

						@Override
						public void onCancelClick() {

						}
					};

					String title = getString(R.string.register_dg_title);
					TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
							listener, title, "注册成功！", true,
							false, false);
					dialog.show();
				} else {
					// Known negative codes become readable text: "-2" parses to -2.0, lands here
					// and is shown as the user-already-exists message. A code not listed is shown
					// raw.
					if (StringTools.isNull(result)) {

						result = "网络不通畅！";
					} else if (result.equals("0")) {

						MobclickAgent.onProfileSignIn(etNumber.getText().toString());

						result = "注册成功！";
					} else if (result.equals("-1")) {

						result = "归属代理ID 没找到！";
					} else if (result.equals("-2")) {

						result = "用户已经存在！";
					} else if (result.equals("-3")) {

						result = "参数不对！";
					} else if (result.equals("-4")) {
						
						result = "验证码错误！";
					} else if (result.equals("-5")) {
						
						result = "手机格式不对！";
					} else if (result.equals("-6")) {
						
						result = "注册太快！";
					}

					String title = getString(R.string.register_dg_title);
					TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
							null, title, result, true,
							false, false);
					dialog.show();
				}
				break;
			}
		}
	};

	/**
	 * REGISTER_RESULT is final with a constant initialiser, which is what lets it serve as a case
	 * label in handleMessage even though it is an instance field.
	 */
	private final int REGISTER_RESULT = 1000;
	/**
	 * Bundle key that carries the raw server reply from the register callback to handleMessage.
	 */
	private final String DATA_REGISTER_RESULT = "data.register.result";

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			// Checks run in a fixed order and stop at the first failure: agreement boxes, number,
			// number format, password, its confirmation, SMS code.
			if (!cbReg.isChecked()) {
				new TalvimexDialog(ActivityRegister.this, null,
						getString(R.string.register_dg_title), "请先同意注册协议！",
						true, false, false).show();
				break;
			}
			if (!cbProv.isChecked()) {
				new TalvimexDialog(ActivityRegister.this, null,
						getString(R.string.register_dg_title), "请先同意隐私协议！",
						true, false, false).show();
				break;
			}

			String number = etNumber.getText().toString();
			String pwd = etPwd.getText().toString();
			String pwdCfm = etPwdCfm.getText().toString();
			String smsCode = etSmsCode.getText().toString();

			if (StringTools.isNull(number)) {
				TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
						null, getString(R.string.register_dg_title),
						getString(R.string.register_number_null), true,
						false, false);
				dialog.show();
				etNumber.requestFocus();
				break;
			}

			if (!StringTools.isChinaMobilePhoneNumber(number)) {
				TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
						null, getString(R.string.register_dg_title),
						"请输入11位手机号码！", true, false, false);
				dialog.show();
				etNumber.requestFocus();
				break;
			}

			if (StringTools.isNull(pwd)) {
				TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
						null, getString(R.string.register_dg_title),
						getString(R.string.register_pwd_null), true,
						false, false);
				dialog.show();
				etPwd.requestFocus();
				break;
			}

			// pwd is already known to be non-empty here, so this comparison also catches an empty
			// confirmation.
			if (!pwd.equals(pwdCfm)) {
				TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
						null, getString(R.string.register_dg_title),
						"两次输入的密码不一致！", true, false, false);
				dialog.show();
				etPwdCfm.requestFocus();
				break;
			}

			if (StringTools.isNull(smsCode)) {
				TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
						null, getString(R.string.register_dg_title),
						"验证码不能为空！", true, false, false);
				dialog.show();
				etSmsCode.requestFocus();
				break;
			}
			// Declared final so the callback can dismiss it. It stays on screen until the server
			// replies.
			final TalvimexDialog mRegisterDialog = new TalvimexDialog(
					ActivityRegister.this, null, getString(R.string.title_warning),
					getString(R.string.register_registering), false, true);
			mRegisterDialog.show();

			// The reply is moved onto the UI thread with runOnUiThread before the progress dialog
			// is dismissed and the result is handed to handle.
			mCallApiService.register(number, pwd, "", smsCode,
					new HttpThirdApiResponseCallback() {

						@Override
						public void apiResponse(String apiUrl, final String result) {

							ActivityRegister.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									Message msg = Message.obtain();
									msg.what = REGISTER_RESULT;
									Bundle data = new Bundle();
									data.putString(DATA_REGISTER_RESULT, result);
									msg.setData(data);
									if (mRegisterDialog != null) {
										mRegisterDialog.dismiss();
									}
									// sendMessage only queues the message, so handleMessage runs
									// on a later pass of the main looper, after the progress
									// dialog is gone.
									handle.sendMessage(msg);
								}
							});
						}

						@Override
						public void apiResponse(String apiUrl, ReturnData returnData) {

						}
					});
			break;
		case R.id.btn_login:
			Intent i = new Intent(ActivityRegister.this,
					ActivityLogin.class);
			// onActivityResult checks request code 1001 to close the register screen after a
			// successful login.
			startActivityForResult(i, 1001);
			break;
		case R.id.tv_forget_pwd:
			// finish() only marks this screen for closing, so the following startActivity still
			// launches ActivityFindPwd and this screen is not kept behind it.
			finish();
			startActivity(new Intent(ActivityRegister.this,
					ActivityFindPwd.class));
			break;
		case R.id.tv_protocol:
			Intent i2 = new Intent(ActivityRegister.this,
					ActivityNews.class);
			// Both agreement pages receive the id of their content through the "data.id" extra.
			i2.putExtra("data.id", "51");
			startActivity(i2);
			break;
		case R.id.tv_provicy:
			Intent i3 = new Intent(ActivityRegister.this,
					ActivityProvicy.class);
			i3.putExtra("data.id", "52");
			startActivity(i3);
			break;
		case R.id.iv_clear_number:
			etNumber.setText("");
			break;
		case R.id.iv_clear_pwd:
			// toggles between hidden and visible numeric password
			if ((etPwd.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == 0) {
				// Setting TYPE_CLASS_NUMBER replaces whatever input type the field had, so after
				// the first tap the field is always in the number class, hidden or shown.
				etPwd.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			} else {
				etPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			break;
		case R.id.iv_clear_pwd_cfm:
			etPwdCfm.setText("");
			break;
		case R.id.iv_clear_code:
			etSmsCode.setText("");
			break;
		case R.id.btn_get_sms_code:
			getSmsCode();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both the login button and the success dialog launch ActivityLogin with 1001. Only a
		// RESULT_OK reply closes this screen, and it passes RESULT_OK on to whoever opened it; any
		// other result leaves the user here.
		if (requestCode == 1001) {

			if (resultCode == RESULT_OK) {

				this.setResult(RESULT_OK);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies the same two number checks as registration, then shows a progress dialog and asks
	 * the server to send a code. The reply is mapped to text and shown on the UI thread, and a "0"
	 * reply starts the 60-second countdown on the button.
	 */
	private void getSmsCode() {
		String number = etNumber.getText().toString();

		if (StringTools.isNull(number)) {
			TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
					null, "获取验证码结果",
					getString(R.string.register_number_null), true,
					false, false);
			dialog.show();
			etNumber.requestFocus();
			return;
		}

		if (!StringTools.isChinaMobilePhoneNumber(number)) {
			TalvimexDialog dialog = new TalvimexDialog(ActivityRegister.this,
					null, "获取验证码结果",
					"请输入11位手机号码！", true, false, false);
			dialog.show();
			etNumber.requestFocus();
			return;
		}

		final TalvimexDialog mGetCodeDialog = new TalvimexDialog(ActivityRegister.this,
				null, getString(R.string.title_warning), "正在获取验证码...",
				false, true);
		mGetCodeDialog.show();

		mCallApiService.getCode(number, new HttpThirdApiResponseCallback() {

			@Override
			public void apiResponse(String apiUrl,final String result) {
				
				// Known codes become messages, for example "-4" gives the too-fast text. An
				// unlisted reply is shown as it came.
				String msg = result;
				if (StringTools.isNull(result)) {

					msg = "网络不通畅！";
				} else if (result.equals("0")) {

					msg = "平台已经生成验证码，稍后会以短信或语音短信的方式发送出去！";
				} else if (result.equals("-1")) {

					msg = "参数不对！";
				} else if (result.equals("-2")) {

					msg = "非法手机号码！";
				} else if (result.equals("-3")) {

					msg = "用户已经存在！";
				} else if (result.equals("-4")) {

					msg = "太快操作！";
				}
				
				// Copied into a final local so the UI-thread Runnable can read it.
				final String fMsg = msg;
				
				ActivityRegister.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						//get code遮罩去除
						if (mGetCodeDialog != null) {
							mGetCodeDialog.dismiss();
						}
						
						//有结果提示
						if (!StringTools.isNull(result) && result.equals("0")) {
							
							new TalvimexDialog(ActivityRegister.this, new TalvimexDialog.TalvimexDialogListener() {
								
								@Override
								public void onOkClick() {
									
								}
								
								@Override
								public void onCancelClick() {
									
								}
							}, "获取验证码结果", "验证码已发送到您的手机，请注意查收！", true,
									false, false).show();
						} else {
							
							new TalvimexDialog(ActivityRegister.this,
									null, "获取验证码结果", fMsg, true,
									false, false).show();
						}
					}
				});
				
				//倒计时启动
				if (!StringTools.isNull(result) && result.equals("0")) {
					
					// run() is called directly rather than on a new thread. The loop and its
					// sleeps therefore execute on whichever thread delivered apiResponse, and
					// apiResponse returns only after the countdown ends.
					new Runnable() {
						
						@Override
						public void run() {

							int countDownSeconds = 60;
							
							// The decrement happens after the test, so the test first sees 60 and
							// the first message carries 59. The last message carries 0, giving
							// sixty messages one second apart, and RESUME follows after the final
							// sleep.
							while (countDownSeconds-- > 0) {
								
								Message msg = new Message();	
								msg.what = CUT_DOWN_SECONDS;
								msg.arg1 = countDownSeconds;
								handle.sendMessage(msg);
								
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							Message msg = new Message();
							msg.what = RESUME;
							handle.sendMessage(msg);
						}
						
					}.run();
				}
			}

			@Override
			public void apiResponse(String apiUrl, ReturnData returnData) {
				
			}
		});
	}
}
