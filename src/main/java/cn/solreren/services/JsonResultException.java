/*
 * Defines an unchecked exception whose message is the text form of a ReturnData built from a
 * status code, a message and a payload, so methods can throw it without declaring it.
 */
package cn.solreren.services;

import talvimex.sip.utils.StringTools;

public class JsonResultException extends RuntimeException
{
	private static final long serialVersionUID = -5864385394978019078L;

	public JsonResultException(ReturnData data)
	{
		super(data.toString());
	}

	public JsonResultException(int resultStatus, String errMsg, Object data)
	{
		super(new ReturnData(resultStatus, errMsg, data).toString());
	}

	public JsonResultException(Exception e, int resultStatus, String errMsg, Object data)
	{
		super(new ReturnData(resultStatus, errMsg + "<" + (StringTools.isNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.getMessage()) + ">", data).toString());
	}
}
