/*
 * Each helper makes its own SimpleDateFormat, in the device's default time zone, so no formatter
 * is shared between threads.
 */
package cn.solreren.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeTools
{
	/** Example: "2024-05-01 08:30:00". */
	public static String getDateTimeString(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** The start (local time) of a "yyyy-MM-dd" day in milliseconds. */
	public static long getTime(String date) throws ParseException
	{
		// The default parser is lenient, so a day out of range rolls into the next month instead
		// of throwing. Text that does not match the pattern throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
	}

	/** The time of the lists' last refresh, e.g. "05-01 08:30". */
	public static String generateTimeStr(long time)
	{
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
