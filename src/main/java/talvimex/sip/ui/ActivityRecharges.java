/*
 * Shows a two-column grid of recharge packages fetched from the server and lets the user buy one
 * with Alipay or WeChat Pay. A pull-to-refresh clears the shared list and requests every package
 * again, and the reply refills that list on the UI thread. Tapping a package makes it the current
 * choice and opens the payment chooser. The pay button first asks the server to create an order,
 * then fetches the provider's payment data for that order number. Alipay results come back as a
 * Handler message and a WeChat success arrives as an EventBus event; either success closes the
 * activity.
 */
package talvimex.sip.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.solreren.alipay.PayResult;
import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.RechargeItem;
import cn.solreren.services.CallApiService;
import cn.solreren.services.DataChangeEvent;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;
import cn.solreren.services.TimeTools;

import com.alipay.sdk.app.PayTask;
import com.external.xlistview.XGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own click listener for the chooser and pay button, and the grid's listener
 * for refresh and load-more.
 */
public class ActivityRecharges extends MyBaseActivity implements View.OnClickListener, XGridView.IXListViewListener {

    /**
     * This is the message "what" code for Alipay results sent to handle. It has the same value as
     * PAY_ALIPAY, but the two are only ever compared in unrelated places.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * These are the values payType can hold. Any other value makes the pay button start no
     * payment.
     */
    private static final int PAY_ALIPAY = 1;
    private static final int PAY_WX = 2;

    /**
     * One service instance makes the list request and both kinds of order and payment-data
     * requests.
     */
    private CallApiService mCallApiService = new CallApiService();
    //充值列表
    private XGridView mXList;

    /**
     * This same list object is handed to the adapter. It is cleared and refilled in place and
     * never reassigned, and notifyDataSetChanged then redraws it.
     */
    private List<RechargeItem> mRechargeItemList = new ArrayList<>();
    /**
     * Built in initData and null before it runs.
     */
    private RechargeListAdapter mRechargeListAdapter = null;
    //空提示
    private View mEmptyView;
    //最近一次刷新时间
    private Long lastRefreshTime = null;

    //选择支付方式的弹出页面
    private View mViewChoosePay;

    //当前选择的支付方式：1为支付宝，2为微信
    private int payType = PAY_ALIPAY;
    private ImageView ivAlipayCheck;
    private ImageView ivWxCheck;

    //立即充值按钮
    private View vBtnPay;
    //当前选择的充值项
    private RechargeItem mRechargeItem = null;
    /**
     * Created in onCreate without an app id; an id is registered later from each WeChat
     * unified-order reply.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewInit must run before initData, because initData sets the adapter on mXList and its
        // click handler enables vBtnPay, both looked up in viewInit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharges);
        viewInit();
        initData();

        api = WXAPIFactory.createWXAPI(this, null);

        // The isRegistered check keeps a second register call from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Loads the packages once at start, through the same path that a pull-to-refresh takes.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops wx_pay_success events from reaching an activity that has already
        // been destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void viewInit() {
        super.viewInit();
        setSwipeBackEnable(false);
        hideBackButton();

        mXList = (XGridView) findViewById(R.id.xlist);
        // Only pull-to-refresh is switched on here; load-more is explicitly switched off after
        // each successful reply, since the server sends every package at once.
        mXList.setPullRefreshEnable(true);
        mXList.setXListViewListener(this);
        mEmptyView = findViewById(R.id.tv_listview_empty);

        mViewChoosePay = findViewById(R.id.layout_choose_pay);
        ivAlipayCheck = (ImageView) findViewById(R.id.iv_alipay_check);
        ivWxCheck = (ImageView) findViewById(R.id.iv_wx_check);
        // The check icons and their surrounding rows both select a method, so onClick handles each
        // pair of ids in one case.
        ivAlipayCheck.setOnClickListener(this);
        ivWxCheck.setOnClickListener(this);
        vBtnPay = findViewById(R.id.btn_pay);
        vBtnPay.setOnClickListener(this);
        findViewById(R.id.layout_choose_alipay).setOnClickListener(this);
        findViewById(R.id.layout_choose_wx).setOnClickListener(this);
    }

    //初始化数据
    private void initData() {
        mRechargeListAdapter = new RechargeListAdapter(this, mRechargeItemList, new RechargeListAdapter.IOnItemClick() {
            @Override
            public void onItemClicked(final RechargeItem rechargeItem) {
                //选中充值项后，显示支付方式选择层
                mRechargeItem = rechargeItem;

                // The chosen id goes to the adapter's resetStatus. The pay button is enabled only
                // once some package has been picked.
                mRechargeListAdapter.resetStatus(rechargeItem.getId());
                vBtnPay.setEnabled(true);


                // The chooser stays open until the pay button is pressed. Picking another package
                // in the meantime only swaps mRechargeItem.
                mViewChoosePay.setVisibility(View.VISIBLE);
            }
        });
        mXList.setAdapter(mRechargeListAdapter);
        mXList.setNumColumns(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // mRechargeItem stays null until a grid item is tapped, so this catches a press
                // before any choice is made.
                if (mRechargeItem == null) {
                    Toast.makeText(this, "请选择套餐", Toast.LENGTH_LONG).show();
                    return;
                }

                //友盟统计该充值项的点击情况
                Map<String, Object> value = new HashMap<>();
                value.put("svprpagentid", mRechargeItem.getAgentId());
                value.put("svprpname", mRechargeItem.getName());
                value.put("svprpmoney", mRechargeItem.getMoney());
                value.put("svprprealmoney", mRechargeItem.getRealMoney());
                value.put("payType", payType);
                MobclickAgent.onEventObject(this, "order", value);

                Log.i("PAY", "充值");

                // The method comes from payType, which stays Alipay until a WeChat row or icon is
                // tapped.
                if (payType == PAY_ALIPAY) {
                    aliPayV2(mRechargeItem.getRealMoney());
                } else if (payType == PAY_WX) {
                    // WeChat gets the price as an int, multiplied by 100 and truncated, so a real
                    // price of 12.5 is sent as 1250. The Alipay path instead passes null as the
                    // price to genOrder.
                    wxPay((int) (mRechargeItem.getRealMoney() * 100.0));
                }
                // The chooser is hidden as soon as the order request is sent, before any server
                // reply arrives.
                mViewChoosePay.setVisibility(View.GONE);


                break;
            case R.id.layout_choose_alipay:
            case R.id.iv_alipay_check:
                // Both icons are set on every tap, so exactly one of them shows as checked.
                payType = PAY_ALIPAY;
                ivAlipayCheck.setImageResource(R.drawable.ic_checked);
                ivWxCheck.setImageResource(R.drawable.ic_nocheck);
                break;
            case R.id.layout_choose_wx:
            case R.id.iv_wx_check:
                payType = PAY_WX;
                ivAlipayCheck.setImageResource(R.drawable.ic_nocheck);
                ivWxCheck.setImageResource(R.drawable.ic_checked);
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Until the first reply sets lastRefreshTime, the header shows fixed text; after that it
        // shows the formatted time of the last reply.
        if (lastRefreshTime == null) {
            mXList.setRefreshTime("无更新");
        } else {
            mXList.setRefreshTime(TimeTools.generateTimeStr(lastRefreshTime));
        }
        // Clearing first makes every refresh start from an empty list. The adapter is not notified
        // here, so the grid redraws only once a reply arrives.
        synchronized (mRechargeItemList) {
            mRechargeItemList.clear();
        }
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Replies are handed to the UI thread with runOnUiThread before they touch the list or any
        // view.
        mCallApiService.getRechargeList(new HttpThirdApiResponseCallback() {

            @Override
            public void apiResponse(String apiUrl, final String result) {
                // This is set on every reply, success or failure, so the next pull shows when the
                // server last answered.
                lastRefreshTime = System.currentTimeMillis();
                JsonObject object = GsonTools.fromJson(result, JsonObject.class);
                Integer status = GsonTools.parseJsonNodeAsInt(object, "status");
                final String msg = GsonTools.parseJsonNodeAsString(object, "msg");
                // Only status 1 counts as success. A null status or any other value goes to the
                // failure toast, which carries the server's msg.
                if (status != null && status.equals(1)) {
                    final JsonArray datas = GsonTools.parseJsonNodeAsArray(object, "datas");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // datas is written back to JSON and parsed again through the TypeToken
                            // to get typed RechargeItem objects.
                            List<RechargeItem> localItemList = GsonTools.fromJson(GsonTools.toJson(datas), new TypeToken<List<RechargeItem>>() {
                            }.getType());
                            // A null or unparsable "datas" adds nothing, and the list simply stays
                            // empty. Each reply holds every package, so it replaces what an earlier
                            // reply added while this request was in flight.
                            mRechargeItemList.clear();
                            if (localItemList != null) {
                                for (RechargeItem item : localItemList) {
                                    mRechargeItemList.add(item);
                                }
                            }

                            mRechargeListAdapter.notifyDataSetChanged();
                            mXList.stopRefresh();
                            mXList.stopLoadMore();
                            // The whole set arrives in one reply, so load-more stays off.
                            mXList.setPullLoadEnable(false);
                            // With no packages the empty hint shows; the grid stays, so it can be
                            // pulled to refresh again.
                            mEmptyView.setVisibility(mRechargeItemList == null || mRechargeItemList.size() <= 0 ? View.VISIBLE : View.GONE);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ActivityRecharges.this, "获取充值套餐失败：" + msg, Toast.LENGTH_SHORT).show();
                            // The refresh cleared the list: redraw it and end the refresh, so
                            // the grid can be pulled again.
                            mRechargeListAdapter.notifyDataSetChanged();
                            mXList.stopRefresh();
                            mXList.stopLoadMore();
                        }
                    });
                    return;
                }
            }

            @Override
            public void apiResponse(String apiUrl, ReturnData returnData) {
            }
        });
    }


    /**
     * Creates an order on the server for the chosen package, then fetches an Alipay order string
     * for that order number and hands it to the Alipay SDK. Each reply is handled on the UI
     * thread, and the payment outcome is reported later through handle.
     */
    public void aliPayV2(double price) {
        //先生成订单
        mCallApiService.genOrder(CallBackPreferencesWrapper.getInstance().getPhoneNumber(), "6", null, mRechargeItem.getId() + "", new HttpThirdApiResponseCallback() {
            @Override
            public void apiResponse(String apiUrl, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonObject object = GsonTools.fromJson(result, JsonObject.class);
                        Integer status = GsonTools.parseJsonNodeAsInt(object, "status");
                        final String msg = GsonTools.parseJsonNodeAsString(object, "msg");
                        // With status 1, datas holds the order number that the second request
                        // needs.
                        if (status != null && status.equals(1)) {
                            String agentOrderNo = GsonTools.parseJsonNodeAsString(object, "datas");
                            mCallApiService.getAlipayOrderInfo(agentOrderNo, new HttpThirdApiResponseCallback() {
                                @Override
                                public void apiResponse(String apiUrl, final String result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //获取返回的订单字符串
                                            JsonObject object1 = GsonTools.fromJson(result, JsonObject.class);
                                            String orderInfo = "";
                                            // When the reply does not parse as a JSON object, the
                                            // raw reply body itself is used as the order string.
                                            if (object1 != null) {
                                                orderInfo = GsonTools.parseJsonNodeAsString(object1, "datas");
                                                Integer status = GsonTools.parseJsonNodeAsInt(object1, "status");
                                                String msg = GsonTools.parseJsonNodeAsString(object1, "msg");
                                                if (status == null || !status.equals(1)) {
                                                    Toast.makeText(ActivityRecharges.this, "获取订单失败：" + msg, Toast.LENGTH_SHORT).show();
                                                    orderInfo = "";
                                                }
                                            } else {
                                                orderInfo = result;
                                            }
                                            try {
                                                final String orderInfo2 = orderInfo;
                                                // payV2 blocks until the Alipay flow ends, so it
                                                // runs on its own thread. Its result map is sent to
                                                // handle, and the true argument asks the SDK to show
                                                // its loading view.
                                                Runnable payRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PayTask alipay = new PayTask(ActivityRecharges.this);
                                                        Map<String, String> result = alipay.payV2(orderInfo2, true);
                                                        Message msg = new Message();
                                                        msg.what = SDK_PAY_FLAG;
                                                        msg.obj = result;
                                                        handle.sendMessage(msg);
                                                    }
                                                };
                                                Thread payThread = new Thread(payRunnable);
                                                payThread.start();
                                            } catch (Exception e) {
                                                Toast.makeText(ActivityRecharges.this, "您还未安装支付宝，请先安装支付宝！", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void apiResponse(String apiUrl, ReturnData returnData) {

                                }
                            });

                        } else {
                            Toast.makeText(ActivityRecharges.this, "生成订单失败：" + msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                });

            }

            @Override
            public void apiResponse(String apiUrl, ReturnData returnData) {

            }
        });

    }

    /**
     * Created during field initialisation on the thread that builds the activity, so its messages,
     * toasts and finish calls run on that thread.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                /**
                 * 支付宝SDK支付结果通知
                 */
                case SDK_PAY_FLAG:
                    // msg.obj is the result map that payV2 returned; PayResult wraps it to read
                    // the status, result and memo.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     * 获取支付结果
                     */
                    String resultInfo = payResult.getResult();
                    String resultState  = payResult.getResultStatus();

                    /**
                     * 判断resultStatus为9000（代表支付成功）
                     */
                    if (TextUtils.equals(resultState, "9000")) {
                        /**
                         * Toast通知支付成功
                         */
                        Map<String, Object> value = new HashMap<String, Object>();
                        // A success is logged to analytics with the method name before the toast
                        // and finish.
                        value.put("pay_method", "alipay");
                        MobclickAgent.onEventObject(ActivityRecharges.this, "order_success", value);

                        Toast.makeText(ActivityRecharges.this, "支付宝支付成功", Toast.LENGTH_LONG).show();
                        ActivityRecharges.this.finish();
                    } else {
                        // Any other status shows the memo from the result and leaves the activity
                        // open, so the user can pick and pay again.
                        Toast.makeText(ActivityRecharges.this, "支付宝支付失败：" + payResult.getMemo(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //生成微信支付的订单
    public void wxPay(int price) {
        //先生成订单
        mCallApiService.genOrder(CallBackPreferencesWrapper.getInstance().getPhoneNumber(), "6", price, mRechargeItem.getId() + "", new HttpThirdApiResponseCallback() {
            @Override
            public void apiResponse(String apiUrl, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This follows the same two-step flow as aliPayV2, except that genOrder
                        // gets the price in hundredths and the second request returns the fields
                        // of a WeChat PayReq.
                        JsonObject object = GsonTools.fromJson(result, JsonObject.class);
                        Integer status = GsonTools.parseJsonNodeAsInt(object, "status");
                        final String msg = GsonTools.parseJsonNodeAsString(object, "msg");
                        if (status != null && status.equals(1)) {
                            String agentOrderNo = GsonTools.parseJsonNodeAsString(object, "datas");
                            mCallApiService.getWxOrderInfo(agentOrderNo, new HttpThirdApiResponseCallback() {
                                @Override
                                public void apiResponse(String apiUrl, final String result1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //获取返回的订单字符串
                                            JsonObject object1 = GsonTools.fromJson(result1, JsonObject.class);
                                            // Here datas is an object, not a string, and each of
                                            // its fields fills the matching PayReq field.
                                            JsonObject data = GsonTools.parseJsonNodeAsObject(object1, "datas");
                                            Integer status = GsonTools.parseJsonNodeAsInt(object1, "status");
                                            String msg = GsonTools.parseJsonNodeAsString(object1, "msg");

                                            if (status != null && status.equals(1)) {

                                                //开始吊起微信的支付页面
                                                String appId = GsonTools.parseJsonNodeAsString(data, "appid");
                                                String partnerId = GsonTools.parseJsonNodeAsString(data, "partnerid");
                                                String prepayId = GsonTools.parseJsonNodeAsString(data, "prepayid");
                                                String nonceStr = GsonTools.parseJsonNodeAsString(data, "noncestr");
                                                String timeStamp = GsonTools.parseJsonNodeAsString(data, "timestamp");
                                                String packageValue = GsonTools.parseJsonNodeAsString(data, "package");
                                                String sign = GsonTools.parseJsonNodeAsString(data, "sign");

                                                // Only package has a fallback; every other field is
                                                // sent as returned, null included.
                                                if (StringTools.isNull(packageValue)) {
                                                    packageValue = "Sign=WXPay";
                                                }
                                                // The app id from this reply is saved under
                                                // PREF_WX_APP_ID and registered with the API before
                                                // sendReq, since the API was created with no id.
                                                CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_WX_APP_ID, appId);
                                                api.registerApp(appId);
                                                PayReq request = new PayReq();
                                                request.appId = appId;
                                                request.partnerId = partnerId;
                                                request.prepayId = prepayId;
                                                request.nonceStr = nonceStr;
                                                request.timeStamp = timeStamp;
                                                request.packageValue = packageValue;
                                                request.sign = sign;
                                                // sendReq only hands the request over to WeChat and
                                                // gives no result here. This activity closes only
                                                // when a DataChangeEvent named wx_pay_success
                                                // arrives.
                                                api.sendReq(request);
                                            } else {
                                                Toast.makeText(ActivityRecharges.this, "统一下单失败：" + msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void apiResponse(String apiUrl, ReturnData returnData) {

                                }
                            });

                        } else {
                            Toast.makeText(ActivityRecharges.this, "生成订单失败：" + msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                });

            }

            @Override
            public void apiResponse(String apiUrl, ReturnData returnData) {

            }
        });
    }

    /**
     * 数据变化的消息通知
     **/
    @Subscribe
    public void onEventMainThread(final DataChangeEvent event) {
        // Posting to handle moves the check onto handle's thread, whatever thread EventBus
        // delivered on. The Thread object serves only as a Runnable and is never started.
        if (event != null) {
            handle.post(new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Any other data name is ignored, and the activity stays open.
                    if ("wx_pay_success".equals(event.getDataName())) {
                        ActivityRecharges.this.finish();
                    }
                }
            });
        }
    }
}
