// Stand-in for the WeChat open SDK's payment request: a plain object (the app serializes it with Gson).
package com.tencent.mm.opensdk.modelpay;

/**
 * Unlike the WeChat SDK's PayReq, this one does not extend BaseReq.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
