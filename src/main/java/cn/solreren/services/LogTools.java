/*
 * Prints log lines to standard output, each prefixed with the current time as formatted by
 * TimeTools.getDateTimeString and followed by the message and a "。".
 */
package cn.solreren.services;

/**
 * 日志工具类
 */
public class LogTools
{
	public static void debug(Class<?> clazz,String msg)
	{
		long time = System.currentTimeMillis();
		System.out.println(String.format("%s 信息：%s。", TimeTools.getDateTimeString(time), msg));
	}

	public static void info(Class<?> clazz,String msg)
	{
		long time = System.currentTimeMillis();
		System.out.println(String.format("%s 信息：%s。", TimeTools.getDateTimeString(time),msg));
	}

	public static void error(Class<?> clazz,String msg)
	{
		long time = System.currentTimeMillis();
		System.out.println(String.format("%s 信息：%s。", TimeTools.getDateTimeString(time),msg));
	}
}
