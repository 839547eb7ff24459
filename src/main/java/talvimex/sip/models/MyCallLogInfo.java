/*
 * Holds one call record and writes it to the app's own call-log table and, if asked, to the
 * Android system call log. Callers build it with either constructor, adjust fields through the
 * setters, then call insertCallLog. The short constructor makes an outgoing call dated now with
 * zero duration and empty strings. Both writes first replace cached_name with a contacts lookup by
 * number, so a name set beforehand is overwritten. Both writes also build the same column layout;
 * its keys match the CallLog.Calls column names, which lets the system insert reuse them
 * unchanged.
 */
package talvimex.sip.models;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.ui.MyApplication;

public class MyCallLogInfo {
	private int type;
	private String number;
	private int calls_new;// 1 新 0老
	private int duration;
	private long date;
	private int cached_number_type;
	private String cached_number_label;
	private String cached_name;
	private Context context;
	/**
	 * Neither constructor sets _id, so it stays 0 until set_id is called; neither insert method
	 * writes it.
	 */
	private long _id;

	public MyCallLogInfo(Context context){
		this.context = context;
		cached_name = "";
		cached_number_label = "";
		cached_number_type = 0;
		date = System.currentTimeMillis();
		duration = 0;//s
		calls_new = 0;
		number = "";
		type = CallLog.Calls.OUTGOING_TYPE;
	}

	public MyCallLogInfo(Context context,String cached_name,String cached_number_label,int cached_number_type,long date, int duration, int calls_new, String number, int type) {
		this.context = context;
		this.cached_name = cached_name;
		this.cached_number_label = cached_number_label;
		this.cached_number_type = cached_number_type;
		this.date = date;
		this.duration = duration;
		this.calls_new = calls_new;
		this.number = number;
		this.type = type;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long pid) {
		this._id = pid;
	}

	public String getCached_name() {
		return cached_name;
	}

	public void setCached_name(String cached_name) {
		this.cached_name = cached_name;
	}

	public String getCached_number_label() {
		return cached_number_label;
	}

	public void setCached_number_label(String cached_number_label) {
		this.cached_number_label = cached_number_label;
	}

	public int getCached_number_type() {
		return cached_number_type;
	}

	public void setCached_number_type(int cached_number_type) {
		this.cached_number_type = cached_number_type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getCalls_new() {
		return calls_new;
	}

	public void setCalls_new(int calls_new) {
		this.calls_new = calls_new;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The app table is written first; the system call log is written only when insertSysCallLog is
	 * true. Each write catches its own exceptions, so a failure in the first does not stop the
	 * second.
	 */
	public void insertCallLog(boolean insertSysCallLog){
		insertMyCallLog();
		if(insertSysCallLog){
			insertSystemCallLog();
		}
	}
	private void insertMyCallLog(){
        try {
            // The name is looked up by number through the application context rather than the
            // stored one, so the stored name reflects the contacts at insert time.
            cached_name = ContactsWrapper.getInstance().getContactNameByNumber(MyApplication.getContext(), number);
            DBAdapter adaper = new DBAdapter(context); 
            ContentValues values = new ContentValues();
            // The adapter is opened just before the single insert and closed right after, so each
            // record uses its own connection.
            adaper.open();
            values.put("name", cached_name);//名字
            values.put("numberlabel", cached_number_label);
            values.put("numbertype", cached_number_type);
            values.put("date", date);//拨打日期
            values.put("duration", duration);//通话时长
            values.put("new", calls_new);//是否读取
            values.put("number", number);//号码
            values.put("type", type);//类型
            adaper.insertCallLog(values);
            adaper.close();
        } catch (Exception e) {
        }
	}
    private void insertSystemCallLog() {
        try {
			cached_name = ContactsWrapper.getInstance().getContactNameByNumber(MyApplication.getContext(), number);
            ContentValues values = new ContentValues();
            values.put("name", cached_name);//名字
            values.put("numberlabel", cached_number_label);
            values.put("numbertype", cached_number_type);
            values.put("date", date);//拨打日期
            values.put("duration", duration);//通话时长
            values.put("new", calls_new);//是否读取
            values.put("number", number);//号码
            values.put("type", type);//类型
            // Inserting into the system call log needs call-log write permission; without it the
            // resolver throws, the catch below takes it, and no system row is added.
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
        }
    }
}
