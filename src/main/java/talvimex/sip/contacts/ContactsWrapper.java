/*
 * Provides the contact operations shared by the app behind one lazily created instance, and
 * declares the queries a subclass must supply. Picking a contact goes through
 * treatContactPickerPositiveResult. It calls the subclass's getPhoneNumbers, strips leading
 * prefixes, formats each number and hands one result to an OnPhoneNumberSelected listener, either
 * directly or through a choice dialog. The other helpers work on the provider or on intents by
 * themselves: name lookup by number, contact insertion, phone row listing and opening insert or
 * SMS screens. PhoneInfo and ContactInfo are inner classes, so an instance of this class creates
 * them.
 */
package talvimex.sip.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import cn.solreren.hidecall.R;

import java.util.ArrayList;
import java.util.List;

import talvimex.sip.ui.DialogChooseNumber;
import talvimex.sip.ui.TalvimexDialog;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.StringTools;

public abstract class ContactsWrapper
{
	/**
	 * Receives the final dialable string, possibly "sip:"-prefixed, chosen in
	 * treatContactPickerPositiveResult.
	 */
	static public interface OnPhoneNumberSelected
	{
		public void onTrigger(final String number);
	}
	
	/**
	 * Holds a number and a raw type string: a numeric phone type code, "sip", or "".
	 * treatContactPickerPositiveResult rewrites number through the field directly.
	 */
	public class PhoneInfo
	{
        private String number;
        private String type;

        public String getNumber()
        {
            return number;
        }

        public void setNumber(String number)
        {
            this.number = number;
        }

        /**
         * A numeric phone type code is mapped to a label resource through
         * Phone.getTypeLabelResource. Any other type, such as "sip" or "", is given as it is.
         */
        public String getType()
        {
            // A null type also makes parseInt throw NumberFormatException, so getType returns null
            // for it.
            try {
                return switchType(Integer.parseInt(type));
            } catch (NumberFormatException e) {
                return type;
            }
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public PhoneInfo(String number, String type)
        {
            this.number = number;
            this.type = type;
        };
        
    	private String switchType(int type)
		{
    		// getTypeLabelResource maps the code to a string resource id, for example the mobile
    		// label for TYPE_MOBILE, which is then read from the application context.
    		return MyApplication.getContext().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
		}

	}
	
	/**
	 * getContacts sets only name and numberInfo; contactId and contactPhoto keep "" and null
	 * unless a caller sets them.
	 */
	public class ContactInfo
	{
		private String contactId = "";
        private String name = "";
        private Bitmap contactPhoto = null;
        private PhoneInfo numberInfo = null; 
        
        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }
        
        public PhoneInfo getNumberInfo()
        {
            return numberInfo;
        }
        
        public void setNumberInfo(PhoneInfo numberInfo)
        {
            this.numberInfo = numberInfo;
        }

		public String getContactId()
		{
			return contactId;
		}

		public void setContactId(String contactId)
		{
			this.contactId = contactId;
		}

		public Bitmap getContactPhoto()
		{
			return contactPhoto;
		}

		public void setContactPhoto(Bitmap contactPhoto)
		{
			this.contactPhoto = contactPhoto;
		}

	}


	/**
	 * Keys of the ContentValues built by getContactsList and getAllContactsList; CONTACT_ID is
	 * "id", not the provider's column name.
	 */
	public static final String SORT_KEY	= "sort_key";

	public static final String CONTACT_ID = "id";
	public static final String NAME = "name";
	public static final String NUMBER = "number";

    private static final String SORT_ORDER = "sort_key COLLATE LOCALIZED ASC";   
    
    /**
     * Created on the first getInstance call. ContactsUtils8 serves every level.
     */
    private static ContactsWrapper instance = null;
	
	public static ContactsWrapper getInstance()
	{
		if (instance == null)
		{
			if (MyApplication.isCompatible(19))
			{
				instance = new talvimex.sip.contacts.ContactsUtils8();
			}
			else if (MyApplication.isCompatible(14))
			{
				instance = new talvimex.sip.contacts.ContactsUtils8();
			}
			else if (MyApplication.isCompatible(8))
			{
				instance = new talvimex.sip.contacts.ContactsUtils8();
			}
			else
			{
				instance = new talvimex.sip.contacts.ContactsUtils8();
			}
		}

		return instance;
	}

	protected ContactsWrapper()
	{}

	/**
	 * Opens the system insert-contact screen with callee prefilled as the phone; this method
	 * writes nothing itself.
	 */
	public void addContact(Context ctxt, final String callee)
	{
		Intent intent = new Intent(Intent.ACTION_INSERT,
				ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, callee);
		ctxt.startActivity(intent);
	}

	public abstract Bitmap getContactPhoto(Context context, Uri contactUri, boolean thumbnail, Integer fallbackDrawable);

	public abstract ArrayList<PhoneInfo> getPhoneNumbers(Context context, String id);

	public abstract Cursor searchContact(Context ctxt, CharSequence constraint); 

    public abstract List<ContentValues> getContactsList(final Activity ctxt, String constraint);
    
    public abstract List<ContentValues> getAllContactsList(final Activity ctxt);
    
    public abstract SpannableStringBuilder getSpanNumberString(String conactNumber, String restrict);
    
    public abstract SpannableStringBuilder getSpanNameString(String conactName, String restrict);

	/**
	 * Columns for Phone.CONTENT_URI scans; the index constants below are positions in this array.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};
	
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;

	
	/**
	 * Compares each normalised row number exactly with number, so number should already be
	 * normalised the same way. With no break, the last match gives the name; with no match or a
	 * blank name, number itself is returned, so "5551234" gives "5551234".
	 */
	public String getContactNameByNumber(Context ctxt, String number)
	{
		Cursor cursor = ctxt.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		String value = "";
		if (cursor != null)
		{
			while (cursor.moveToNext()) 
			{
				String pNumber = StringTools.convertToCallPhoneNumber(cursor.getString(PHONES_NUMBER_INDEX));
				if(!TextUtils.isEmpty(pNumber) && pNumber.equals(number))
				{
					value = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
				}
			}
			cursor.close();
		}
		if( !StringTools.isNull( value) )
		{
			return value;
		}
		else
		{
			return number;
		}
	}
	
	/**
	 * to insert a new contact with a mobile number
	 */
	public void insertContact(Context ctxt, String albumName, String number) 
	{
		ContentValues values = new ContentValues();
		// An empty raw contact is inserted first because both data rows need its id, which parseId
		// takes from the returned URI.
		Uri rawContactUri = ctxt.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);
		
		// <1> add contact name into database
		values.clear();
		// values is cleared before each reuse so earlier keys do not leak into the next row;
		// albumName becomes the given name.
		values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
		values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.GIVEN_NAME, albumName);
		ctxt.getContentResolver().insert(Data.CONTENT_URI, values);

		// <2> add number information
		values.clear();
		values.put(Phone.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		ctxt.getContentResolver().insert(Data.CONTENT_URI, values);
	}
	
	/**
	 * Returns one ContactInfo per phone row with a non-empty normalised number, so a contact with
	 * two numbers appears twice. The type is "", so getType returns "". A null cursor gives an
	 * empty list.
	 */
	public ArrayList<ContactInfo> getContacts(final Activity ctxt)
	{
		ArrayList<ContactInfo> resutls = new ArrayList<ContactInfo>();
		Cursor cursor = ctxt.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext()) 
			{
				String pNumber = StringTools.convertToCallPhoneNumber(cursor.getString(PHONES_NUMBER_INDEX));
				if(!TextUtils.isEmpty(pNumber))
				{
					String pName = cursor.getString(PHONES_DISPLAY_NAME_INDEX);			
					ContactInfo info = new ContactInfo();
					info.setName(pName);
					info.setNumberInfo(new PhoneInfo(pNumber, ""));
					resutls.add(info);
				}
			}
			cursor.close();
		}
		
		return resutls;
	}
	
	/**
	 * No numbers shows a "no phone found" dialog, one number goes straight to l, and several open
	 * DialogChooseNumber. "+86" is stripped before "12593", so "+8612593555" becomes "12593555"
	 * and then "555".
	 */
	public void treatContactPickerPositiveResult(final Context ctxt, final String id, final OnPhoneNumberSelected l)
	{
		ArrayList<PhoneInfo> list = getPhoneNumbers(ctxt, id);
		
		if(list.size() == 0) {
			new TalvimexDialog(
				ctxt, 
				null,
				ctxt.getString(R.string.choose_phone), 
				ctxt.getString(R.string.no_phone_found), 
				true, 
				false, 
				false)
				.show();
		} else if(list.size() == 1) {
			// With one number and a null listener nothing happens, and no prefix is stripped.
			if (l != null)
			{
				if (list.get(0).number.startsWith("+86")) {
					list.get(0).number = list.get(0).number.substring(3);
				}
				if (list.get(0).number.startsWith("12593")) {
					list.get(0).number = list.get(0).number.substring(5);
				}
				l.onTrigger(formatNumber(list.get(0).getNumber(), list.get(0).getType()));
			}
		} else {
			ArrayList<String> arrayList = new ArrayList<String>();
			for( PhoneInfo info : list )
			{
				if (info.number.startsWith("+86")) {
					info.number = info.number.substring(3);
				}
				if (info.number.startsWith("12593")) {
					info.number = info.number.substring(5);
				}				
				// Entries are stored already formatted, so the chosen string reaches l unchanged.
				arrayList.add(formatNumber(info.getNumber(), info.getType()));
			}
			
			new DialogChooseNumber(ctxt, arrayList, new DialogChooseNumber.DialogChooseNumberListener()
			{
				@Override
				public void onItemClick(String result)
				{
					if (l != null)
					{
						l.onTrigger(result);
					}
				}
			}).show();
		}
	}

	/**
	 * SIP entries get "sip:", so "alice@host" becomes "sip:alice@host". Phone types reach the else
	 * branch because getType returns their label. There, an existing "sip:" is kept; otherwise
	 * letters become digits and separators go, so "555-CALL" becomes "5552255".
	 */
	private String formatNumber(final String number, final String type)
	{
		if (type != null && type.equals("sip"))
		{
			return "sip:" + number;
		}
		else
		{			
			return number.startsWith("sip:")
					?
					number
					:
					PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(number));
		}
	}
	
    /**
     * True when every char could be dialled: digits, space, - ( ) . + # * and ASCII letters. For
     * example, "(555) 12-34" is true, "a@b" fails at '@', and an empty sequence is true.
     */
    protected boolean usefulAsDigits(CharSequence d) {
    int len = d.length();
    for (int i = 0; i < len; i++) {
         char c = d.charAt(i);
         if ((c < '0') || (c > '9')) {
              if ((c != ' ') && (c != '-') &&
                      (c != '(') && (c != ')') &&
                      (c != '.') && (c != '+') &&
                      (c != '#') && (c != '*') &&
                      !(((c >= 'A') && (c <= 'Z')) ||
                              ((c >= 'a') && (c <= 'z')))) {
                   return false;
              }
         }
    }
    return true;
    }
	
    /**
     * Opens an SMS composer for phoneNumber through an smsto: URI; the "sms_body" extra prefills
     * message.
     */
    public void startSmsActivity(Context c, String phoneNumber, String message)
    {
    	Uri uri = Uri.fromParts("smsto", phoneNumber, null);
    	Intent i = new Intent(Intent.ACTION_SENDTO, uri);
    	i.putExtra("sms_body", message);
    	c.startActivity(i);
    }	
}
