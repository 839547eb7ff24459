/*
 * Drives the phone-number login screen. login() checks the number and password, shows a progress
 * dialog and calls login2. The reply is posted to the UI thread and passed through a Message to
 * the handler, which maps result codes to hints. On success the handler stores the number,
 * password and call key, sets RESULT_OK and finishes. onCreate also clears the first-run flag that
 * ActivityLauncher reads. An update-check broadcast receiver is registered in onResume and
 * unregistered in onPause; it either reports that no update exists or hands the UpdateInfo to
 * DownLoadManager.
 */
package talvimex.sip.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.solreren.hidecall.R;
import cn.solreren.services.CallApiService;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import com.umeng.analytics.MobclickAgent;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityLogin extends MyBaseActivity implements View.OnClickListener {

    private CallApiService mCallApiService = new CallApiService();

    public static final int REG_ACTIVITY = 1001;

    private View vClearNumber;
    private View vClearPwd;
    private EditText etNumber, etPwd;
    private final int LOGIN_RESULT = 100;
    private final String DATA_LOGIN_RESULT = "data.login.result";
    /**
     * Runs on the main looper because it is created on the UI thread. A null or empty result means
     * no reply. Results starting with "0" are success. "-1", "-2" and "-3" get fixed hints, and
     * any other text is shown to the user as is.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOGIN_RESULT) {
                String result = msg.getData().getString(DATA_LOGIN_RESULT);
                String hint = result;
                if (StringTools.isNull(result)) {
                    hint = "网络不通畅！";
                } else {
                    if (result.startsWith("0")) {
                        hint = "登陆成功！";
                    } else if (result.equals("-1")) {
                        hint = "密码错误！";
                    } else if (result.equals("-2")) {
                        hint = "用户不存在！";
                    } else if (result.equals("-3")) {
                        hint = "参数不对！";
                    }
                }

                if (!StringTools.isNull(result) && result.startsWith("0")) {

                    MobclickAgent.onProfileSignIn(etNumber.getText().toString());

                    // Stays empty when the reply has no "|".
                    String userId = "";
                    // "|" 之后的部分保存为呼叫密钥
                    int pos = result.indexOf("|");
                    // For "0|abc123", pos is 1 and userId becomes "abc123". The launcher later
                    // needs this call key, together with the username, before it queries the
                    // balance.
                    if (pos > 0) {
                        userId = result.substring(pos + 1);
                    }

                    // Both phone number and username are set to the entered number.
                    CallBackPreferencesWrapper.getInstance().setPhoneNumber(etNumber.getText().toString());
                    CallBackPreferencesWrapper.getInstance().setUsername(etNumber.getText().toString());
                    CallBackPreferencesWrapper.getInstance().setPassword(etPwd.getText().toString());
                    CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_KEY, userId);
                    CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, true);

                    // Lets a caller that started this screen for a result see the successful
                    // login.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    new TalvimexDialog(ActivityLogin.this,
                            null, getString(R.string.login_bg_title), hint, true, false, false).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Clearing the first-run flag here is what sends ActivityLauncher down its ad path on
        // later launches. The intercept setting is reset to false at the same time.
        if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN)) {
            CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY, false);
            CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN, false);
        }

        viewInit();

        // 接收版本更新检查结果
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConstValues.ACTION_UPDATE)) {
                    try {
                        UpdateInfo updateInfo = (UpdateInfo) intent.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
                        boolean showResultDialog = intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
                        // Dismisses the dialog held by the settings screen, if that screen exists,
                        // before reporting the check result.
                        if (ActivityMoreSettings.getInstance() != null
                                && ActivityMoreSettings.getInstance().dialog != null) {
                            ActivityMoreSettings.getInstance().dialog.dismiss();
                        }
                        // A null UpdateInfo means no update. The "no update" dialog appears unless
                        // the sender passed false for the show-result flag; the flag defaults to
                        // true.
                        if (updateInfo == null) {
                            if (showResultDialog) {
                                new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning),
                                        getString(R.string.download_no_update), true, false, false).show();
                            }
                            return;
                        }
                        // Any exception, such as a failed cast of the extra, is caught and only
                        // printed.
                        new DownLoadManager(ActivityLogin.this, updateInfo, showResultDialog).check(updateInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    protected void viewInit() {
        super.viewInit();

        // Swipe-back is disabled on this screen.
        setSwipeBackEnable(false);
        showBackButton();

        etNumber = (EditText) findViewById(R.id.et_number);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        vClearNumber = findViewById(R.id.iv_clear_number);
        vClearPwd = findViewById(R.id.iv_clear_pwd);
        vClearNumber.setOnClickListener(this);
        vClearPwd.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // INVISIBLE rather than GONE keeps the layout from shifting when the clear button
                // hides.
                if (s != null && s.length() >= 1) {
                    vClearNumber.setVisibility(View.VISIBLE);
                } else {
                    vClearNumber.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pre-fills the stored password.
        etPwd.setText(CallBackPreferencesWrapper.getInstance().getPassword());
    }

    private BroadcastReceiver receiver;

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter f = new IntentFilter(ConstValues.ACTION_UPDATE);
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it. It must be unregistered in onPause to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, f);
        }

        // Runs on every resume and overwrites whatever was typed. It falls back to the
        // application-level phone number when no username is stored.
        String localNum = CallBackPreferencesWrapper.getInstance().getUsername();
        if (StringTools.isNull(localNum)) {
            localNum = MyApplication.getInstance().getPhoneNumber();
        }
        etNumber.setText(localNum);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            // This screen is finished before the registration screen starts, so registration
            // replaces it on the back stack.
            case R.id.btn_register:
                finish();
                startActivityForResult(new Intent(this, ActivityRegister.class), REG_ACTIVITY);
                break;
            case R.id.iv_clear_number:
                etNumber.setText("");
                break;
            case R.id.iv_clear_pwd:
                // 切换密码的明文/密文显示
                if ((etPwd.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == 0) {
                    etPwd.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                } else {
                    etPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ActivityFindPwd.class));
                break;
        }
    }

    private void login() {
        String num = etNumber.getText().toString();
        String pwd = etPwd.getText().toString();
        // Validation order is empty number, then number format, then empty password. Each failure
        // shows a dialog, focuses the offending field and returns before any network call.
        if (StringTools.isNull(num)) {

            new TalvimexDialog(this, null, getString(R.string.login_bg_title), "请输入手机号码号码！", true, false, false).show();
            etNumber.requestFocus();
            return;
        } else {
            if (!StringTools.isChinaMobilePhoneNumber(
                    num)) {
                new TalvimexDialog(this, null, getString(R.string.login_bg_title), "号码输入不正确，请输入11位的手机号码！", true, false, false).show();
                etNumber.requestFocus();
                return;
            }
        }

        if (StringTools.isNull(pwd)) {
            new TalvimexDialog(this, null, getString(R.string.login_bg_title), "请输入登录密码！", true, false, false).show();
            etPwd.requestFocus();
            return;
        }

        // The progress dialog is dismissed in the callback before the result is handled.
        final TalvimexDialog mLoginDialog = new TalvimexDialog(this, null, getString(R.string.title_warning), "正在登录，请稍后...", false, true);
        mLoginDialog.show();

        mCallApiService.login2(num, pwd, new HttpThirdApiResponseCallback() {
            @Override
            public void apiResponse(String apiUrl, String data) {
                final String d = data;
                // The reply arrives off the UI thread, so dismissing the dialog and sending the
                // message are posted to the UI thread.
                ActivityLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = LOGIN_RESULT;
                        Bundle data2 = new Bundle();
                        data2.putString(DATA_LOGIN_RESULT, d);
                        msg.setData(data2);
                        if (mLoginDialog != null) {
                            mLoginDialog.dismiss();
                        }
                        handle.sendMessage(msg);
                    }
                });
            }

            @Override
            public void apiResponse(String apiUrl, ReturnData returnData) {
            }
        });

    }
}
