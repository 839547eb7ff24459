/*
 * The shared base for the app's screens. Subclasses call viewInit after setContentView to find the
 * title bar; showBackButton, hideBackButton and setMyTitle then act on those views and do nothing
 * when the layout lacks them. dispatchTouchEvent sees every touch before the views do, so it can
 * spot the edge swipe that finishes the screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import java.util.Arrays;

/**
 * Base of the app's screens: the title bar (back button and title) and swipe-back, where a swipe
 * from the left edge to the right closes the screen.
 */
public class MyBaseActivity extends Activity {
	private View btnNavLeft;
	private TextView tvTitle;
	private boolean swipeBackEnable = true;
	/**
	 * -1 means no swipe is in progress; otherwise this holds the x where an edge touch went down.
	 */
	private float swipeStartX = -1;

	/**
	 * Finds the title bar, and wires the home's tab row where the layout holds it, with this
	 * screen's tab marked; call it after setContentView.
	 */
	protected void viewInit() {
		btnNavLeft = findViewById(R.id.btn_nav_left);
		tvTitle = (TextView) findViewById(R.id.sys_title_txt);
		if (findViewById(R.id.tab_dialer) != null) {
			// A screen not listed in TAB_SCREENS gets index -1, so no tab is marked.
			TabHomeActivity.initTabs(this, Arrays.asList(TabHomeActivity.TAB_SCREENS).indexOf(getClass()));
		}
	}

	public void showBackButton() {
		if (btnNavLeft != null) {
			btnNavLeft.setVisibility(View.VISIBLE);
			btnNavLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void hideBackButton() {
		if (btnNavLeft != null) {
			btnNavLeft.setVisibility(View.GONE);
		}
	}

	public void setMyTitle(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable) {
			float density = getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts within 20dp of the left edge can swipe back.
				swipeStartX = ev.getX() < 20 * density ? ev.getX() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// A swipe counts when the finger lifts more than 100dp to the right of where it
				// went down. For example, at density 2 a touch down at 30px must lift past 230px.
				// The event is then consumed.
				if (swipeStartX >= 0 && ev.getX() - swipeStartX > 100 * density) {
					swipeStartX = -1;
					finish();
					return true;
				}
				// Reset on every lift so the next gesture starts fresh.
				swipeStartX = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
