package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.solreren.hidecall.R;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;
import talvimex.sip.AppTestCase;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class RechargeTest extends AppTestCase {
	private static final String NUMBER = "13800138000";

	@Before
	public void logIn() {
		loggedIn(NUMBER, "123456");
	}

	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosePackageAndPayByAlipayOrWechat() {
		ActivityRecharges recharges = start(ActivityRecharges.class);
		GridView grid = (GridView) recharges.findViewById(R.id.xlist);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("50元套餐", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("48", ((TextView) item.findViewById(R.id.tv_price)).getText().toString());
		item.performClick();
		assertEquals(View.VISIBLE, recharges.findViewById(R.id.layout_choose_pay).getVisibility());

		recharges.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> toasted("支付宝支付失败：支付宝未安装"));

		item.performClick();
		recharges.findViewById(R.id.layout_choose_wx).performClick();
		recharges.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> "wxstubappid".equals(prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_WX_APP_ID)));
		assertNull(WXAPIFactory.getLastSentReqForTest());
	}

	@Test
	public void payExistingOrderById() {
		ActivityPay noOrder = start(ActivityPay.class);
		assertTrue(toasted("订单号不能为空"));
		assertTrue(noOrder.isFinishing());

		AtomicReference<String> orderNo = new AtomicReference<>();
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
		waitFor(() -> pay.isFinishing());
		assertTrue(toasted("支付宝支付失败：支付宝未安装"));
	}
}
