/*
 * A read-only view of a recharge package. id and agentId are boxed Integers, so an unset value
 * reads as null, while the money fields read 0.0 when nothing sets them.
 */
package cn.solreren.hidecall.models;

/**
 * One recharge package of the server: money is its face value, realMoney the price paid, in yuan.
 */
public class RechargeItem
{
	private Integer id;
	private Integer agentId;
	private String name;
	private double money;
	private double realMoney;
	private String text;

	public Integer getId()
	{
		return id;
	}

	public Integer getAgentId()
	{
		return agentId;
	}

	public String getName()
	{
		return name;
	}

	public double getMoney()
	{
		return money;
	}

	public double getRealMoney()
	{
		return realMoney;
	}

	public String getText()
	{
		return text;
	}
}
