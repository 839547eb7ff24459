/*
 * Shows the user agreement ("用户协议") screen in the shared news layout, filled from a bundled string
 * resource. onCreate stores the "data.id" extra, inflates the layout, binds the views and then
 * sets the title and text. query fetches content for that id from ApiConfig.getContentUrl through
 * CallApiService. On the UI thread it replaces the title, body and time with the server's AdItem,
 * or shows a failure toast.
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

public class ActivityProtocol extends MyBaseActivity
{
	private TextView tvContent;
	private TextView tvTime;
	private CallApiService mCallApiService = new CallApiService();
	/**
	 * Read from the launching intent's "data.id" extra, so it is null when the extra is absent;
	 * its only use is building the content URL in query.
	 */
	private String adId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.adId = getIntent().getStringExtra("data.id");
		setContentView(R.layout.activity_news);
		// Runs after setContentView so that findViewById finds the views; tvContent must be bound
		// before the setText below.
		viewInit();
		setMyTitle("用户协议");
		this.tvContent.setText(R.string.protocol);
	}
	
	@Override
	protected void viewInit()
	{
		super.viewInit();
		showBackButton();
		this.tvContent = (TextView) findViewById(R.id.tv_content);
		this.tvTime = (TextView) findViewById(R.id.tv_time);
	}

	private void query()
	{
		this.mCallApiService.get(ApiConfig.getContentUrl(adId), new HttpThirdApiResponseCallback() {

			@Override
			public void apiResponse(String apiUrl, final String result)
			{
				// View updates from the response are posted to the UI thread through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						JsonObject mResponseJsonObj = GsonTools.fromJson(result, JsonObject.class);
						Integer resultStatus = GsonTools.parseJsonNodeAsInt(mResponseJsonObj, "status");
						String msg = GsonTools.parseJsonNodeAsString(mResponseJsonObj, "msg");
						// Only status 1 counts as success; a null status or any other value, e.g.
						// 0, falls to the toast, which appends the msg field.
						if(resultStatus != null && resultStatus.equals(1)){
							JsonObject datasJson = GsonTools.parseJsonNodeAsObject(mResponseJsonObj, "datas");
							// The "datas" object is turned back into JSON and parsed again as an
							// AdItem; a null AdItem leaves the views as they were.
							AdItem mAdItem = GsonTools.fromJson(GsonTools.toJson(datasJson), AdItem.class);
							if(mAdItem != null)
							{
								String title = mAdItem.getTitle();
								// The server title replaces the fixed one only when it is
								// non-empty per StringTools.isNull; the body and time are set
								// either way.
								if(!StringTools.isNull(title))
								{
									setMyTitle(title);
								}
								tvContent.setText(mAdItem.getText());
								tvTime.setText(TimeTools.getDateTimeString(mAdItem.getCreateTime()));
							}
						}else{
							Toast.makeText(ActivityProtocol.this, "获取数据失败："+msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			@Override
			public void apiResponse(String apiUrl, ReturnData returnData)
			{
			}
		});
		
	}
}
