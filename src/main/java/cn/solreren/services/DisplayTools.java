/*
 * Scales dp by the screen density and adds 0.5 before the int cast: 10dp at density 1.5 gives 15.
 */
package cn.solreren.services;

import android.content.Context;

/**
 * 显示工具类
 */
public class DisplayTools
{
	/** dp to whole pixels, rounded. */
	public static int dip2px(Context context, float dpValue)
	{
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
