/*
 * Defines numeric and string result codes with message tables, and maps a string code to its
 * message text.
 */
package cn.solreren.services;

import java.util.HashMap;

import talvimex.sip.utils.StringTools;

public class ErrorInfo
{
	public static final String SUCCESS_CODE = "0";
	public static final Integer SUCCESS = 0;

	public static final Integer FAIL = -1;
	public static final Integer PARAM_INVALID = -100;
	//base error codes start -200
	public static final Integer NETWORK_ERROR = -200;
	public static final Integer IO_ERROR = -201;
	public static final Integer FILE_NOT_FOUND = -202;

	public static final Integer UNSUPPORT_ENCODE = -401;
	public static final Integer ALGORITHM_EXCEPTION = -403;

	public static final Integer AUTH_FAIL = -501;


	/**
	 * Filled by an instance initializer inside an anonymous HashMap subclass, which is why it
	 * declares its own serialVersionUID; only SUCCESS and PARAM_INVALID have entries.
	 */
	public static final HashMap<Integer, String> ERROR_INFO = new HashMap<Integer, String>() {
		private static final long serialVersionUID = 111L;
		{
			put(SUCCESS, "操作成功");
			put(PARAM_INVALID, "参数错误");
		}
	};

	public static final HashMap<String, String> ERROR_STRING_INFO = new HashMap<String, String>() {
		private static final long serialVersionUID = 112L;
		{
			put(SUCCESS_CODE, "操作成功");
		}
	};

	public static String getErrorInfo(String errorCode)
	{
		String err = ERROR_STRING_INFO.get(errorCode);
		// When the code has no entry, the result is a generic text carrying the code; for example,
		// "-1" gives "错误代码：-1". Only "0" is mapped.
		return StringTools.isNull(err) ? String.format("错误代码：%s", errorCode) : err;
	}
}
