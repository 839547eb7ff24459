// Stand-in for the XListView library's pull-to-refresh ListView: pull down at the top to refresh,
// scroll to the end to load more (while enabled); a header row shows the text of setRefreshTime.
package com.external.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	private final PullState state = new PullState(this);
	private final TextView header;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		state.refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		state.loadEnabled = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		state.onRefresh = l == null ? null : l::onRefresh;
		state.onLoadMore = l == null ? null : l::onLoadMore;
	}

	public void setRefreshTime(String time) {
		header.setText(time);
	}

	public void stopRefresh() {
		state.refreshing = false;
	}

	public void stopLoadMore() {
		state.loading = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		state.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}
}
