/*
 * Opens the balance screen as a logged-in stub user. Checks its number, balance and valid-until
 * date, the error shown when the server is unreachable, the ad list's refresh ending, and the
 * call-records list before and after one callback call.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class BalanceTest extends AppTestCase {
	@Before
	public void logIn() {
		loggedIn("13800138000", "123456");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNumberBalanceAndValidity() {
		View balance = start(ActivityQueryBalance.class).getWindow().getDecorView();
		assertEquals("13800138000", text(balance, R.id.tv_number));
		// The balance field shows the querying text until the reply arrives, so the wait ends on
		// any other text.
		waitFor(() -> !text(balance, R.id.tv_balance).equals("正在查询..."));
		assertEquals("20.00", text(balance, R.id.tv_balance));
		// The expected date is 30 days from now in yyyy-MM-dd; 86400000 ms is one day, and the
		// long suffix keeps 30 × 86400000 = 2592000000 from overflowing int.
		String valid = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		assertEquals(valid, text(balance, R.id.tv_validate));
	}

	@Test
	public void failedRequestShowsNetworkError() {
		// Nothing normally listens on port 1, so the connection fails.
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY, "http://127.0.0.1:1");
		View balance = start(ActivityQueryBalance.class).getWindow().getDecorView();
		waitFor(() -> text(balance, R.id.tv_balance).equals("网络错误"));
		assertEquals("", text(balance, R.id.tv_validate));
	}

	@Test
	public void adListRefreshEndsWhenNoAdComes() {
		// With PREF_AD_TYPE at "1" and no member period stored, AdTools.canShowAd is true, so the
		// screen tries to load ads.
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_AD_TYPE, "1");
		ActivityQueryBalance balance = start(ActivityQueryBalance.class);
		MySmartRefreshLayout refresh = (MySmartRefreshLayout) balance.findViewById(R.id.refreshLayout);
		waitFor(() -> !refresh.isRefreshing());
		// The refresh stops even though no ad arrived, leaving the list empty.
		assertEquals(0, ((ViewGroup) balance.findViewById(R.id.recyclerView)).getChildCount());
	}

	@Test
	public void callRecordsOfTheCallsPlaced() {
		ActivityQueryBalance balance = start(ActivityQueryBalance.class);
		balance.findViewById(R.id.layout_call_list).performClick();
		Intent records = nextStarted(balance);
		ActivityCallLogList empty = start(ActivityCallLogList.class, records);
		waitFor(() -> empty.findViewById(R.id.tv_listview_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.xlist).getVisibility());

		// A call placed directly through AbstractCallBack adds the single record that the second
		// list then shows.
		assertEquals(balance.getString(R.string.call_success), AbstractCallBack.getInstance().call("13912345678"));
		ActivityCallLogList list = start(ActivityCallLogList.class, records);
		ListView rows = (ListView) list.findViewById(R.id.xlist);
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.tv_listview_empty).getVisibility());
		// Exactly one data row follows the list's header views.
		assertEquals(rows.getHeaderViewsCount() + 1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("13912345678", text(row, R.id.tv_number));
		// A record with zero duration and zero fee is shown as 0 minutes 00 seconds and 0.00.
		assertEquals("时长：0分00秒", text(row, R.id.tv_duration));
		assertEquals("话费：0.00元", text(row, R.id.tv_fee));
		assertFalse(text(row, R.id.tv_call_time).isEmpty());
	}
}
