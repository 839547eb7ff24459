// Part of the XListView / XGridView stand-ins: their shared pull-to-refresh and load-at-end logic.
// A pull down while the list shows its top calls onRefresh; a scroll that reaches the last item
// calls onLoadMore; each stays in progress (no second call) until stopRefresh / stopLoadMore.
package com.external.xlistview;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

class PullState implements AbsListView.OnScrollListener {
	boolean refreshEnabled = true;
	boolean loadEnabled;
	boolean refreshing;
	boolean loading;
	Runnable onRefresh;
	Runnable onLoadMore;
	private boolean atEnd;
	private float downY = -1;
	private final int touchSlop;

	PullState(AbsListView view) {
		touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		view.setOnScrollListener(this);
	}

	void onTouch(AbsListView view, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && ev.getY() - downY > touchSlop && refreshEnabled && !refreshing
					&& onRefresh != null && isAtTop(view)) {
				refreshing = true;
				downY = -1;
				onRefresh.run();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
	}

	private static boolean isAtTop(AbsListView view) {
		return view.getChildCount() == 0
				|| (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean end = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (end && !atEnd && loadEnabled && !loading && onLoadMore != null) {
			loading = true;
			onLoadMore.run();
		}
		atEnd = end;
	}
}
