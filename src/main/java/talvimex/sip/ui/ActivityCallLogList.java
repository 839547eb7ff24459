/*
 * Shows the user's call bill list, fetched from the server, in a pull-to-refresh XListView.
 * onCreate builds the views and the adapter over mCallLogItemList, then calls onRefresh. onRefresh
 * updates the refresh label and clears the list before calling onLoadMore. onLoadMore requests the
 * whole list for the stored username. On the UI thread it refills the list, ends both spinners and
 * switches between the list and the empty view. Changes to the list reach the screen only through
 * notifyDataSetChanged.
 */
package talvimex.sip.ui;

import android.os.Bundle;
import android.view.View;

import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.CallLogItem;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.LogTools;
import cn.solreren.services.ReturnData;
import cn.solreren.services.TimeTools;

import com.external.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivityCallLogList extends MyBaseActivity implements XListView.IXListViewListener {

	private XListView mXList;
	private int mStart = 0;
	private int mSize = 10;
	private List<CallLogItem> mCallLogItemList = new ArrayList<CallLogItem>();
	private CallApiService mCallApiService = new CallApiService();
	private CallLogListAdapter mCallLogListAdapter = null;
	/**
	 * lastRefreshTime stays null until the first reply arrives; onRefresh checks for null to show
	 * a no-update label instead of a time.
	 */
	private Long lastRefreshTime = null;
	private View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_log_list);
		viewInit();
		initData();
		onRefresh();
	}

	@Override
	protected void viewInit() {
		super.viewInit();
		showBackButton();
		setMyTitle("话费账单");
		
		mXList = (XListView) findViewById(R.id.xlist);
		mXList.setPullRefreshEnable(true);
		mXList.setXListViewListener(this);
		mEmptyView = findViewById(R.id.tv_listview_empty);
	}

	private void initData() {
		mCallLogListAdapter = new CallLogListAdapter(this, mCallLogItemList, new CallLogListAdapter.IOnItemClick() {

			@Override
			public void onItemClicked(final CallLogItem callLogItem) {
			}
		});
		mXList.setAdapter(mCallLogListAdapter);
	}

	@Override
	public void onRefresh() {
		if (lastRefreshTime == null) {
			mXList.setRefreshTime("无更新");
		} else {
			mXList.setRefreshTime(TimeTools.generateTimeStr(lastRefreshTime));
		}
		mStart = 0;
		// Clearing before the fetch empties the list at once; each reply then replaces it.
		synchronized (mCallLogItemList) {
			mCallLogItemList.clear();
		}
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		mCallApiService.getCallList(CallBackPreferencesWrapper.getInstance().getUsername(), new HttpThirdApiResponseCallback() {
			@Override
			public void apiResponse(String apiUrl, final String result) {
				// The time is stamped when a reply arrives, so the next pull shows when the
				// previous reply came back, not when the new request was sent.
				lastRefreshTime = System.currentTimeMillis();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<CallLogItem> list = GsonTools.fromJson(result, new TypeToken<List<CallLogItem>>() {
						}.getType());
						// Each reply holds the whole list, so it replaces what an earlier reply
						// added while this one was in flight. A null list adds nothing, and the
						// empty view then shows.
						mCallLogItemList.clear();
						if (list != null) {
							for (CallLogItem item : list) {
								mCallLogItemList.add(item);
							}
						}
						mCallLogListAdapter.notifyDataSetChanged();
						mXList.stopRefresh();
						mXList.stopLoadMore();
						// Pull-to-load is switched off after every reply, because each reply
						// already holds the full list.
						mXList.setPullLoadEnable(false);
						// The two visibility tests are exact complements, so exactly one of the
						// list and the empty view is shown at a time.
						mXList.setVisibility(mCallLogItemList != null && mCallLogItemList.size() > 0 ? View.VISIBLE : View.GONE);
						mEmptyView.setVisibility(mCallLogItemList == null || mCallLogItemList.size() == 0 ? View.VISIBLE : View.GONE);
						// The list is serialized back to JSON only to build this log line.
						String str = GsonTools.toJson(mCallLogItemList);
						LogTools.info(ActivityCallLogList.class, "mCallLogItemList:" + str);
					}
				});
			}

			@Override
			public void apiResponse(String apiUrl, ReturnData returnData) {
			}
		});
	}
}
