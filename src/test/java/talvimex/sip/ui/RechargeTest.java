/*
 * Tests the recharge and pay screens against the test server and stubbed Alipay and WeChat SDKs.
 * The stubs record the last order string or pay request and let a test set the SDK's answer.
 * Packages and orders arrive asynchronously, so the tests poll with waitFor before acting. A
 * successful payment closes the screens; a failure toasts and leaves the recharge screen open.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.solreren.hidecall.R;
import cn.solreren.hidecall.wxapi.WXPayEntryActivity;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;
import talvimex.sip.AppTestCase;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class RechargeTest extends AppTestCase {
	/**
	 * The same number is the logged-in account and the account for which payExistingOrderById
	 * creates its order.
	 */
	private static final String NUMBER = "13800138000";

	@Before
	public void logIn() {
		loggedIn(NUMBER, "123456");
	}

	/**
	 * Only the latest toast is compared, so a toast that was replaced by a newer one no longer
	 * counts.
	 */
	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosePackageAndPayByAlipayOrWechat() {
		ActivityRecharges recharges = start(ActivityRecharges.class);
		GridView grid = (GridView) recharges.findViewById(R.id.xlist);
		// The server offers three packages, which load after the screen opens.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Paying before any package is chosen only raises the choose-a-package toast.
		recharges.findViewById(R.id.btn_pay).performClick();
		assertTrue(toasted("请选择套餐"));
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("50元套餐", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("48", ((TextView) item.findViewById(R.id.tv_price)).getText().toString());
		// Choosing a package reveals the payment method section.
		item.performClick();
		assertEquals(View.VISIBLE, recharges.findViewById(R.id.layout_choose_pay).getVisibility());

		// Alipay is used unless WeChat is picked. The stubbed SDK reports it is not installed, yet
		// the order string has already been built, with the price written to two decimals: 48
		// becomes "48.00".
		recharges.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> toasted("支付宝支付失败：支付宝未安装"));
		assertTrue(PayTask.getLastOrderInfoForTest().contains("subject=50元套餐&total_amount=48.00"));
		assertFalse(recharges.isFinishing());

		// From here the WeChat stub reports itself installed, so a request gets sent.
		WXAPIFactory.setInstalledForTest(true);
		item.performClick();
		recharges.findViewById(R.id.layout_choose_wx).performClick();
		recharges.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> WXAPIFactory.getLastSentReqForTest() != null);
		PayReq req = WXAPIFactory.getLastSentReqForTest();
		assertEquals("wxstubappid", req.appId);
		// The app id used for the request is also kept in preferences.
		assertEquals("wxstubappid", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_WX_APP_ID));
		assertEquals("1900000109", req.partnerId);
		assertTrue(req.prepayId.startsWith("wx"));
		assertEquals("Sign=WXPay", req.packageValue);
		assertFalse(req.sign.isEmpty());

		// WeChat answers through WXPayEntryActivity: unpaid leaves the screens open, paid closes them.
		ActivityPay pay = start(ActivityPay.class, new Intent(recharges, ActivityPay.class).putExtra("data.id", "1"));
		Intent answer = new Intent(recharges, WXPayEntryActivity.class);
		// An answer without the error code extra counts as unpaid. The entry activity finishes
		// either way.
		assertTrue(start(WXPayEntryActivity.class, answer).isFinishing());
		assertTrue(toasted("微信支付失败：未支付"));
		assertFalse(recharges.isFinishing() || pay.isFinishing());
		// Error code 0 counts as paid, which closes both screens.
		answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
		start(WXPayEntryActivity.class, answer);
		waitFor(() -> recharges.isFinishing() && pay.isFinishing());
		assertTrue(toasted("微信支付成功"));
	}

	/**
	 * A down, a move 295 px lower and an up, with rising event times, make a pull-down gesture on
	 * the grid.
	 */
	private static void pull(View grid) {
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, 300, 0));
	}

	@Test
	public void failedRefreshEmptiesTheGridAndCanBePulledAgain() {
		ActivityRecharges recharges = start(ActivityRecharges.class);
		GridView grid = (GridView) recharges.findViewById(R.id.xlist);
		waitFor(() -> grid.getCount() == 3);
		String url = prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY);
		// Port 1 on localhost accepts no connection, so the refresh fails.
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY, "http://127.0.0.1:1");
		pull(grid);
		waitFor(() -> toasted("获取充值套餐失败："));
		// A failed refresh clears the old packages rather than keeping them.
		assertEquals(0, grid.getCount());
		// Once the saved address is restored, pulling again reloads all three packages.
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY, url);
		pull(grid);
		waitFor(() -> grid.getCount() == 3);
	}

	@Test
	public void alipaySuccessClosesTheRechargeScreen() {
		Map<String, String> paid = new HashMap<>();
		paid.put("resultStatus", "9000");
		// The stub PayTask hands this map back as its result. With this status the screen finishes
		// and shows the success toast.
		PayTask.setResultForTest(paid);
		ActivityRecharges recharges = start(ActivityRecharges.class);
		GridView grid = (GridView) recharges.findViewById(R.id.xlist);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		grid.getAdapter().getView(0, null, grid).performClick();
		recharges.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> recharges.isFinishing());
		assertTrue(toasted("支付宝支付成功"));
	}

	@Test
	public void payExistingOrderById() {
		// Without the "data.id" extra, the pay screen toasts that the order number is empty and
		// finishes at once.
		ActivityPay noOrder = start(ActivityPay.class);
		assertTrue(toasted("订单号不能为空"));
		assertTrue(noOrder.isFinishing());

		AtomicReference<String> orderNo = new AtomicReference<>();
		// An order is created on the test server first. Its number comes back in the "datas" field
		// of the response.
		new CallApiService().genOrder(NUMBER, "6", null, "1", new HttpThirdApiResponseCallback() {
			@Override
			public void apiResponse(String apiUrl, String result) {
				orderNo.set(GsonTools.parseJsonNodeAsString(GsonTools.fromJson(result, JsonObject.class), "datas"));
			}

			@Override
			public void apiResponse(String apiUrl, ReturnData returnData) {
			}
		});
		waitFor(() -> orderNo.get() != null);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityPay.class).putExtra("data.id", orderNo.get());
		ActivityPay pay = start(ActivityPay.class, it);
		pay.findViewById(R.id.btn_pay).performClick();
		// Unlike the recharge screen, the pay screen finishes even when Alipay fails.
		waitFor(() -> pay.isFinishing());
		assertTrue(toasted("支付宝支付失败：支付宝未安装"));
		// The existing order's number is sent as out_trade_no.
		assertTrue(PayTask.getLastOrderInfoForTest().contains("out_trade_no=" + orderNo.get()));

		WXAPIFactory.setInstalledForTest(true);
		ActivityPay wx = start(ActivityPay.class, it);
		wx.findViewById(R.id.layout_wx).performClick();
		wx.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> wx.isFinishing());
		// The test server derives the prepay id as "wx" followed by the order number.
		assertEquals("wx" + orderNo.get(), WXAPIFactory.getLastSentReqForTest().prepayId);
	}
}
