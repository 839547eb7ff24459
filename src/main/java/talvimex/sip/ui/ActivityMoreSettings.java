/*
 * Settings screen that sends each tapped row to another activity, a dialog, the update service or
 * a sign-out. viewInit wires every row to onClick. onResume refreshes the shown username and
 * requests the news feed, whose item title becomes a tappable headline. A static instance is set
 * in onCreate and cleared in onDestroy, so other code can reach the live screen and its update
 * dialog. Sign-out, and unregister without a stored call key, open login through TabHomeActivity's
 * instance with request code 101.
 */
package talvimex.sip.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.AdItem;
import cn.solreren.services.ApiConfig;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityMoreSettings extends MyBaseActivity implements
		View.OnClickListener {
	private TextView tvUserId;
	private CallApiService mCallApiService = new CallApiService();
	private TextView tvNews;

	/**
	 * Static handle to the live screen: assigned at the end of onCreate and set back to null in
	 * onDestroy, so it is null whenever no settings screen exists.
	 */
	private static ActivityMoreSettings instance;

	public static ActivityMoreSettings getInstance() {
		return instance;
	}

	/**
	 * Holds the latest update-check dialog; each tap of the update row builds a new one and
	 * overwrites this reference.
	 */
	public TalvimexDialog dialog;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_settings);
		viewInit();
		// Assigned only after the layout and views exist, so getInstance never hands out a screen
		// whose views are still unbound.
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The username and news are reloaded on every resume, not only in onCreate, so coming back
		// from login or another screen shows current values.
		tvUserId.setText(CallBackPreferencesWrapper.getInstance()
				.getUsername());
		initData();
	}

	protected void viewInit() {
		super.viewInit();
		setSwipeBackEnable(false);
		this.tvUserId = (TextView) findViewById(R.id.tv_user_id);
		this.tvNews = (TextView) findViewById(R.id.tv_news);
		findViewById(R.id.iv_news).setOnClickListener(this);

		findViewById(R.id.layout_query_balance).setOnClickListener(this);

		findViewById(R.id.layout_change_pwd).setOnClickListener(this);

		findViewById(R.id.layout_tone).setOnClickListener(this);

		findViewById(R.id.layout_dial_setting).setOnClickListener(this);

		findViewById(R.id.layout_setting_province).setOnClickListener(this);

		findViewById(R.id.layout_setting_tc).setOnClickListener(this);

		findViewById(R.id.layout_update).setOnClickListener(this);

		findViewById(R.id.layout_logout).setOnClickListener(this);

		findViewById(R.id.layout_exit).setOnClickListener(this);

		findViewById(R.id.layout_about).setOnClickListener(this);

		findViewById(R.id.layout_help).setOnClickListener(this);

		findViewById(R.id.layout_provicy).setOnClickListener(this);
		findViewById(R.id.layout_unregister).setOnClickListener(this);
	}

	/**
	 * Fetches the news URL and shows the item's title in tvNews. Only the String overload of the
	 * callback does work; the ReturnData overload is empty. tvNews is left unchanged unless the
	 * body has status 1 and a datas object that maps to an AdItem.
	 */
	private void initData() {
		mCallApiService.get(ApiConfig.getNewsUrl(),
				new HttpThirdApiResponseCallback() {
					@Override
					public void apiResponse(String apiUrl, ReturnData returnData) {

					}

					@Override
					public void apiResponse(String apiUrl, final String result) {
						// The response is parsed and applied inside runOnUiThread because tvNews
						// and its listener may only be touched on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JsonObject obj = GsonTools
										.fromJson(result, JsonObject.class);
								Integer status = GsonTools
										.parseJsonNodeAsInt(obj, "status");
								String msg = GsonTools.parseJsonNodeAsString(
										obj, "msg");
								if (status != null) {
									if (status.equals(1)) {
										JsonObject datasObject = GsonTools
												.parseJsonNodeAsObject(obj,
														"datas");
										AdItem adItem = GsonTools
												.fromJson(
														GsonTools
																.toJson(datasObject),
														AdItem.class);
										if (adItem != null) {
											String title = adItem.getTitle();
											// An empty title is swapped for a placeholder text, so
											// the headline is still shown and stays tappable.
											if (StringTools.isNull(title)) {
												title = "暂无消息";
											}
											if (!StringTools.isNull(title)) {
												tvNews.setText(title);
												// The listener captures this adItem; tapping the
												// headline opens ActivitySystemNews with the item's
												// id under "data.id".
												tvNews.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(ActivityMoreSettings.this, ActivitySystemNews.class);
														intent.putExtra("data.id", adItem.getId());
														startActivity(intent);
														
													}
												});
											}
										}
									}
								}
							}
						});
					}
				});
	}

	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids not listed below do nothing.
		switch (v.getId()) {
		case R.id.iv_news:
			ActivityWebView.startWebActivity(this, "消息中心",
					ApiConfig.getNewsUrl());
			break;
		case R.id.layout_query_balance:
			startActivity(new Intent(this, ActivityQueryBalance.class));
			break;
		case R.id.layout_tone:
			startActivity(new Intent(this, ActivitySetTone.class));
			break;
		case R.id.layout_change_pwd:
			startActivity(new Intent(this, ActivityChangePwd.class));
			break;
		case R.id.layout_dial_setting:
			new DialogSettingDial(this).show();
			break;
		case R.id.layout_about:
			// About, help and privacy all pass a fixed id as a String extra under "data.id";
			// ActivityNews reads that key with getStringExtra and requests the content for it.
			Intent imt = new Intent(this, ActivityNews.class);
			imt.putExtra("data.id", "47");
			startActivity(imt);
			break;
		case R.id.layout_help:
			Intent help = new Intent(this, ActivityNews.class);
			help.putExtra("data.id", "49");
			startActivity(help);
			break;
		case R.id.layout_provicy:
			Intent pro = new Intent(this, ActivityProvicy.class);
			pro.putExtra("data.id", "52");
			startActivity(pro);
			break;
		case R.id.layout_setting_province:
			new DialogSettingProvince(this).show();
			break;
		case R.id.layout_setting_tc:
			new DialogSettingTC(this).show();
			break;
		case R.id.layout_unregister:
			// Unregistering needs a stored call key. When it is empty, the login screen is started
			// from the home tab's instance with code 101, so the result goes to TabHomeActivity
			// rather than this screen.
			if (StringTools.isNull(CallBackPreferencesWrapper.getInstance()
					.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_KEY))) {
				Toast.makeText(ActivityMoreSettings.this, "请先登录后再操作！",
						Toast.LENGTH_SHORT).show();
				TabHomeActivity.getInstance().startActivityForResult(
						new Intent(TabHomeActivity.getInstance(),
								ActivityLogin.class), 101);
			} else {
				startActivity(new Intent(this, ActivityUnregister.class));
			}
			break;
		case R.id.layout_update:
			// The update service is started first, then the dialog is shown and kept in the dialog
			// field.
			Intent itUpdate = new Intent(this, UpdateService.class);
			startService(itUpdate);
			dialog = new TalvimexDialog(this,
					null,
					this.getString(R.string.title_warning),
					this.getString(R.string.text_checking_update), false, true);
			dialog.show();
			break;
		// Exit and logout share one path: analytics sign-off, login flag set to false and password
		// cleared. The username is kept, so onResume can still show it.
		case R.id.layout_exit:
		case R.id.layout_logout:
			MobclickAgent.onProfileSignOff();
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, false);
			CallBackPreferencesWrapper.getInstance().setPassword("");
			Intent it = new Intent(TabHomeActivity.getInstance(),
					ActivityLogin.class);
			TabHomeActivity.getInstance().startActivityForResult(it, 101);
			break;
		}

	}

	protected void onDestroy() {
		// Cleared before super.onDestroy so getInstance stops returning a destroyed screen.
		instance = null;
		super.onDestroy();
	}
}
