/*
 * Exposes a server item through getters only. With no setters or constructor, its fields stay null
 * and 0 unless something fills them by reflection.
 */
package cn.solreren.hidecall.models;

/**
 * One news or content item of the server. The id is a String, since it travels in the "data.id"
 * string extra; createTime is in milliseconds.
 */
public class AdItem
{
	private String id;
	private String title;
	private String text;
	private long createTime;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}

	public long getCreateTime()
	{
		return createTime;
	}
}
