/*
 * A FrameLayout holding a single flag: refreshing starts true, and finish sets it false whatever
 * its arguments. isRefreshing reports the flag.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout around the balance screen's ad list. It is refreshing from the start, while the ads
 * load, until finish is called.
 */
public class MySmartRefreshLayout extends FrameLayout {
	private boolean refreshing = true;

	public MySmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ends the refresh, whether it succeeded or not; the list has no more pages to load.
	 */
	public void finish(int refreshType, boolean success, boolean noMoreData) {
		// Nothing in this class sets it back to true.
		refreshing = false;
	}

	public boolean isRefreshing() {
		return refreshing;
	}
}
