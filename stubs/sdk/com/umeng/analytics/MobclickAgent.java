// Stand-in for the Umeng analytics SDK: sends nothing, logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onProfileSignIn(String userId) {
		Log.i(TAG, "onProfileSignIn: " + userId);
	}

	public static void onProfileSignOff() {
		Log.i(TAG, "onProfileSignOff");
	}

	public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
		Log.i(TAG, "onEventObject: " + eventId + " " + map);
	}
}
