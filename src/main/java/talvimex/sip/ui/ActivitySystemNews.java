/*
 * Loads one announcement by id and shows its title, text and creation time. onCreate reads the id
 * from the launching intent and, if it is missing, shows a toast and finishes without inflating
 * the layout. viewInit must run before query, because the response handler writes into tvContent
 * and tvTime. Parsing of the HTTP reply happens inside runOnUiThread, so the views are only
 * touched on the UI thread.
 */
package talvimex.sip.ui;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.AdItem;
import cn.solreren.services.ApiConfig;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;
import cn.solreren.services.TimeTools;

import com.google.gson.JsonObject;

import talvimex.sip.utils.StringTools;

public class ActivitySystemNews extends MyBaseActivity {
	private CallApiService mCallApiService = new CallApiService(); // 网络加载service
	private String adId; // 公告Id
	private TextView tvContent;
	private TextView tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The announcement id comes from the "data.id" string extra of the launching intent.
		adId = getIntent().getStringExtra("data.id");
		if (StringTools.isNull(adId)) {
			Toast.makeText(this, "id不能为空", Toast.LENGTH_LONG).show();
			finish();
		} else {
			setContentView(R.layout.activity_system_news);
			viewInit();
			query();
		}
	}

	@Override
	protected void viewInit() {
		super.viewInit();
		showBackButton();
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvTime = (TextView) findViewById(R.id.tv_time);
	}

	/**
	 * Builds the content URL from adId and issues a GET; only the String form of the callback does
	 * any work, and the ReturnData form is left empty.
	 */
	private void query() {
		String url = ApiConfig.getContentUrl(adId);
		mCallApiService.get(url, new HttpThirdApiResponseCallback() {
			@Override
			public void apiResponse(String url, final String json) {
				ActivitySystemNews.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsonObject returnData = GsonTools.fromJson(json,
								JsonObject.class);
						Integer status = GsonTools.parseJsonNodeAsInt(
								returnData, "status");
						String msg = GsonTools.parseJsonNodeAsString(
								returnData, "msg");
						// Only a status of exactly 1 counts as success; a missing status (null) or
						// any other value, such as 0, shows the server's msg in a toast.
						if (status != null && status.equals(1)) {
							JsonObject jsonObj = GsonTools
									.parseJsonNodeAsObject(returnData, "datas");
							// The "datas" node is turned back into JSON text and then parsed into
							// an AdItem.
							AdItem item = GsonTools.fromJson(
									GsonTools.toJson(jsonObj), AdItem.class);
							if (item != null) {
								String title = item.getTitle();
								// The screen title is replaced only when the item's title is
								// non-empty; otherwise the existing title stays.
								if (!StringTools.isNull(title)) {
									setMyTitle(title);
								}
								tvContent.setText(item.getText());
								tvTime.setText(TimeTools.getDateTimeString(item
										.getCreateTime()));
							}
						} else {
							Toast.makeText(ActivitySystemNews.this,
									"获取数据失败：" + msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void apiResponse(String url, ReturnData returnData) {

			}
		});
	}
}
