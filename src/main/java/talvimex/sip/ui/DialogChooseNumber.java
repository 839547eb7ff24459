/*
 * Shows a titled list of phone-number strings, reports the tapped one to an optional listener, and
 * then closes. Each string becomes one row with a shared icon. The choice is read back from the
 * row's text view rather than from the backing list.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.sip.utils.StringTools;

public class DialogChooseNumber extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tvTitle;
	String title = null;
	private ListView itemList;

	private ArrayList<String> entries;
	private DialogChooseNumberListener listener;

	public interface DialogChooseNumberListener {
		void onItemClick(String number);
	}

	private final String LIST_ITEM_IMAGE = "item_image";// 菜单项中的图片
	private final String LIST_ITEM_NAME = "item_name";// 菜单项描述

	/**
	 * Constructor for general-purpose.
	 * 
	 * @param context
	 */
	public DialogChooseNumber(Context context, ArrayList<String> entries,
			DialogChooseNumberListener listener) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title is fixed from the choose_phone resource; setDialogTitle can replace it only
		// after onCreate.
		this.title = context.getString(R.string.choose_phone);
		this.entries = entries;
		this.listener = listener;
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
		if (!StringTools.isNull(title))
			tvTitle.setText(title);
		itemList = (ListView) this.findViewById(R.id.customItemList);

		initList();

		itemList.setOnItemClickListener(this);

	}

	private void initList() {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		// Entries appear in list order. An empty list gives an empty dialog, and the list itself
		// must not be null because it is iterated directly.
		for (String entry : entries) {
			Map<String, Object> item1 = new HashMap<String, Object>();
			item1.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
			item1.put(LIST_ITEM_NAME, entry);
			listItem.add(item1);
		}

		SimpleAdapter adapter = new SimpleAdapter(getContext(), listItem,
				R.layout.dialog_list_item, new String[] { LIST_ITEM_IMAGE,
						LIST_ITEM_NAME }, new int[] {
						R.id.custome_item_picture, R.id.custome_item_name });
		itemList.setAdapter(adapter);
	}

	public void setDialogTitle(String title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void setDialogTitle(int title) {
		if (tvTitle != null)
			tvTitle.setText(getContext().getString(title));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
			// Assumes the root of dialog_list_item is a LinearLayout. The number is the text
			// SimpleAdapter placed in custome_item_name, which is the entry string as given.
			LinearLayout ll = (LinearLayout) view;
			TextView tvName = (TextView)ll.findViewById(R.id.custome_item_name) ;
			String number = tvName.getText().toString();
			// A null listener is allowed: the dialog just closes.
			if(this.listener!=null)
				this.listener.onItemClick(number);
			dismiss();
		
	}
}
