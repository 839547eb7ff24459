/*
 * Reuses the tone dialog's layout and its three-way mapping, passing its own preference key and
 * title to the protected constructor.
 */
package talvimex.sip.ui;

import android.content.Context;

import cn.solreren.hidecall.R;

import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * Chooses whether a keypad press vibrates (DIAL_PRESS_VIBRATE_MODE): "0" follows the system,
 * "1" is on, "2" off.
 */
public class DialogSettingDialVibrate extends DialogSettingDialTone {
	public DialogSettingDialVibrate(Context context) {
		super(context, CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE, R.string.setting_dial_vibrate_title);
	}
}
