/*
 * Pays an existing order, whose id comes in the String extra "data.id", through either Alipay or
 * WeChat. Alipay is selected by default; the two rows toggle payType and the checkbox icons, and
 * the pay button fetches server-side order data for the chosen method. For Alipay, the order
 * string goes to PayTask on a worker thread and the result returns through handle to the main
 * thread, which toasts and finishes in both outcomes. For WeChat, the server's signed fields build
 * a PayReq sent through the SDK and the screen closes at once. An EventBus subscription,
 * registered in onCreate and removed in onDestroy, also finishes the screen on a "wx_pay_success"
 * event.
 */
package talvimex.sip.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.solreren.alipay.PayResult;
import cn.solreren.hidecall.R;
import cn.solreren.services.CallApiService;
import cn.solreren.services.DataChangeEvent;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.LogTools;
import cn.solreren.services.ReturnData;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityPay extends MyBaseActivity implements View.OnClickListener {
    /**
     * Message code for the Alipay result sent to handle; it shares the value 1 with PAY_ALIPAY,
     * but the two are never compared with each other.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_ALIPAY = 1;
    private static final int PAY_WX = 2;

    private View vAlipay;
    private View vWx;
    private ImageView ivAlipay;
    private ImageView ivWx;
    /**
     * Null until onCreate sets the Alipay default; the pay button still checks for null before
     * dispatching.
     */
    private Integer payType = null;
    private CallApiService mCallApiService = new CallApiService();

    private String orderId = null;
    /**
     * Created in onCreate with no app id; the real id comes from the server and is registered in
     * wxPay just before sending.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = this.getIntent().getStringExtra("data.id");
        if (StringTools.isNull(orderId)){
            Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
            finish();
            // Returning early means EventBus registration never happens for a missing order id;
            // onDestroy's isRegistered check covers that case.
            return;
        }
        setContentView(R.layout.activity_recharge);
        viewInit();
        api = WXAPIFactory.createWXAPI(this, null);
        // The isRegistered guard prevents a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        payType = PAY_ALIPAY;
        ivAlipay.setImageResource(R.drawable.checkbox_on);
        ivWx.setImageResource(R.drawable.checkbox_off);
    }

    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void viewInit() {
        super.viewInit();
        showBackButton();
        setMyTitle("订单支付");
        vAlipay = findViewById(R.id.layout_alipay);
        vWx = findViewById(R.id.layout_wx);
        ivAlipay = (ImageView) findViewById(R.id.iv_alipay);
        ivWx = (ImageView) findViewById(R.id.iv_wx);
        vAlipay.setOnClickListener(this);
        vWx.setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_alipay:
                payType = PAY_ALIPAY;
                ivAlipay.setImageResource(R.drawable.checkbox_on);
                ivWx.setImageResource(R.drawable.checkbox_off);
                break;
            case R.id.layout_wx:
                payType = PAY_WX;
                ivAlipay.setImageResource(R.drawable.checkbox_off);
                ivWx.setImageResource(R.drawable.checkbox_on);
                break;
            case R.id.btn_pay:
                if (payType == null) {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
                    return;
                }
                if (payType.equals(PAY_ALIPAY)) {
                    aliPayV2();
                } else if (payType.equals(PAY_WX)) {
                    wxPay();
                }
                break;
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * can show toasts and finish the screen for results posted from the payment thread.
     */
    private Handler handle = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2; PayResult reads the status, result and
                    // memo from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ActivityPay.this, "支付宝支付成功", Toast.LENGTH_LONG).show();
                        ActivityPay.this.finish();
                    } else {
                        // Failure also finishes the screen; the two branches differ only in the
                        // toast text, which here includes the SDK's memo.
                        Toast.makeText(ActivityPay.this, "支付宝支付失败：" + payResult.getMemo(), Toast.LENGTH_LONG).show();
                        ActivityPay.this.finish();
                    }
                    break;
                }
            }
        };
    };

    /**
     * Fetches the Alipay order string for orderId and starts payment with it. The body is passed
     * to the SDK as-is; unlike wxPay, no status field is parsed here.
     */
    public void aliPayV2() {
        mCallApiService.getShopAlipayOrderInfo(orderId, new HttpThirdApiResponseCallback() {
            @Override
            public void apiResponse(String apiUrl, ReturnData returnData) {

            }

            @Override
            public void apiResponse(String apiUrl, String result) {
                final String orderInfo = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // payV2 blocks until the user leaves the Alipay flow, so it runs on a
                            // new thread and hands its result back through handle.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(ActivityPay.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    handle.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }catch (Exception e){
                            Toast.makeText(ActivityPay.this, "您还未安装支付宝，请先安装支付宝！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 微信支付
     */
    public void wxPay() {
        mCallApiService.getShopWxOrderInfo(orderId, new HttpThirdApiResponseCallback() {
            @Override
            public void apiResponse(String apiUrl, ReturnData returnData) {

            }

            @Override
            public void apiResponse(String apiUrl, String result) {
                final String json = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JsonObject obj = GsonTools.fromJson(json, JsonObject.class);
                            JsonObject data = GsonTools.parseJsonNodeAsObject(obj, "datas");
                            Integer status = GsonTools.parseJsonNodeAsInt(obj, "status");
                            String msg = GsonTools.parseJsonNodeAsString(obj, "msg");
                            if (status != null && status.equals(1)) {
                                String appid = GsonTools.parseJsonNodeAsString(data, "appid");
                                String partnerid = GsonTools.parseJsonNodeAsString(data, "partnerid");
                                String prepayid = GsonTools.parseJsonNodeAsString(data, "prepayid");
                                String noncestr = GsonTools.parseJsonNodeAsString(data, "noncestr");
                                String timestamp = GsonTools.parseJsonNodeAsString(data, "timestamp");
                                String packageValue = GsonTools.parseJsonNodeAsString(data, "package");
                                String sign = GsonTools.parseJsonNodeAsString(data, "sign");
                                // A missing package value falls back to the literal "Sign=WXPay".
                                if (StringTools.isNull(packageValue)) {
                                    packageValue = "Sign=WXPay";
                                }

                                // The app id from this response is stored under PREF_WX_APP_ID
                                // before the request goes out.
                                CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_WX_APP_ID, appid);

                                // The API was created without an id, so it is registered here with
                                // the server's appid before sendReq.
                                api.registerApp(appid);

                                PayReq req = new PayReq();
                                req.appId = appid;
                                req.partnerId = partnerid;
                                req.prepayId = prepayid;
                                req.nonceStr = noncestr;
                                req.timeStamp = timestamp;
                                req.packageValue = packageValue;
                                req.sign = sign;

                                // The request is serialized only for the log line; sendReq
                                // receives the PayReq object itself.
                                String reqJson = GsonTools.toJson(req);
                                LogTools.info(ActivityPay.class, "req:" + reqJson);
                                api.sendReq(req);
                                // The screen closes right after handing off to WeChat; the payment
                                // outcome is not awaited here.
                                ActivityPay.this.finish();
                            } else {
                                Toast.makeText(ActivityPay.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ActivityPay.this, "微信支付系统错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onEventMainThread(final DataChangeEvent event) {
        if (event == null) {
            return;
        }
        handle.post(new Thread() {
            public void run() {
                super.run();
                String dataName = event.getDataName();
                // Only a "wx_pay_success" event closes the screen; other data names are ignored.
                if ("wx_pay_success".equals(dataName)) {
                    ActivityPay.this.finish();
                }
            }
        });
    }
}
