/*
 * Tests the phone book screen against a stubbed contacts provider. Each test logs in, opens the
 * home with its own start-up launches cleared, and seeds four contacts. It then drives the contact
 * list, letter bar, search field and number-choice dialog, and follows the started intents into
 * the dialer to read the number it receives. The helpers build rows straight from the adapter and
 * read text views by id, so no test depends on the list having been laid out.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.solreren.hidecall.R;
import stub.contacts.ContactsStubProvider;
import talvimex.sip.AppTestCase;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.ui.utils.QuickAlphabeticBar;

public class PhoneBookTest extends AppTestCase {
	private TabHomeActivity home;

	@Before
	public void addContacts() {
		// The login state is set before the home starts, so the home starts as it does for a
		// logged-in user.
		loggedIn("13800138000", "123456");
		home = start(TabHomeActivity.class);
		// Without this, nextStarted(home) in the tests would first return the home's own start-up
		// launches instead of the intent the test triggers.
		shadowOf(home).clearNextStartedActivities();
		// By pinyin the names fall under three letters: the Latin name under B, one under L and
		// two under Z. Every row position asserted below rests on that order: B, L, Z, Z.
		for (String[] c : new String[][] { { "张三", "13912345678" }, { "bob", "+8613600000001" },
				{ "李四", "02087654321" }, { "张伟", "13700000002" } }) {
			ContactsWrapper.getInstance().insertContact(home, c[0], c[1]);
		}
	}

	/**
	 * Passing no view to recycle makes the adapter inflate a fresh row, so its tag holds the
	 * ViewHolder of exactly that position.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Gives null when the row has no view with that id, which is how a row without a letter header
	 * shows in the assertions.
	 */
	private static String text(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		return tv == null ? null : tv.getText().toString();
	}

	@Test
	public void listsContactsUnderLettersAndDialsThePicked() {
		ActivityPhoneBook book = start(ActivityPhoneBook.class);
		EditText search = (EditText) book.findViewById(R.id.edit_input_number);
		// The hint counts the seeded contacts, four here.
		assertEquals("搜索4位联系人", search.getHint().toString());
		ListView list = (ListView) book.findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("B", text(row(list, 0), R.id.alpha));
		assertEquals("L", text(row(list, 1), R.id.alpha));
		assertEquals("张三", text(row(list, 2), R.id.contact_name));
		// Only the first row of each letter carries the header, so the second Z row (index 3)
		// yields null.
		assertEquals("Z", text(row(list, 2), R.id.alpha));
		assertNull(text(row(list, 3), R.id.alpha));

		// Touching "Z" on the letter bar jumps to the first Z row and shows the letter.
		QuickAlphabeticBar bar = (QuickAlphabeticBar) book.findViewById(R.id.fast_scroller);
		long t = SystemClock.uptimeMillis();
		// y = height - 1 is the bar's last pixel, which selects its last letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
		TextView overlay = (TextView) book.findViewById(R.id.v_list);
		assertEquals("Z", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Index 2 is the first of the two Z rows.
		assertEquals(2, list.getSelectedItemPosition());

		// bob's only number, without +86, goes to the dialer.
		// Robolectric keeps its own record of the focused view.
		shadowOf(book).setCurrentFocus(search);
		// Row 0 is the B contact. Its stored number "+8613600000001" reaches the dialer as
		// "13600000001".
		list.performItemClick(row(list, 0), 0, 0);
		Intent dial = nextStarted(home);
		assertEquals(ActivityDialer.class.getName(), dial.getComponent().getClassName());
		ActivityDialer dialer = start(ActivityDialer.class, dial);
		assertEquals("13600000001", ((TextView) dialer.findViewById(R.id.et_address)).getText().toString());
	}

	@Test
	public void contactWithTwoNumbersOffersTheChoice() {
		// A second number for bob, on his raw contact.
		Cursor c = home.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.RAW_CONTACT_ID },
				Phone.NUMBER + " = ?", new String[] { "+8613600000001" }, null);
		c.moveToFirst();
		ContentValues v = new ContentValues();
		v.put(Phone.RAW_CONTACT_ID, c.getLong(0));
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, "0755-8888 1234");
		v.put(Phone.TYPE, Phone.TYPE_WORK);
		home.getContentResolver().insert(Data.CONTENT_URI, v);
		c.close();

		ActivityPhoneBook book = start(ActivityPhoneBook.class);
		shadowOf(book).setCurrentFocus(book.findViewById(R.id.edit_input_number));
		ListView list = (ListView) book.findViewById(R.id.listView);
		// With two numbers on the contact, a click opens a chooser dialog instead of going
		// straight to the dialer.
		list.performItemClick(row(list, 0), 0, 0);
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customItemList);
		assertEquals(2, numbers.getAdapter().getCount());
		// Index 1 is the work number. Its hyphen and space are dropped: "0755-8888 1234" becomes
		// "075588881234".
		numbers.performItemClick(row(numbers, 1), 1, 0);
		ActivityDialer dialer = start(ActivityDialer.class, nextStarted(home));
		assertEquals("075588881234", ((TextView) dialer.findViewById(R.id.et_address)).getText().toString());
	}

	@Test
	public void searchesByNamePinyinAndDigits() {
		ActivityPhoneBook book = start(ActivityPhoneBook.class);
		EditText search = (EditText) book.findViewById(R.id.edit_input_number);
		ListView list = (ListView) book.findViewById(R.id.listView);
		// The contact id is read before filtering, so the search result can be matched to the same
		// contact and not just to a name.
		String zhangSan = ((ContactsAdapter.ViewHolder) row(list, 2).getTag()).contactId;
		// Pinyin initials match. The span covers both characters, from 0 to 2.
		search.setText("zs");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(zhangSan, ((ContactsAdapter.ViewHolder) row(list, 0).getTag()).contactId);
		assertHighlighted(row(list, 0), R.id.contact_name, "张三", 0, 2);
		search.setText("李");
		assertHighlighted(row(list, 0), R.id.contact_name, "李四", 0, 1);
		// Digits match inside the number: in "02087654321", "8765" starts at index 3 after "020"
		// and ends before index 7.
		search.setText("8765");
		assertHighlighted(row(list, 0), R.id.contact_number, "02087654321", 3, 7);

		// The delete key drops only the last character: "8765" becomes "876".
		book.findViewById(R.id.search_del).performClick();
		assertEquals("876", search.getText().toString());

		book.findViewById(R.id.btn_add_contact).performClick();
		assertEquals(Intent.ACTION_INSERT, nextStarted(book).getAction());
	}

	@Test
	public void contactWithOnlyASipImEntryIsListed() {
		ContentResolver cr = home.getContentResolver();
		// The raw contact is created empty. Its name and the custom "sip" IM address are added as
		// separate Data rows, with no phone number.
		long raw = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.GIVEN_NAME, "王五");
		cr.insert(Data.CONTENT_URI, v);
		v.clear();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
		v.put(Im.DATA, "wangwu@example.com");
		v.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
		v.put(Im.CUSTOM_PROTOCOL, "sip");
		cr.insert(Data.CONTENT_URI, v);
		ListView list = (ListView) start(ActivityPhoneBook.class).findViewById(R.id.listView);
		// The IM-only contact becomes a fifth row.
		assertEquals(5, list.getAdapter().getCount());
		// Under W it sorts between the L row and the Z rows, hence index 2.
		assertEquals("王五", text(row(list, 2), R.id.contact_name));
	}

	/** The contacts provider, failing whenever a contact's photo is asked for. */
	public static class PhotoErrorProvider extends ContactsStubProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only photo lookups fail. Every other query reaches the stub, so the list itself
			// still loads.
			if (uri.getPath().endsWith("/photo"))
				throw new IllegalStateException("provider error");
			return super.query(uri, projection, selection, args, sortOrder);
		}
	}

	@Test
	public void photoThatFailsToLoadGivesThePlaceholder() {
		// Later contacts queries go to this provider, so the contact is inserted again for it to
		// hold.
		Robolectric.setupContentProvider(PhotoErrorProvider.class, ContactsContract.AUTHORITY);
		ContactsWrapper.getInstance().insertContact(home, "张三", "13912345678");
		ListView list = (ListView) start(ActivityPhoneBook.class).findViewById(R.id.listView);
		ContactsAdapter adapter = (ContactsAdapter) list.getAdapter();
		String id = ((ContactsAdapter.ViewHolder) row(list, 0).getTag()).contactId;
		// A cache entry still appears although the photo query throws, so a failed load leaves the
		// placeholder cached in its place.
		waitFor(() -> adapter.getBitmapFromMemCache(id) != null);
	}

	private static void assertHighlighted(View row, int id, String text, int start, int end) {
		// The cast fails unless the view's text carries spans.
		Spanned shown = (Spanned) ((TextView) row.findViewById(id)).getText();
		assertEquals(text, shown.toString());
		ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		// Exactly one colour span is allowed, and the expected end offset is exclusive.
		assertEquals(1, spans.length);
		assertEquals(start, shown.getSpanStart(spans[0]));
		assertEquals(end, shown.getSpanEnd(spans[0]));
	}

	@Test
	public void chooseContactDialogHandsTheNumber() {
		String[] picked = new String[1];
		new DialogChooseContact(home, number -> picked[0] = number).show();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// The adapter is set only after the dialog's contacts have loaded, so the test waits for
		// it.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		int i = 0;
		// The dialog's row order is not asserted, so the row is looked up by name.
		while (!"李四".equals(text(row(list, i), R.id.tv_name)))
			i++;
		list.performItemClick(row(list, i), i, 0);
		// The callback receives the number exactly as stored.
		assertEquals("02087654321", picked[0]);
	}
}
