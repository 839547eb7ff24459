// Stand-in for the WeChat open SDK's factory: acts as WeChat not installed, so registerApp and
// sendReq return false and nothing is sent. Only a test's own call to setInstalledForTest changes that.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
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
		};
	}
}
