/*
 * Shows a contact picker that loads contacts on a background thread while a waiting view is
 * visible. When loading ends it lists each contact's name and number and reports the tapped number
 * to the listener. The worker thread fills the contacts field and posts a message. The Handler,
 * created with the dialog, then swaps the waiting view for the list and attaches the adapter on
 * its own thread. Tapping a row closes the dialog after the callback; the OK button closes it
 * without a choice.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import java.util.ArrayList;
import java.util.List;

import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.contacts.ContactsWrapper.ContactInfo;

public class DialogChooseContact extends Dialog implements AdapterView.OnItemClickListener,View.OnClickListener{
	private ListView personList;
	private BaseAdapter adapter;
	private ArrayList<ContactInfo> contacts;
	
	private final int MSG_LOAD_CONTACT_FINISH = 101;

	private DialogChooseContactListener listener;

	public interface DialogChooseContactListener{
		void onItemClick(String number);
	}
	public DialogChooseContact(Context context,
			DialogChooseContactListener listener) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact_batch);
		initView();
		switchView(false);
		new Thread("load_contact"){
			@Override
			public void run() {
				loadFriend();
			}
		}.start();

	}

	private void initView(){
		personList = (ListView) findViewById(android.R.id.list);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private void switchView(boolean bFinish){
		if(bFinish){
			findViewById(R.id.layout_waiting).setVisibility(View.GONE);
			personList.setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.layout_waiting).setVisibility(View.VISIBLE);
			personList.setVisibility(View.GONE);
		}
	}

	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * dialog, and that thread must have one. View changes therefore run there, not on the loader
	 * thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_LOAD_CONTACT_FINISH){
				switchView(true);
				// An empty result leaves the list visible but with no adapter or item listener, so
				// nothing can be picked.
				if(contacts.size() > 0){
					setAdapter(contacts,false);
					personList.setOnItemClickListener(DialogChooseContact.this);
				}
			}
		};
	};

	/**
	 * 加载联系人
	 */
	public void loadFriend() {
		if(contacts == null) 
			contacts = new ArrayList<ContactsWrapper.ContactInfo>();
		else{
			contacts.clear();
		}
		// Errors from the contact lookup are swallowed, leaving the cleared list in place so the
		// empty case in the handler applies. The finish message is sent either way.
		try {
			contacts = ContactsWrapper.getInstance().getContacts(TabHomeActivity.getInstance());
		}catch(Exception e){
			
		}
		handler.sendEmptyMessage(MSG_LOAD_CONTACT_FINISH);
	}
	private void setAdapter(List<ContactInfo> friends ,boolean bSelectAll) {
		adapter = new ListAdapter(getContext(), friends);
		personList.setAdapter(adapter);
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvNumber;
		String contactId;
	}
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContactInfo> list;

		public ListAdapter(Context context, List<ContactInfo> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView. The ViewHolder tag lets
			// onItemClick read the number back from the row.
			convertView = inflater.inflate(
					R.layout.list_items_contact_batch, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			
			convertView.setTag(holder);
			
			
			ContactInfo info = list.get(position);
			String contactId = info.getContactId();
			String name = info.getName();
			String number = info.getNumberInfo().getNumber();
			holder.contactId=contactId;
			holder.tvName.setText(name);
			holder.tvNumber.setText(number);
			
			convertView.setTag(holder);
			
			
			return convertView;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The number is taken from the row's displayed text through the tag set in getView. The
		// listener is called without a null check, so the constructor must be given one.
		ViewHolder holder = (ViewHolder) view.getTag();
		String number = holder.tvNumber.getText().toString();
		this.listener.onItemClick(number);
		this.dismiss();
		
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			dismiss();
			break;

		default:
			break;
		}
		
	}
}
