/*
 * Builds the dialer tab and keeps its call log list in step with the app's database: every call
 * placed through startWapWait or start96Call records a row and reloads the list. A key press
 * appends one character and plays its DTMF tone through DialingFeedback, which is resumed and
 * paused with the activity. The balance is fetched on a worker thread at every resume and written
 * to the view through runOnUiThread.
 */
package talvimex.sip.ui;

import android.content.Intent;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solreren.hidecall.R;
import cn.solreren.services.TimeTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.models.MyCallLogInfo;
import talvimex.sip.ui.utils.AddressText;
import talvimex.sip.ui.utils.DialingFeedback;
import talvimex.sip.ui.utils.EraseButton;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * The home's dialer tab: the number field with its keypad, the call, contacts and balance buttons,
 * the balance line and the app's own call log. TabHomeActivity hands it a number in the
 * "data.number" extra. The live instance is published through getInstance for the call and
 * balance choosers.
 */
public class ActivityDialer extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, but only if it still points at this activity, so
	 * an older instance never clears a newer one.
	 */
	private static ActivityDialer instance;

	public static ActivityDialer getInstance() {
		return instance;
	}

	/** The keypad: key ids, the character each appends and its DTMF tone, in the same order. */
	private static final int[] KEY_IDS = { R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3,
			R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9,
			R.id.btn_key_star, R.id.btn_key_pound };
	/**
	 * Index i of KEY_IDS, KEY_CHARS and KEY_TONES describes the same key, so the three must change
	 * together; for example, index 10 is R.id.btn_key_star, '*' and TONE_DTMF_S.
	 */
	private static final String KEY_CHARS = "0123456789*#";
	private static final int[] KEY_TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };

	private AddressText etAddress;
	private TextView tvBalance;
	private ListView lvCallLog;
	/**
	 * This list backs the adapter directly. loadCallLog clears and refills the same list, so the
	 * adapter keeps its reference and only needs notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> callLogList = new ArrayList<Map<String, Object>>();
	private ContactsCallLogAdapter callLogAdapter;
	private DialingFeedback dialFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialer);
		instance = this;
		viewInit();
		dialFeedback = new DialingFeedback(this, false);
		// loadCallLog calls notifyDataSetChanged on callLogAdapter, so it must run after viewInit
		// has created the adapter.
		loadCallLog();
		setNumberFromIntent(getIntent());
	}

	@Override
	protected void viewInit() {
		super.viewInit();
		setMyTitle(getString(R.string.dialer_title));
		// The dialer is a tab of the home, not a screen to swipe away.
		setSwipeBackEnable(false);

		etAddress = (AddressText) findViewById(R.id.et_address);
		((EraseButton) findViewById(R.id.btn_erase)).setAddressWidget(etAddress);
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btn_call).setOnClickListener(this);
		findViewById(R.id.btn_contacts).setOnClickListener(this);
		findViewById(R.id.btn_balance).setOnClickListener(this);
		tvBalance = (TextView) findViewById(R.id.tv_balance);

		lvCallLog = (ListView) findViewById(R.id.lv_call_log);
		// Tapping a log entry only puts its number in the field; the user still has to press call.
		callLogAdapter = new ContactsCallLogAdapter(this, callLogList, new ContactsCallLogAdapter.IItemClick() {
			@Override
			public void onDial(String number) {
				setNumber(number);
			}
		});
		lvCallLog.setAdapter(callLogAdapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent, which arrives here when this
		// instance is reused rather than recreated.
		setIntent(intent);
		setNumberFromIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tones play only while the tab is in the foreground, and the balance is fetched again on
		// every resume, including the first one after onCreate.
		dialFeedback.resume();
		loadBalance();
	}

	@Override
	protected void onPause() {
		dialFeedback.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void setNumberFromIntent(Intent intent) {
		String number = intent == null ? null : intent.getStringExtra("data.number");
		if (!StringTools.isNull(number)) {
			setNumber(number);
		}
	}

	private void setNumber(String number) {
		etAddress.setText(number);
		etAddress.setSelection(etAddress.length());
	}

	@Override
	public void onClick(View v) {
		int key = -1;
		// The loop has no break, so it scans all twelve ids. key stays -1 for the call, contacts
		// and balance buttons.
		for (int i = 0; i < KEY_IDS.length; i++) {
			if (v.getId() == KEY_IDS[i]) {
				key = i;
			}
		}
		if (key >= 0) {
			dialFeedback.giveFeedback(KEY_TONES[key]);
			// substring(key, key + 1) picks the one character; for example, key 11 appends '#'
			// after the pound tone.
			etAddress.append(KEY_CHARS.substring(key, key + 1));
			etAddress.setSelection(etAddress.length());
			return;
		}
		switch (v.getId()) {
		case R.id.btn_call:
			dial();
			break;
		case R.id.btn_contacts:
			startActivity(new Intent(this, ActivityPhoneBook.class));
			break;
		case R.id.btn_balance:
			new DialogBalanceChooser(this).show();
			break;
		}
	}

	/**
	 * The dial mode decides the way: callback, the 96 dial, or (the default) the chooser.
	 */
	private void dial() {
		// An empty field stops here, before the mode is read and before anything is written to the
		// call log.
		if (StringTools.isNull(getNumber())) {
			Toast.makeText(this, R.string.dialer_number_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String mode = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY);
		// Any other value, including no stored mode at all, falls through to DialogCallChooser.
		if (CallBackPreferencesWrapper.DIAL_CALLBACK.equals(mode)) {
			startWapWait();
		} else if (CallBackPreferencesWrapper.DIAL_96.equals(mode)) {
			start96Call();
		} else {
			new DialogCallChooser(this).show();
		}
	}

	private String getNumber() {
		return etAddress.getText().toString();
	}

	/**
	 * Asks the callback server to connect the call, with a waiting dialog meanwhile, then shows its
	 * answer.
	 */
	public void startWapWait() {
		final String number = getNumber();
		// The call is logged and the list reloaded before the server is asked, so a failed
		// callback still leaves a row.
		recordCall(number);
		final TalvimexDialog waitDialog = new TalvimexDialog(this, null, getString(R.string.title_warning),
				getString(R.string.dialer_calling), false, true);
		waitDialog.show();
		new Thread("callback") {
			@Override
			public void run() {
				final String result = AbstractCallBack.getInstance().call(number);
				runOnUiThread(new Runnable() {
					public void run() {
						waitDialog.dismiss();
						// The waiting dialog is always dismissed. The result dialog is not shown
						// if the activity is finishing, because its window would be going away.
						if (!isFinishing()) {
							new TalvimexDialog(ActivityDialer.this, null, getString(R.string.title_warning), result,
									true, false, false).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Dials the number through the phone as MyConfig.get96Number gives it (its prefix is empty).
	 */
	public void start96Call() {
		String number = getNumber();
		recordCall(number);
		// Only the converted number goes to the system dialer; the log row keeps the number as
		// typed.
		DialogCallChooser.SystemCall(this, MyConfig.get96Number(number));
	}

	private void recordCall(String number) {
		MyCallLogInfo info = new MyCallLogInfo(this);
		info.setNumber(number);
		// The INTEGRATE_WITH_CALLLOGS setting is read again at every call, so a change to it
		// applies from the next call on.
		info.insertCallLog(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
				CallBackPreferencesWrapper.INTEGRATE_WITH_CALLLOGS));
		loadCallLog();
	}

	private void loadCallLog() {
		callLogList.clear();
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		Cursor cursor = dbAdapter.getAllCallLog();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Each row becomes a map that ContactsCallLogAdapter receives. type is turned into an
			// icon resource id instead of being kept as a number.
			map.put("item_type", typeIcon(cursor.getInt(cursor.getColumnIndex("type"))));
			map.put("item_name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("item_number", cursor.getString(cursor.getColumnIndex("number")));
			map.put("item_duration", DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndex("duration"))));
			map.put("item_date", TimeTools.getDateTimeString(cursor.getLong(cursor.getColumnIndex("date"))));
			callLogList.add(map);
		}
		cursor.close();
		dbAdapter.close();
		callLogAdapter.notifyDataSetChanged();
	}

	/**
	 * Only incoming and missed calls get their own icons; outgoing calls and every other type use
	 * the outgoing icon.
	 */
	private static int typeIcon(int type) {
		switch (type) {
		case CallLog.Calls.INCOMING_TYPE:
			return R.drawable.call_type_incoming;
		case CallLog.Calls.MISSED_TYPE:
			return R.drawable.call_type_missed;
		default:
			return R.drawable.call_type_outgoing;
		}
	}

	/**
	 * Shows the user's balance and valid period, or the reason the query failed.
	 */
	private void loadBalance() {
		// The user name is read on the UI thread before the worker starts, so the query uses the
		// user current at resume time.
		final String username = CallBackPreferencesWrapper.getInstance().getUsername();
		new Thread("balance") {
			@Override
			public void run() {
				final String balance = AbstractCallBack.getInstance().getBalance(username);
				runOnUiThread(new Runnable() {
					public void run() {
						// A balance comes as "<balance>|<valid period>".
						String[] parts = balance.split("\\|");
						// Exactly two parts fill the formatted balance line with the amount and
						// the valid period. Anything else, such as a server message without a bar,
						// is shown verbatim.
						if (parts.length == 2) {
							tvBalance.setText(getString(R.string.dialer_balance, parts[0], parts[1]));
						} else {
							tvBalance.setText(balance);
						}
					}
				});
			}
		}.start();
	}
}
