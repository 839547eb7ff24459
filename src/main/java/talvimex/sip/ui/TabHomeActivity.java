package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import com.umeng.analytics.MobclickAgent;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * The home: a row of three tabs, dialer (shown first), recharge and more. Activities cannot be
 * embedded here, so selecting a tab starts its activity and brings it to the front. The screens
 * open login through this activity with request 101.
 */
public class TabHomeActivity extends Activity implements View.OnClickListener {

	private static TabHomeActivity instance;

	public static TabHomeActivity getInstance() {
		return instance;
	}

	private TextView[] tabs;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_home);
		instance = this;
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_dialer), (TextView) findViewById(R.id.tab_recharges),
				(TextView) findViewById(R.id.tab_more) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}

		// 版本更新检查的结果（更多页面发起），在主页存在期间都接收
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ConstValues.ACTION_UPDATE)) {
					try {
						UpdateInfo updateInfo = (UpdateInfo) intent.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
						boolean showResultDialog = intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
						// The dialogs go on the More screen when it exists, since it is the one showing.
						Context top = TabHomeActivity.this;
						if (ActivityMoreSettings.getInstance() != null) {
							top = ActivityMoreSettings.getInstance();
							if (ActivityMoreSettings.getInstance().dialog != null) {
								ActivityMoreSettings.getInstance().dialog.dismiss();
							}
						}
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, f);
		}

		selectTab(0);
		if (!CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_launch_suceeded_once_key")) {
			startActivityForResult(new Intent(this, ActivityLogin.class), 101);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		startActivity(tabIntent(index));
	}

	/**
	 * Marks the tab; the intent brings its screen to the front.
	 */
	private Intent tabIntent(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			tabs[i].setTextColor(i == index ? 0xFF1E88E5 : 0xFF888888);
		}
		Class<?> screen = index == 0 ? ActivityDialer.class : index == 1 ? ActivityRecharges.class
				: ActivityMoreSettings.class;
		Intent it = new Intent(this, screen);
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
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_launch_suceeded_once_key", false);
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
