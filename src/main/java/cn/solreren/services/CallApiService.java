/*
 * Wraps each server endpoint as one method that builds its address through ApiConfig.getUrl and
 * hands it to get. Requests share no state and are not ordered, so two calls may answer in either
 * order. Only the String form of apiResponse is ever called, so callers can leave the ReturnData
 * form empty. Callbacks that touch views must switch to the UI thread themselves. A null argument
 * drops its query pair instead of sending an empty value.
 */
package cn.solreren.services;

import talvimex.sip.utils.INativeInterface;

/**
 * The app's server requests. Each runs on a new thread and hands the body, or null when the
 * request fails, to callback.apiResponse(url, String) on that thread.
 */
public class CallApiService
{
	/** "0|<call key>", or -1 wrong password, -2 no such user, -3 bad parameters. */
	public void login2(String number, String pwd, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.LOGIN, "number", number, "pwd", pwd), callback);
	}

	/**
	 * smsCode travels as the code parameter, and a null agent is left out of the query.
	 */
	public void register(String number, String pwd, String agent, String smsCode, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.REGISTER, "number", number, "pwd", pwd, "agent", agent, "code", smsCode), callback);
	}

	public void getCode(String number, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.GET_CODE, "number", number), callback);
	}

	/**
	 * The parameters are named user, old and new, not number and pwd as in login2.
	 */
	public void changePwd(String user, String oldPwd, String newPwd, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.CHANGE_PWD, "user", user, "old", oldPwd, "new", newPwd), callback);
	}

	/** "0" code sent, or -1 bad parameters, -2 no such user, -4 too fast. */
	public void getFindPwdCode(String mobile, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.FIND_PWD_CODE, "mobile", mobile), callback);
	}

	/** "0", or -1 wrong code, -2 no such user, -3 bad parameters. */
	public void findPwd(String mobile, String smsCode, String newPwd, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.FIND_PWD, "mobile", mobile, "code", smsCode, "pwd", newPwd), callback);
	}

	/**
	 * Like unregister, this sends the number under the name mobile, not number.
	 */
	public void getUnregisterCode(String mobile, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.UNREGISTER_CODE, "mobile", mobile), callback);
	}

	public void unregister(String mobile, String smsCode, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.UNREGISTER, "mobile", mobile, "code", smsCode), callback);
	}

	/** "<balance>,<yyyy-MM-dd>": the balance and the end of the valid period. */
	public void getMoney(String user, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.MONEY, "user", user), callback);
	}

	/** As getMoney; valid "y" adds the end of the valid period. */
	public void getBalance(String number, String valid, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.BALANCE, "number", number, "valid", valid), callback);
	}

	/** A JSON array of the user's call records. */
	public void getCallList(String user, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.CALL_LIST, "user", user), callback);
	}

	/**
	 * With no pairs, getUrl returns just the main address plus the path.
	 */
	public void getAdSetting(HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.AD_SETTING), callback);
	}

	public void getRechargeList(HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.RECHARGE_LIST), callback);
	}

	/** price in fen, or null to leave it to the package. */
	public void genOrder(String phone, String type, Integer price, String itemId, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.GEN_ORDER, "phone", phone, "type", type, "price", price == null ? null : price.toString(), "itemId", itemId), callback);
	}

	/**
	 * The order number goes as orderNo here and in getWxOrderInfo, whereas the shop variants below
	 * send orderId.
	 */
	public void getAlipayOrderInfo(String orderNo, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.ALIPAY_ORDER_INFO, "orderNo", orderNo), callback);
	}

	public void getWxOrderInfo(String orderNo, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.WX_ORDER_INFO, "orderNo", orderNo), callback);
	}

	/** The Alipay order string itself. */
	public void getShopAlipayOrderInfo(String orderId, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.SHOP_ALIPAY_ORDER_INFO, "orderId", orderId), callback);
	}

	public void getShopWxOrderInfo(String orderId, HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.SHOP_WX_ORDER_INFO, "orderId", orderId), callback);
	}

	/** Text holding <current_version>, <download_url> and <version_description>. */
	public void getUpdate(HttpThirdApiResponseCallback callback)
	{
		get(ApiConfig.getUrl(ApiConfig.UPDATE), callback);
	}

	/**
	 * It is public, so any full address can be fetched with the same threading; the body is
	 * decoded as UTF-8.
	 */
	public void get(final String url, final HttpThirdApiResponseCallback callback)
	{
		// A new thread is made for each call and is never joined or cancelled. It is a daemon only
		// if the calling thread is one.
		new Thread("CallApiService")
		{
			@Override
			public void run()
			{
				// The callback runs here on the worker thread after doGet returns, so it must not
				// touch views directly.
				callback.apiResponse(url, INativeInterface.doGet(url, "UTF-8"));
			}
		}.start();
	}
}
