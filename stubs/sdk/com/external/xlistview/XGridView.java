// Stand-in for the XListView library's pull-to-refresh GridView: pull down at the top to refresh,
// scroll to the end to load more (while enabled); the text of setRefreshTime is drawn centred in a
// strip added above the grid's items (top padding).
package com.external.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.GridView;

public class XGridView extends GridView {
	private final PullState state = new PullState(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String refreshTime;
	private int strip;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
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
		refreshTime = time;
		if (strip == 0) {
			strip = (int) (32 * getResources().getDisplayMetrics().density);
			setPadding(getPaddingLeft(), getPaddingTop() + strip, getPaddingRight(), getPaddingBottom());
		}
		invalidate();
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

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshTime != null) {
			float baseline = getPaddingTop() - strip / 2f - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(refreshTime, getWidth() / 2f, baseline, paint);
		}
	}
}
