/*
 * Contact picker that lists device contacts, filters them as the user types, and hands the chosen
 * number to the dialer. onCreate loads all contacts, and the text watcher from viewInit reloads on
 * every edit; both paths go through setAdapter, which builds a new ContactsAdapter and rebinds the
 * alphabet bar each time. Tapping a row reads its view holder: a row with a number sets it to dial
 * and closes, while a row without one resolves a number through ContactsWrapper first.
 */
package talvimex.sip.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.solreren.hidecall.R;

import java.util.List;

import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.ui.utils.QuickAlphabeticBar;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;


public class ActivityPhoneBook extends MyBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private BaseAdapter adapter;
	private ListView personList;
	private QuickAlphabeticBar alpha;
	private EditText search_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phonebook);
		viewInit();

		List<ContentValues> contactInfo = ContactsWrapper.getInstance().getAllContactsList(this);
		// The hint shows the contact count in both branches; the item listener is attached here
		// only when the list is non-empty.
		if (contactInfo.size() > 0) {
			setAdapter(contactInfo);
			personList.setOnItemClickListener(this);
			search_view.setHint(getString(R.string.contacts_num, "" + contactInfo.size()));
		}else{
			search_view.setHint(getString(R.string.contacts_num, "" + contactInfo.size()));
		}
	}
	/**
	 * Hides the alphabet bar's letter popup; onPause calls it so the popup does not stay on screen
	 * when the picker is left.
	 */
	public void hideAlphaIndex(){
		if(alpha != null){
			alpha.setDialogTextVisibile(false);
		}
	}
	
	public void onPause() {
		hideAlphaIndex();
		super.onPause();
	}
	
	protected void viewInit(){
		super.viewInit();

		showBackButton();
		
		personList = (ListView) findViewById(R.id.listView);
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

		search_view = (EditText)findViewById(R.id.edit_input_number);
		search_view.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = search_view.getText().toString();
		    	
				List<ContentValues> contactInfo;
		    	// An empty keyword reloads the full list. A search with no matches shows an empty
		    	// list.
		    	if(StringTools.isNull(keyword)){
		    		contactInfo = ContactsWrapper.getInstance().getAllContactsList(ActivityPhoneBook.this);
		    	}else{
		    		contactInfo = ContactsWrapper.getInstance().getContactsList(ActivityPhoneBook.this, keyword);
		    	}
		    	
				setAdapter(contactInfo);
				// Re-attached after each search because onCreate skips it when the initial list is
				// empty.
				personList.setOnItemClickListener(ActivityPhoneBook.this);
			}
		});
		
		findViewById(R.id.search_del).setOnClickListener(this);
		findViewById(R.id.btn_add_contact).setOnClickListener(this);
	}
	
	/**
	 * Replaces the adapter on every call and re-initializes the alphabet bar with the v_list view
	 * and the list, so its index follows the current results.
	 */
	private void setAdapter(List<ContentValues> list) {
        adapter = new ContactsAdapter(this, list, alpha, search_view);
        personList.setAdapter(adapter);
        alpha.init(findViewById(R.id.v_list));
        alpha.setListView(personList);
        alpha.setVisibility(View.VISIBLE);  
    }
  
    @Override  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
    	InputMethodManager imm=(InputMethodManager)ActivityPhoneBook.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(ActivityPhoneBook.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    	// The row's tag is the ContactsAdapter.ViewHolder; the contact id and the shown name and
    	// number are read from it.
    	ContactsAdapter.ViewHolder holder = (ContactsAdapter.ViewHolder)view.getTag();
    	String contactId = holder.contactId;
        String number = holder.number.getText().toString();
    	if(!StringTools.isNull(number)){
			String name = holder.name.getText().toString();
			// A row whose name equals MyConfig.KEFU_NAME dials MyConfig.KEFU_NUMBER instead of the
			// number shown.
			if(name.equals(MyConfig.KEFU_NAME)){
				TabHomeActivity.setNumberToDial(MyConfig.KEFU_NUMBER);
			}else{
				TabHomeActivity.setNumberToDial(number);
			}
			ActivityPhoneBook.this.finish();
    	}else{
    		// With no number on the row, ContactsWrapper resolves one for contactId, and the
    		// screen finishes only when the callback fires.
    		final Context context = view.getContext();
			ContactsWrapper.getInstance().treatContactPickerPositiveResult(context, contactId, new ContactsWrapper.OnPhoneNumberSelected() {
				@Override
				public void onTrigger(String phoneNumber) {
					 TabHomeActivity.getInstance().setAddressAndGoToDialer(phoneNumber);
					 ActivityPhoneBook.this.finish();
				}
			});
    	}
    	return;
    }  

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_del:
			String str = search_view.getText().toString();
	    	if(!StringTools.isNull(str)){
	    		// Removes the last character, for example "1380" becomes "138", which triggers
	    		// afterTextChanged to filter again. An empty box is left as it is.
	    		search_view.setTextKeepState(str.substring(0, str.length() - 1));
	    	}
			break;
		case R.id.btn_add_contact:
			// Opens adding a new contact with an empty string as the preset value.
			ContactsWrapper.getInstance().addContact(this, "");
			break;
		}
	}

}
