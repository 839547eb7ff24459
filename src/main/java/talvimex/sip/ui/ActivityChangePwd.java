/*
 * Lets the signed-in user change the account password on the server. viewInit wires three password
 * fields and their icon buttons, and onClick handles every tap. The first icon clears the old
 * password; the other two toggle their field between masked and shown digits. The OK button checks
 * the fields locally, then calls changePwd with the stored username. The reply is turned into a
 * message on the UI thread, and the screen closes only after the user confirms a success reply of
 * "0".
 */
package talvimex.sip.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.solreren.hidecall.R;
import cn.solreren.services.CallApiService;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityChangePwd extends MyBaseActivity implements View.OnClickListener{

	private EditText etOldPwd;
	private View vClearOldPwd;
	private EditText etNewPwd;
	private View vClearNewPwd;
	private EditText etNewPwdCfm;
	private View vClearNewPwdCfm;
	private CallApiService mCallApiService;
	
	public ActivityChangePwd(){
		mCallApiService = new CallApiService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		viewInit();
	}
	
	@Override
	protected void viewInit() {
		super.viewInit();
		
		showBackButton();
		setMyTitle("修改密码");
		
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etNewPwdCfm = (EditText) findViewById(R.id.et_new_pwd_cfm);
		View vApplyChange = findViewById(R.id.btn_ok);
		vApplyChange.setOnClickListener(this);
		vClearOldPwd = findViewById(R.id.iv_clear_old_pwd);
		vClearNewPwd = findViewById(R.id.iv_clear_new_pwd);
		vClearNewPwdCfm = findViewById(R.id.iv_clear_new_pwd_cfm);
		vClearOldPwd.setOnClickListener(this);
		vClearNewPwd.setOnClickListener(this);
		vClearNewPwdCfm.setOnClickListener(this);
		
		// Only the old-password icon follows its field's content. It appears once at least one
		// character is entered and turns INVISIBLE when the field is empty, so it keeps its layout
		// space.
		etOldPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() >= 1) {
					vClearOldPwd.setVisibility(View.VISIBLE);
				} else {
					vClearOldPwd.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
		etNewPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
		etNewPwdCfm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_old_pwd:
			etOldPwd.setText("");
			break;
		case R.id.iv_clear_new_pwd:
			// toggle between visible and hidden number password
			if ((etNewPwd.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == 0) {
				// The whole input type is replaced, so no other flags survive: a masked or a shown
				// number, as the bit test above decides.
				etNewPwd.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
			} else {
				// Dropping the password variation shows the digits in plain text while keeping
				// numeric input.
				etNewPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			break;
		case R.id.iv_clear_new_pwd_cfm:
			// This is the same toggle as for the new password, applied to the confirmation field.
			if ((etNewPwdCfm.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == 0) {
				etNewPwdCfm.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
			} else {
				etNewPwdCfm.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			break;
		case R.id.btn_ok:
			final String oldpwd = etOldPwd.getText().toString();
			final String newpwd = etNewPwd.getText().toString();
			final String newPwdCfm = etNewPwdCfm.getText().toString();
			// Checks run in order: old password, new password, confirmation, then the match. The
			// first failure shows a dialog, focuses that field and returns before any request.
			// Example: old "1", new "123", confirmation "124" pass the empty checks and stop at
			// the match test.
			if (StringTools.isNull(oldpwd)) {
				new TalvimexDialog(this, null, "修改密码结果", "旧密码不能为空！", true, false, false).show();
				etOldPwd.requestFocus();
				return;
			}
			if (StringTools.isNull(newpwd)) {
				new TalvimexDialog(this, null, "修改密码结果", "新密码不能为空！", true, false, false).show();
				etNewPwd.requestFocus();
				return;
			}
			if (StringTools.isNull(newPwdCfm)) {
				new TalvimexDialog(this, null, "修改密码结果", "确认新密码不能为空！", true, false, false).show();
				etNewPwdCfm.requestFocus();
				return;
			}
			if (!newPwdCfm.equals(newpwd)) {
				new TalvimexDialog(this, null, "修改密码结果", "两次输入的新密码不一致！", true, false, false).show();
				etNewPwdCfm.requestFocus();
				return;
			}
			
			// This progress dialog stays up until a reply arrives; the callback dismisses it
			// before showing the result.
			final TalvimexDialog mDialog = new TalvimexDialog(this, null, "修改密码", "正在提交...", false, true);
			mDialog.show();
			mCallApiService.changePwd(CallBackPreferencesWrapper.getInstance().getUsername(), oldpwd, newpwd, new HttpThirdApiResponseCallback() {
				
				@Override
				public void apiResponse(String apiUrl, final String result) {
					// runOnUiThread moves the dialog work onto the UI thread, whichever thread the
					// reply callback runs on.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							// Maps the reply to a message. A reply StringTools.isNull accepts
							// means no network, "0" means success, "-1" a wrong old password, "-2"
							// another system error, and "-3" bad parameters. Any other text is
							// shown as is, so a reply of "-4" appears verbatim.
							String msg = StringTools.isNull(result) ? "网络不通畅！" : result.equals("0") ? "修改密码成功！" : result.equals("-1") ? "旧密码错误！"
									: result.equals("-2") ? "系统其它错误！" : result.equals("-3") ? "参数不对！" : result;
							new TalvimexDialog(ActivityChangePwd.this, new TalvimexDialog.TalvimexDialogListener() {
								
								@Override
								public void onOkClick() {
									// Only a "0" reply closes the screen on OK. After any other
									// reply the fields keep their input, so the user can correct
									// them and try again.
									if ("0".equals(result)) {
										finish();
									}
								}
								
								@Override
								public void onCancelClick() {
								}
							}, "修改密码结果", msg, true, false, false).show();
						}
					});
				}
				
				@Override
				public void apiResponse(String apiUrl, ReturnData returnData) {
					
				}
			});
			break;
		default:
			break;
		}
	}

}
