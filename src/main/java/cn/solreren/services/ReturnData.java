/*
 * The three fields are set once, and only GsonTools reads them, in toString. So data may be any
 * object that serialiser can handle.
 */
package cn.solreren.services;

/**
 * A JSON result: status, message and data. Its string form is its JSON.
 */
public class ReturnData
{
	private int status;
	private String message;
	private Object data;

	public ReturnData(int status, String message, Object data)
	{
		this.status = status;
		this.message = message;
		this.data = data;
	}

	@Override
	public String toString()
	{
		return GsonTools.toJson(this);
	}
}
