/*
 * Carries only a name, so posters and subscribers must spell it identically, since they compare
 * strings.
 */
package cn.solreren.services;

/**
 * An EventBus message that some data changed, named by dataName (e.g. "wx_pay_success").
 */
public class DataChangeEvent
{
	private String dataName;

	public DataChangeEvent(String dataName)
	{
		this.dataName = dataName;
	}

	public String getDataName()
	{
		return dataName;
	}
}
