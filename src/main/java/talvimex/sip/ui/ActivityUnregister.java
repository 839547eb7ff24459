/*
 * Lets the logged-in user delete their account in two steps: request an SMS code for the stored
 * phone number, then submit that code. Both steps read the number from CallBackPreferencesWrapper,
 * not from the text field, which only shows a masked copy. The unregister reply is passed as raw
 * JSON to the Handler. The same Handler drives the 60-second countdown on the code button through
 * CUT_DOWN_SECONDS and RESUME messages. On success the stored login flag and credentials are
 * cleared, and the login screen is opened through TabHomeActivity.
 */
package talvimex.sip.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.solreren.hidecall.R;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityUnregister extends MyBaseActivity implements View.OnClickListener {
	private CallApiService mCallApiService = new CallApiService(); // 网络加载service
	private EditText etNumber; // 手机号
	private EditText etSmsCode; // 验证码
	private Button btnGetSmsCode; // 获取验证码按钮
	/**
	 * The three what-codes 1000, 1 and 2 must stay distinct, because one Handler switches on all
	 * of them.
	 */
	private final int UNREGISTER_RESULT = 1000; // 注销返回结果
	/**
	 * Bundle key under which the raw unregister JSON travels to the Handler.
	 */
	private final String DATA_UNREGISTER_RESULT = "data.unregister.result";
	private static final int CUT_DOWN_SECONDS = 1;
	private static final int RESUME = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unregister);
		viewInit();
	}

	@Override
	protected void viewInit() {
		super.viewInit();
		showBackButton();
		setMyTitle("注销账户");

		etNumber = (EditText) findViewById(R.id.et_number);
		etSmsCode = (EditText) findViewById(R.id.et_sms_code);
		btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
		btnGetSmsCode.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// Masks the middle of the number for display: "13812345678" becomes "138****5678". Numbers
		// of five characters or fewer are shown unchanged.
		String mobile = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		if (mobile.length() > 5) {
			mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
		}
		etNumber.setText(mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_get_sms_code:
				getSmsCode();
				break;
			case R.id.btn_ok:
				// Validation uses the stored number, so text in etNumber has no effect. Each
				// failed check shows a dialog, focuses the number field and returns before any
				// network call.
				final String mobile = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
				String smsCode = etSmsCode.getText().toString();

				if (StringTools.isNull(mobile)) {
					TalvimexDialog dialog = new TalvimexDialog (this, 
					        null, 
					        "找回密码结果", 
					        getString(R.string.register_number_null), 
					        true, 
					        false,
					        false);
					dialog.show();

					etNumber.requestFocus();
					return;
				}
				if (!StringTools.isChinaMobilePhoneNumber(mobile)) {
					TalvimexDialog dialog = new TalvimexDialog (this, 
					        null, 
					        "找回密码结果", 
					        "请输入11位手机号码！", 
					        true, 
					        false,
					        false);
					dialog.show();

					etNumber.requestFocus();
					return;
				}
				if (StringTools.isNull(smsCode)) {
					TalvimexDialog dialog = new TalvimexDialog (this, 
					        null, 
					        getString(R.string.register_dg_title), 
					        "验证码不能为空！", 
					        true, 
					        false,
					        false);
					dialog.show();

					etNumber.requestFocus();
					return;
				}

				// This progress dialog stays up until the callback dismisses it on the UI thread.
				final TalvimexDialog mUnregisterDialog = new TalvimexDialog (this, 
				        null, 
				        getString(R.string.title_warning), 
				        "正在处理，请稍后...", 
				        false, 
				        true);
				mUnregisterDialog.show();

				mCallApiService.unregister(mobile, smsCode, new HttpThirdApiResponseCallback() {
					@Override
					public void apiResponse(String requestUrl, final String json) {
						ActivityUnregister.this.runOnUiThread(new Runnable() {
							public void run() {
								Message msg = Message.obtain();
								msg.what = UNREGISTER_RESULT;
								Bundle bundle = new Bundle();
								bundle.putString(DATA_UNREGISTER_RESULT, json);
								msg.setData(bundle);
								if (mUnregisterDialog != null)
									mUnregisterDialog.dismiss();
								// The raw JSON travels to the handler in a Bundle, and
								// UNREGISTER_RESULT parses it there.
								handle.sendMessage(msg);
							}
						});
					}

					@Override
					public void apiResponse(String requestUrl, ReturnData returnData) {

					}
				});

				break;
		}
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * activity; every message below is handled there.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what) {
				case CUT_DOWN_SECONDS : // 倒计时显示
					int second = msg.arg1;
					btnGetSmsCode.setEnabled(false);
					btnGetSmsCode.setText(second + "s");
					break;
				case RESUME : // 初始化计时按钮显示
					btnGetSmsCode.setEnabled(true);
					btnGetSmsCode.setText("获取验证码");
					break;
				// An empty reply means a network failure. A status of 0 or more counts as success,
				// and 0 is included. A missing or negative status shows the server's msg instead.
				case UNREGISTER_RESULT:
					Bundle dataBundle = msg.getData();
					String json = dataBundle.getString(DATA_UNREGISTER_RESULT);
					String info;
					if (StringTools.isNull(json)) {
						info = "网络不通畅！";
					} else {
						JsonObject returnData = GsonTools.fromJson(json, JsonObject.class);
						Integer status = GsonTools.parseJsonNodeAsInt(returnData, "status");
						if (status != null && status >= 0) {
							// info stays null on success, so the generic result dialog further
							// down is skipped.
							info = null;

							MobclickAgent.onProfileSignOff();
							TalvimexDialog dialog = new TalvimexDialog (ActivityUnregister.this, 
							        new TalvimexDialog.TalvimexDialogListener() {
								@Override
								public void onOkClick() {
									// OK closes this screen and asks TabHomeActivity to open the
									// login screen with request code 101.
									finish();
									TabHomeActivity.getInstance().startActivityForResult(new Intent(TabHomeActivity.getInstance(), ActivityLogin.class), 101);
								}
								
								@Override
								public void onCancelClick() {
								}
							},
							"注销账户结果", 
							"账号已注销！", 
							true, 
						    false,
						    false);
	                        dialog.show();

							// 将登陆成功标记设置为false
							CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, false);
							CallBackPreferencesWrapper.getInstance().setPhoneNumber("");
							CallBackPreferencesWrapper.getInstance().setUsername("");
							CallBackPreferencesWrapper.getInstance().setPassword("");
						} else {
							info = GsonTools.parseJsonNodeAsString(returnData, "msg");
						}
					}
					if (info != null) {
						TalvimexDialog dialog = new TalvimexDialog (ActivityUnregister.this, 
						        new TalvimexDialog.TalvimexDialogListener() {
							@Override
							public void onOkClick() {
							}
							
							@Override
							public void onCancelClick() {
							}
						},
						"注销账户结果", 
						info, 
						true, 
	                    false,
	                    false);
                        dialog.show();
					}
					break;
			}
		}
	};

	private void getSmsCode() {
		// Runs the same stored-number checks as the submit path before requesting a code.
		final String mobile = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		if (StringTools.isNull(mobile)) {
			TalvimexDialog dialog = new TalvimexDialog (this, 
			        null, 
			        "获取验证码结果", 
			        getString(R.string.register_number_null), 
			        true, 
			        false,
			        false);
	        dialog.show();

			etNumber.requestFocus();
			return;
		}
		if (!StringTools.isChinaMobilePhoneNumber(mobile)) {
			TalvimexDialog dialog = new TalvimexDialog (this, 
			        null, 
			        "获取验证码结果", 
			        "请输入11位手机号码！", 
			        true, 
			        false,
			        false);
			dialog.show();

			etNumber.requestFocus();
			return;
		}

		final TalvimexDialog mGetCodeDialog = new TalvimexDialog (this, 
		        null, 
		        getString(R.string.title_warning), 
		        "正在获取验证码...", 
		        false, 
		        true);
		mGetCodeDialog.show();

		mCallApiService.getUnregisterCode(mobile, new HttpThirdApiResponseCallback() {
			@Override
			public void apiResponse(String requestUrl, final String json) {
				// The reply is parsed on the callback's thread, and only the dialog work is posted
				// to the UI thread.
				String info;
				Integer status = null;
				if (StringTools.isNull(json)) {
					info = "网络不通畅！";
				} else {
					JsonObject returnData = GsonTools.fromJson(json, JsonObject.class);
					status = GsonTools.parseJsonNodeAsInt(returnData, "status");
					if (status != null && status >= 0) {
						info = "平台已经生成验证码，稍后会以短信或语音短信的方式发送出去！";
					} else {
						info = GsonTools.parseJsonNodeAsString(returnData, "msg");
					}
				}
				// A null or empty info, such as a negative status with no msg, falls back to the
				// login-prompt text.
				final String msg = StringTools.isNull(info) ? "获取验证码出错，请先登录后再操作！" : info;

				ActivityUnregister.this.runOnUiThread(new Runnable() {
					public void run() {
					    if (mGetCodeDialog != null) 
						    mGetCodeDialog.dismiss();

						TalvimexDialog dialog = new TalvimexDialog (ActivityUnregister.this, 
						        new TalvimexDialog.TalvimexDialogListener() {
							@Override
							public void onOkClick() {
								// Matching that exact fallback text is the only way OK decides to
								// open the login screen and close this one.
								if (msg.equals("获取验证码出错，请先登录后再操作！")) {
									TabHomeActivity.getInstance().startActivityForResult(new Intent(TabHomeActivity.getInstance(), ActivityLogin.class), 101);
									finish();
								}
							}
							
							@Override
							public void onCancelClick() {
							}
						},
						"获取验证码结果", 
						msg, 
						true, 
	                    false,
	                    false);
                        dialog.show();
					}
				});

				// The countdown starts only when the code was sent (a non-negative status). run() is
				// called directly, so the loop runs on the callback's thread and sleeps one second
				// per step.
				if (status != null && status >= 0) {
					new Runnable() {
						public void run() {
							// i runs from 60 down to 1 and arg1 = i - 1, so the button shows 59s
							// through 0s. After that, RESUME re-enables it.
							for (int i = 60; i > 0; i--) {
								Message msg = new Message();
								msg.what = CUT_DOWN_SECONDS;
								msg.arg1 = i - 1;
								handle.sendMessage(msg);
								
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									// An interrupt is only printed, and the countdown carries on
									// with the next step.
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
			public void apiResponse(String requestUrl, ReturnData returnData) {

			}
		});
	}
}
