// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so every payment answers unpaid
// (resultStatus 4000, memo 支付宝未安装). Only a test's own call to setResultForTest changes that.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static volatile Map<String, String> testResult;
	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer payV2 gives from now on; null restores the unpaid answer. */
	public static void setResultForTest(Map<String, String> result) {
		testResult = result;
		lastOrderInfo = null;
	}

	/** For tests only: the order string of the last payV2 call, or null. */
	public static String getLastOrderInfoForTest() {
		return lastOrderInfo;
	}

	/** Answers a map with resultStatus, memo and result, as the Alipay SDK does. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		// Answers at once with no payment screen and ignores showLoading; the Alipay SDK's payV2
		// blocks while Alipay takes the payment.
		lastOrderInfo = orderInfo;
		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> forTest = testResult;
		if (forTest != null) {
			result.putAll(forTest);
			return result;
		}
		result.put("resultStatus", "4000");
		result.put("memo", "支付宝未安装");
		result.put("result", "");
		return result;
	}
}
