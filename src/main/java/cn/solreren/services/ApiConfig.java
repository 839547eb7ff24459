/*
 * Builds every server address by joining the main address from AbstractCallBack with a fixed path,
 * then appending query pairs. getUrl reads the main address on every call, so a changed server
 * address applies from the next request on. withQuery is the shared encoder: it walks the varargs
 * two at a time, taking each pair as a name and a value.
 */
package cn.solreren.services;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import talvimex.sip.utils.AbstractCallBack;

/**
 * The server's addresses, all under the one server address MyCallBack.getMainUrl gives, and the
 * ADSuyi ad ids.
 */
public class ApiConfig
{
	// ids of the ad positions as the ADSuyi console issues them
	public static final String SPLASH_AD_POS_ID = "splash";
	public static final String NATIVE_AD_POS_ID = "native";
	public static final String NATIVE_AD_SCENE_ID = "balance";
	public static final int NATIVE_AD_COUNT = 1;
	public static final boolean NATIVE_AD_PLAY_WITH_MUTE = true;

	/**
	 * These are paths only; CallApiService passes each one to getUrl together with its query
	 * pairs.
	 */
	public static final String LOGIN = "/api/login";
	public static final String REGISTER = "/api/register";
	public static final String GET_CODE = "/api/getCode";
	public static final String CHANGE_PWD = "/api/changePwd";
	public static final String FIND_PWD_CODE = "/api/findPwdCode";
	public static final String FIND_PWD = "/api/findPwd";
	public static final String UNREGISTER_CODE = "/api/unregisterCode";
	public static final String UNREGISTER = "/api/unregister";
	public static final String MONEY = "/api/money";
	public static final String BALANCE = "/api/balance";
	public static final String CALL_LIST = "/api/callList";
	public static final String AD_SETTING = "/api/adSetting";
	public static final String RECHARGE_LIST = "/api/rechargeList";
	public static final String GEN_ORDER = "/api/genOrder";
	public static final String ALIPAY_ORDER_INFO = "/api/alipayOrderInfo";
	public static final String WX_ORDER_INFO = "/api/wxOrderInfo";
	public static final String SHOP_ALIPAY_ORDER_INFO = "/api/shopAlipayOrderInfo";
	public static final String SHOP_WX_ORDER_INFO = "/api/shopWxOrderInfo";
	public static final String UPDATE = "/api/update";

	public static String getNewsUrl()
	{
		return getUrl("/api/news");
	}

	/**
	 * The id goes through withQuery, so it is URL-encoded. A null id gives the bare content
	 * address.
	 */
	public static String getContentUrl(String id)
	{
		return getUrl("/api/content", "id", id);
	}

	/**
	 * The server address, the path and the pairs as an encoded query; a null value leaves its
	 * pair out. Example: getUrl("/api/login", "number", "139", "pwd", "1") under
	 * http://host gives "http://host/api/login?number=139&pwd=1".
	 */
	public static String getUrl(String path, String... pairs)
	{
		return withQuery(AbstractCallBack.getInstance().getMainUrl() + path, pairs);
	}

	public static String withQuery(String url, String... pairs)
	{
		StringBuilder sb = new StringBuilder(url);
		// The test i + 1 < length drops a trailing name that has no value; for example, three
		// arguments keep only the first pair.
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			if (pairs[i + 1] == null) continue;
			try
			{
				// The first pair added opens with ? unless the url already has one, and every
				// later pair opens with &. Only values are encoded; names go in as given.
				sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(pairs[i]).append("=").append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				// Java guarantees UTF-8 as a standard charset, so this is not expected; it is
				// rethrown unchecked so callers need no catch.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}
}
