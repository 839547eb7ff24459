/*
 * Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), which Robolectric
 * lacks. Test and run only; the app never ships it. An in-memory SQLite store answering what
 * ContactsWrapper and ContactsUtils8 ask: inserts into RawContacts and Data; queries of
 * Phone.CONTENT_URI, Phone.CONTENT_FILTER_URI/<filter> (name, pinyin initials or digits) and
 * Data.CONTENT_URI, the caller's selection wrapped in parentheses as the platform's provider does;
 * a contact's photo is never found.
 */
package stub.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvimex.sip.utils.StringTools;

public class ContactsStubProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// A raw contact is its own contact here: contact_id is the raw contact's _id.
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " display_name TEXT, sort_key TEXT, initials TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
		db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
				+ " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
				+ " d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6,"
				+ " r.display_name AS display_name, r.sort_key AS sort_key, r.initials AS initials,"
				+ " NULL AS photo_id FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		if (path.equals(Arrays.asList("raw_contacts"))) {
			return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "display_name", values));
		}
		if (!path.equals(Arrays.asList("data"))) {
			throw new UnsupportedOperationException("insert " + uri);
		}
		long id = db.insert("data", null, values);
		// The name comes from DISPLAY_NAME, or else from GIVEN_NAME alone; the platform's provider
		// builds the display name from all the structured name parts, the family name included.
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(StructuredName.MIMETYPE))) {
			String name = values.getAsString(StructuredName.DISPLAY_NAME);
			if (name == null) {
				name = values.getAsString(StructuredName.GIVEN_NAME);
			}
			String pinyin = StringTools.Chinese2Pinyin(name);
			StringBuilder initials = new StringBuilder();
			for (char c : name.toCharArray()) {
				String py = StringTools.getCharacterPinYin(c);
				initials.append(py == null ? c : py.charAt(0));
			}
			ContentValues names = new ContentValues();
			names.put("display_name", name);
			names.put("sort_key", pinyin.isEmpty() ? pinyin : pinyin.substring(0, 1).toUpperCase() + pinyin.substring(1));
			names.put("initials", initials.toString());
			db.update("raw_contacts", names, "_id = ?",
					new String[] { values.getAsString(StructuredName.RAW_CONTACT_ID) });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals(Contacts.Photo.CONTENT_DIRECTORY)) {
			// No contact has a photo.
			return new MatrixCursor(projection != null ? projection : new String[] { Contacts.Photo.PHOTO });
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("view_data");
		List<String> args = new ArrayList<String>();
		if (path.equals(Arrays.asList("data"))) {
			// every data row
		} else if (path.equals(Arrays.asList("data", "phones"))) {
			qb.appendWhere("mimetype = ?");
			args.add(Phone.CONTENT_ITEM_TYPE);
		} else if (path.size() == 4 && path.subList(0, 3).equals(Arrays.asList("data", "phones", "filter"))) {
			// The name, its pinyin initials or the number contain the filter.
			qb.appendWhere("mimetype = ? AND (display_name LIKE ? OR initials LIKE ? OR data1 LIKE ?)");
			String like = "%" + path.get(3) + "%";
			args.addAll(Arrays.asList(Phone.CONTENT_ITEM_TYPE, like, like, like));
		} else {
			throw new UnsupportedOperationException("query " + uri);
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return qb.query(db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas the platform's provider answers each table's MIME
		// type, such as Phone.CONTENT_TYPE.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update and delete throws here, whereas the platform's provider changes and removes
		// contact rows.
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete " + uri);
	}
}
