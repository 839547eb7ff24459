/*
 * Reads the device contacts provider and shapes its rows for the dialer screens. getContactsList
 * is the main entry point. With no constraint it defers to getAllContactsList; otherwise it runs
 * searchContact and, only when that returns a null cursor, searchContactByChineseName, then copies
 * each row into ContentValues under the base class keys. getPhoneNumbers gathers the callable
 * addresses of one contact from phone, custom "sip" IM and SIP address rows for the base class's
 * picker handling. Readers take cursor columns by position, so they must change together with the
 * projection arrays.
 */
package talvimex.sip.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MatrixCursor.RowBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.StringTools;

/**
 * Contacts access for every API level, as chosen by ContactsWrapper.getInstance. It builds selection strings against ContactsContract.Data.
 */
public class ContactsUtils8 extends ContactsWrapper
{
	/**
	 * MIME type of SIP address rows in ContactsContract.Data; queries on it are added only when
	 * MyApplication.isCompatible(9) holds.
	 */
	private static final String GINGER_SIP_TYPE	= "vnd.android.cursor.item/sip_address";

	/**
	 * Column positions in PROJECTION_PHONE for cursors from searchContact; position 0 is _ID and
	 * position 6 is sort_key, which has no constant.
	 */
	public static final int		CONTACT_ID_INDEX	= 1;
	public static final int		TYPE_INDEX			= 2;
	public static final int		NUMBER_INDEX		= 3;
	public static final int		LABEL_INDEX			= 4;
	public static final int		NAME_INDEX			= 5;

	private static final String[]	PROJECTION_PHONE	=
														{ Phone._ID, Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER, Phone.LABEL, Phone.DISPLAY_NAME, "sort_key" };

	/**
	 * Sorts by the provider's sort_key column using SQLite's LOCALIZED collation, so order follows
	 * the device locale.
	 */
	private static final String		SORT_ORDER			= "sort_key" + " COLLATE LOCALIZED ASC";

	/**
	 * fallbackDrawable must be non-null when no photo decodes, because it is then unboxed to an
	 * int resource id.
	 */
	@Override public Bitmap getContactPhoto(Context ctxt, Uri contactUri,
			boolean thumbnail, Integer fallbackDrawable)
	{
		ContentResolver cr = ctxt.getContentResolver();
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(cr, contactUri);

		// openContactPhotoInputStream gives null when the contact has no photo, and decodeStream
		// then yields null, which leads to the fallback below.
		Bitmap photo = BitmapFactory.decodeStream(input);

		if (photo == null)
		{
			// The cast expects a bitmap resource; a null drawable leaves photo null, and null is
			// returned.
			BitmapDrawable drawable = (BitmapDrawable) ctxt.getResources()
					.getDrawable(fallbackDrawable);

			if (drawable != null)
			{
				photo = drawable.getBitmap();
			}
		}

		return photo;
	}

	/**
	 * Builds the list in three passes: phone numbers, then IM entries with custom protocol "sip",
	 * then SIP address rows. Phone types stay raw numeric strings such as "2" for
	 * PhoneInfo.getType to map; the other two kinds are tagged "sip" so formatNumber prefixes
	 * them. An id with no data gives an empty list.
	 */
	@Override public ArrayList<PhoneInfo> getPhoneNumbers(Context context,
			String id)
	{
		ArrayList<PhoneInfo> list = new ArrayList<PhoneInfo>();
		Cursor cursor = context
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[]
						{ id }, null);

		while (cursor.moveToNext())
		{
			String number = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String type = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			PhoneInfo info = new PhoneInfo(number, type);
			list.add(info);
		}
		cursor.close();
		cursor = context
				.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						null,
						  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " 
						+ ContactsContract.Data.MIMETYPE
						+ " = ?", new String[]
				{ id, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE },
				null);
		while (cursor.moveToNext())
		{
			// For IM rows DATA5 is the protocol code and DATA6 the custom protocol name, so only
			// PROTOCOL_CUSTOM rows named "sip" in any case are kept.
			int type = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.Data.DATA5));
			String protocol = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Data.DATA6));
			if (type == ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM
					&& "sip".equalsIgnoreCase(protocol))
			{
				String number = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
				PhoneInfo info = new PhoneInfo(number, "sip");
				list.add(info);
			}
		}
		cursor.close();

		// SIP contact 
		if (MyApplication.isCompatible(9)) {
			cursor = context
					.getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
							+ ContactsContract.Data.MIMETYPE
							+ " = ?", new String[]
					{ id, GINGER_SIP_TYPE },
					null);
			while (cursor.moveToNext())
			{
				String number = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Data.DATA1));
				PhoneInfo info = new PhoneInfo(number, "sip");
				list.add(info);
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Matches phone rows by name or number through Phone.CONTENT_FILTER_URI, with PROJECTION_PHONE
	 * columns in SORT_ORDER, and returns that cursor, which may be null.
	 */
	@Override public Cursor searchContact(Context ctxt, CharSequence constraint) {
		String filter = null;
		String digitsFilter = "";
		if (constraint != null) {
			filter = constraint.toString();
			// Letters become keypad digits only if every char could be dialled. For example, "ABC"
			// gives "222", while "123" stays the same and resets digitsFilter to "".
			if (usefulAsDigits(filter)) {
				digitsFilter = PhoneNumberUtils
						.convertKeypadLettersToDigits(filter);
				if (digitsFilter.equals(filter)) {
					digitsFilter = "";
				} else {
					digitsFilter = digitsFilter.trim();
				}
			}
		}
		Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
				Uri.encode(filter));
		ContentResolver cr = ctxt.getContentResolver();
		Cursor rc = cr.query(uri, ContactsUtils8.PROJECTION_PHONE, null, null,
				ContactsUtils8.SORT_ORDER);
		if (digitsFilter.length() > 0) {
			// When the digit form differs, a one-row MatrixCursor is built with -1 ids, type 0,
			// the raw filter as number and name, and a non-breaking space as label.
			MatrixCursor digitsMatchCursor = new MatrixCursor(
					ContactsUtils8.PROJECTION_PHONE, 1);
			RowBuilder builder = digitsMatchCursor.newRow();
			builder.add(-1);
			builder.add(-1L);
			builder.add(0);
			builder.add(filter);
			builder.add("" + '\u00A0');
			builder.add(filter);
		}
		return rc;
	}

	/**
	 * Returns one data row per contact whose name contains constraint, limited to phone rows with
	 * a number, custom "sip" IM rows and, when isCompatible(9), SIP address rows. Positions 0 to 4
	 * are _ID, CONTACT_ID, DISPLAY_NAME, DATA1 and sort_key, read by number in getContactsList.
	 * For example, "li" is bound as "%li%".
	 */
	public Cursor searchContactByChineseName(final Activity ctxt, String constraint) {
		Uri uri = Uri.withAppendedPath(Data.CONTENT_URI, "");
		StringBuffer selection = new StringBuffer();
		// the name is bound as an argument so quotes in it cannot break the query
		selection.append(Data.DISPLAY_NAME + " LIKE ?");
		selection.insert(0, Data.DISPLAY_NAME + " IS NOT NULL " + " AND "
				+ " (");
		selection.append(") AND ((" + Data.MIMETYPE + "=" + "'"
				+ Phone.CONTENT_ITEM_TYPE + "' AND " + Phone.NUMBER
				+ " IS NOT NULL ) ");
		if (MyApplication.isCompatible(9)) {
			selection.append(" " + "OR" + " "
					+ Data.MIMETYPE + "=" + "'" + GINGER_SIP_TYPE + "'");
		}

		// The closing ")))" ends the Im group and the mimetype alternatives, and leaves one
		// closing parenthesis more than the string opened; that extra one matches the provider's
		// opening parenthesis.
		selection.append(" OR (" + Data.MIMETYPE + "=" + "'"
				+ CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'" + "  " + "AND"
				+ " " + CommonDataKinds.Im.PROTOCOL + "=" + CommonDataKinds.Im.PROTOCOL_CUSTOM
				+ " " + "AND" + " " + CommonDataKinds.Im.CUSTOM_PROTOCOL + "=" + "'sip')))");

		/**
		 * In order to remove similar data; the provider wraps the selection
		 * in parentheses, which closes the GROUP BY clause
		 */
		selection.append(" GROUP BY ( " + Data.CONTACT_ID);
		Cursor c = ctxt.getContentResolver().query(uri,
				new String[] { Data._ID, Data.CONTACT_ID, Data.DISPLAY_NAME, Data.DATA1, "sort_key" },
				selection.toString(), new String[] { "%" + constraint + "%" }, SORT_ORDER);

		return c;
	}

	/**
	 * Returns one ContentValues per contact id with a name and at least one phone, custom "sip" IM
	 * or (when isCompatible(9)) SIP address row, in sort_key order. NUMBER is always "", and a
	 * null cursor gives an empty list, never null.
	 */
	@Override public List<ContentValues> getAllContactsList(final Activity ctxt) {
		List<ContentValues> aList = null;
		Uri uri = Uri.withAppendedPath(Data.CONTENT_URI, "");
		StringBuffer selection = new StringBuffer();

		// Uses the same parenthesis layout as searchContactByChineseName minus the name test, so
		// one closing parenthesis is left over for the provider's wrapper.
		selection.append(Data.DISPLAY_NAME + " IS NOT NULL " + " AND " + "(" + "(" + Data.MIMETYPE + "=" + "'"
				+ Phone.CONTENT_ITEM_TYPE + "' AND " + Phone.DATA + " IS NOT NULL ) ");

		if (MyApplication.isCompatible(9)) {
			selection.append(" " + "OR" + " " + Data.MIMETYPE + "=" + "'" + GINGER_SIP_TYPE + "'");
		}

		selection.append(" OR (" + Data.MIMETYPE + "=" + "'" + CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'" + "  " + "AND"
				+ " " + CommonDataKinds.Im.PROTOCOL + "=" + CommonDataKinds.Im.PROTOCOL_CUSTOM + " " + "AND" + " " + CommonDataKinds.Im.CUSTOM_PROTOCOL
				+ "=" + "'sip')))");

		/**
		 * In order to remove similar data; the provider wraps the selection
		 * in parentheses, which closes the GROUP BY clause
		 */
		selection.append(" GROUP BY ( " + Data.CONTACT_ID);
		Cursor cursor = ctxt.getContentResolver().query(uri,
				new String[] { Data._ID, Data.CONTACT_ID, Data.DISPLAY_NAME, Data.DATA1, "sort_key" },
				selection.toString(), null, SORT_ORDER);

		aList = new ArrayList<ContentValues>();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ContentValues contactsList = new ContentValues();
					String pId = "";
					String pName = "";
					String pSortKey = "";

					pId = cursor.getString(1);
					pName = cursor.getString(2);
					pSortKey = cursor.getString(4);
					contactsList.put(CONTACT_ID, pId);
					contactsList.put(NAME, pName);
					contactsList.put(NUMBER, "");
					contactsList.put(SORT_KEY, pSortKey);
					aList.add(contactsList);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return aList;
	}

	/**
	 * A constraint that StringTools.isNull accepts lists every contact. The name search runs only
	 * when searchContact returns null, not when it finds no rows. Both paths drop a leading "+86",
	 * so "+8613900001111" stores "13900001111".
	 */
	@Override public List<ContentValues> getContactsList(final Activity ctxt, String constraint) {

		if (StringTools.isNull(constraint))
			return getAllContactsList(ctxt);

		List<ContentValues> aList = new ArrayList<ContentValues>();
		Cursor cursor = searchContact(ctxt, constraint);
		if (cursor != null) {

			StringTools.resetCache();
			StringTools.checkHanzi(constraint);

			if (cursor.moveToFirst()) {
				do {
					ContentValues contactsList = new ContentValues();
					String pId = "";
					String pName = "";
					String pNumber = "";
					String pSortKey = "";

					// The positions follow PROJECTION_PHONE, where 6 is sort_key.
					pId = cursor.getString(CONTACT_ID_INDEX);
					pName = cursor.getString(NAME_INDEX);
					// trim() expects a non-null NUMBER column, which is read here without the
					// normalising used in the fallback path.
					pNumber = cursor.getString(NUMBER_INDEX).trim();
					pSortKey = cursor.getString(6);
					if (pNumber.startsWith("+86")) {
						contactsList.put(CONTACT_ID, pId);
						contactsList.put(NAME, pName);
						contactsList.put(NUMBER, pNumber.substring(3));
						contactsList.put(SORT_KEY, pSortKey);
					} else {
						contactsList.put(CONTACT_ID, pId);
						contactsList.put(NAME, pName);
						contactsList.put(NUMBER, pNumber);
						contactsList.put(SORT_KEY, pSortKey);
					}
					aList.add(contactsList);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else {

			cursor = searchContactByChineseName(ctxt, constraint);

			StringTools.resetCache();
			StringTools.checkHanzi(constraint);

			if (cursor != null) {

				if (cursor.moveToFirst()) {
					do {
						ContentValues contactsList = new ContentValues();
						String pId = "";
						String pName = "";
						String pNumber = "";
						String pSortKey = "";

						pId = cursor.getString(1);
						pName = cursor.getString(2);
						// DATA1 may be a phone number, SIP address or IM value depending on the
						// row type; it is normalised before the prefix check.
						pNumber = StringTools.convertToCallPhoneNumber(cursor.getString(3));
						pSortKey = cursor.getString(4);
						if (pNumber.startsWith("+86")) {
							contactsList.put(CONTACT_ID, pId);
							contactsList.put(NAME, pName);
							contactsList.put(NUMBER, pNumber.substring(3));
							contactsList.put(SORT_KEY, pSortKey);
						} else {
							contactsList.put(CONTACT_ID, pId);
							contactsList.put(NAME, pName);
							contactsList.put(NUMBER, pNumber);
							contactsList.put(SORT_KEY, pSortKey);
						}
						aList.add(contactsList);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		}

		return aList;
	}

	/**
	 * Span building for both numbers and names is done entirely by StringTools.
	 */
	@Override public SpannableStringBuilder getSpanNumberString(String conactNumber, String restrict) {
		return StringTools.getSpanNumberString5(conactNumber, restrict);
	}

	@Override public SpannableStringBuilder getSpanNameString(String conactName, String restrict) {
		return StringTools.getSpanNameString5(conactName, restrict);
	}

}
