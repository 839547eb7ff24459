/*
 * The home screen, reachable through a static instance, drives navigation between the tab screens.
 * initTabs wires every layout's tab row to call selectTab on the home, which marks the tab and
 * starts the screen with REORDER_TO_FRONT. While the home lives, it also receives update-check
 * broadcasts and shows their result on the front-most screen. onCreate registers that receiver
 * before starting UpdateService, so the start-up check's result is not missed, and then opens the
 * first screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import com.umeng.analytics.MobclickAgent;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * The home: a row of three tabs, dialer (shown first), recharge and more. Activities cannot be
 * embedded here, so selecting a tab starts its activity and brings it to the front; each tab's
 * screen holds the same row. The screens open login through this activity with request 101.
 */
public class TabHomeActivity extends Activity {

	/** The tab row's views and, in the same order, the screen each tab selects. */
	static final int[] TAB_IDS = { R.id.tab_dialer, R.id.tab_recharges, R.id.tab_more };
	/**
	 * Index i of TAB_IDS and of TAB_SCREENS must name the same tab; MyBaseActivity looks up a
	 * screen's index here.
	 */
	static final Class<?>[] TAB_SCREENS = { ActivityDialer.class, ActivityRecharges.class,
			ActivityMoreSettings.class };

	/**
	 * Set in onCreate, and cleared in onDestroy only when it still points to this object. Tab
	 * clicks and setNumberToDial go through it, so they need a live home.
	 */
	private static TabHomeActivity instance;

	public static TabHomeActivity getInstance() {
		return instance;
	}

	private BroadcastReceiver receiver;
	/** The login opened with request 101 is in front: it shows the update check's result. */
	private boolean loginOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_home);
		instance = this;
		initTabs(this, 0);

		// 版本更新检查的结果（启动时和更多页面发起），在主页存在期间都接收
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// While login is in front, update results are dropped instead of being shown over
				// it.
				if (intent.getAction().equals(ConstValues.ACTION_UPDATE) && !loginOpened) {
					try {
						UpdateInfo updateInfo = (UpdateInfo) intent.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
						// The extra defaults to true, so a sender that leaves it out gets the
						// no-update dialog.
						boolean showResultDialog = intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
						// The dialogs go on the More screen when it exists, since it is the one showing,
						// else on the dialer, in front as the app opens.
						Context top = ActivityDialer.getInstance() != null ? ActivityDialer.getInstance()
								: TabHomeActivity.this;
						// An open dialog on the More screen is dismissed before the new one
						// appears.
						if (ActivityMoreSettings.getInstance() != null) {
							top = ActivityMoreSettings.getInstance();
							if (ActivityMoreSettings.getInstance().dialog != null) {
								ActivityMoreSettings.getInstance().dialog.dismiss();
							}
						}
						// A null update info means there is no update: the warning is shown only
						// when requested, and nothing else happens.
						if (updateInfo == null) {
							if (showResultDialog) {
								new TalvimexDialog(top, null, getString(R.string.title_warning),
										getString(R.string.download_no_update), true, false, false).show();
							}
							return;
						}
						new DownLoadManager(top, updateInfo, showResultDialog).check(updateInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		IntentFilter f = new IntentFilter(ConstValues.ACTION_UPDATE);
		// From API 33 the flag form is used, and not exported means only this app's own broadcasts
		// reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, f);
		}

		// The check as the app opens shows only an offered update.
		startService(new Intent(this, UpdateService.class).putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, false));

		// A tel: Uri handed on by the launcher goes into the dialer.
		Uri data = getIntent().getData();
		// getSchemeSpecificPart is the part after "tel:"; for example, tel:12345 gives 12345,
		// which setNumberToDial then hands to the dialer tab.
		if (data != null && "tel".equals(data.getScheme())) {
			setNumberToDial(data.getSchemeSpecificPart());
		} else {
			selectTab(0);
		}
		if (!CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY)) {
			startActivityForResult(new Intent(this, ActivityLogin.class), 101);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Every request 101, from here or from any caller, sets the flag. The two-argument
		// startActivityForResult used in this class also ends in this overload.
		if (requestCode == 101) {
			loginOpened = true;
		}
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			// Cleared whatever the result code, so update results are shown again once login
			// closes.
			loginOpened = false;
		}
	}

	/**
	 * Wires the tab row that the activity's layout holds: each tab selects its screen through the
	 * home. The tab at index marked is marked.
	 */
	static void initTabs(Activity activity, int marked) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			activity.findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks go to the home rather than to the screen holding the row, so the
					// home's intent flags decide how the screen comes forward.
					instance.selectTab(index);
				}
			});
		}
		markTab(activity, marked);
	}

	private static void markTab(Activity activity, int marked) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			TextView tab = (TextView) activity.findViewById(TAB_IDS[i]);
			tab.setSelected(i == marked);
			tab.setTextColor(i == marked ? 0xFF1E88E5 : 0xFF888888);
		}
	}

	private void selectTab(int index) {
		startActivity(tabIntent(index));
	}

	/**
	 * Marks the tab; the intent brings its screen to the front.
	 */
	private Intent tabIntent(int index) {
		markTab(this, index);
		Intent it = new Intent(this, TAB_SCREENS[index]);
		// REORDER_TO_FRONT brings an existing instance of the screen forward instead of creating
		// another, so a new one is made only the first time.
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return it;
	}

	public void selectRechargesTab() {
		selectTab(1);
	}

	/**
	 * Puts the number into the dialer and brings the dialer tab to the front.
	 */
	public static void setNumberToDial(String number) {
		// Uses the static instance to build and start the intent, which also marks the dialer tab.
		Intent it = instance.tabIntent(0);
		it.putExtra("data.number", number);
		instance.startActivity(it);
	}

	public static void setAddressAndGoToDialer(String number) {
		setNumberToDial(number);
	}

	/**
	 * Logs out as the More screen does: the login flag and the password are cleared and login opens.
	 */
	public void logout() {
		MobclickAgent.onProfileSignOff();
		// The flag is cleared before login opens, so a later start also opens login.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, false);
		CallBackPreferencesWrapper.getInstance().setPassword("");
		startActivityForResult(new Intent(this, ActivityLogin.class), 101);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
