// Stand-in for the WeChat open SDK's factory: acts as WeChat not installed, so registerApp and
// sendReq return false and nothing is sent. Only a test's own call to setInstalledForTest changes that.
// While not installed, handleIntent gives the handler an unpaid answer whatever the intent carries;
// once a test has set it installed, it hands on the answer that the intent carries in the two extras
// below, and an intent without one is an unpaid answer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
	/** The extras of the intent that carries WeChat's payment answer: its error code and text. */
	public static final String EXTRA_ERR_CODE = "stub.wxapi.errCode";
	public static final String EXTRA_ERR_STR = "stub.wxapi.errStr";
	private static volatile boolean installed;
	private static volatile PayReq lastSentReq;

	/** For tests only: true acts as WeChat installed (registerApp and sendReq succeed). */
	public static void setInstalledForTest(boolean isInstalled) {
		installed = isInstalled;
		lastSentReq = null;
	}

	/** For tests only: the last request sent while installed, or null. */
	public static PayReq getLastSentReqForTest() {
		return lastSentReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// The id is ignored; the WeChat SDK's registerApp registers it with WeChat.
				return installed;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (!installed) {
					return false;
				}
				lastSentReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return ConstantsAPI.COMMAND_PAY_BY_WX;
					}
				};
				// This always calls onResp and returns true, even for an intent not from WeChat;
				// the WeChat SDK's handleIntent returns false for such an intent.
				boolean answered = installed && intent.hasExtra(EXTRA_ERR_CODE);
				resp.errCode = answered ? intent.getIntExtra(EXTRA_ERR_CODE, -1) : -1;
				resp.errStr = answered ? intent.getStringExtra(EXTRA_ERR_STR) : "未支付";
				handler.onResp(resp);
				return true;
			}
		};
	}
}
