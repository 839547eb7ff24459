/*
 * A read-only view of one server call record. Without setters or a constructor, each field keeps
 * its default (null or zero) until filled by reflection.
 */
package cn.solreren.hidecall.models;

/**
 * One call record kept by the server: the number called, when (ms), how long (seconds) and the
 * charge (yuan).
 */
public class CallLogItem
{
	private String number;
	private long callTime;
	private int duration;
	private double fee;

	public String getNumber()
	{
		return number;
	}

	public long getCallTime()
	{
		return callTime;
	}

	public int getDuration()
	{
		return duration;
	}

	public double getFee()
	{
		return fee;
	}
}
