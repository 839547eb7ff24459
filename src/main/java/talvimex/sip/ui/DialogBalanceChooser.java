/*
 * Dialog that lists three balance options, network and two carrier entries, in a ListView backed
 * by a SimpleAdapter. Picking the network entry starts ActivityQueryBalance, and picking any entry
 * closes the dialog, but both happen only while ActivityDialer.getInstance() is not null.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import java.util.ArrayList;
import java.util.HashMap;

import talvimex.sip.utils.StringTools;

public class DialogBalanceChooser extends Dialog implements AdapterView.OnItemClickListener {
	private final String LIST_ITEM_IMAGE = "item_image";
	private final String LIST_ITEM_NAME = "item_name";
	private ListView itemList;
	private TextView tvTitle;
	String title;

	public DialogBalanceChooser(Context context) {
		super(context, R.style.MyDialog);
		// requestWindowFeature has to come before setContentView, which runs later in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public DialogBalanceChooser(Context context, String textTitle) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title is stored until onCreate, because the title view does not exist yet; a title
		// that StringTools.isNull rejects keeps the layout's own text.
		this.title = textTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_balance_chooser_list);
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
		if (!StringTools.isNull(title)) {
			tvTitle.setText(title);
		}
		itemList = (ListView) findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);
	}

	/**
	 * Entries keep this order: network, CMCC, Unicom. onItemClick tells them apart by comparing
	 * display text, not by position.
	 */
	private void initList() {
		ArrayList<HashMap<String, Object>> listSource = new ArrayList<>();
		HashMap<String, Object> map1 = new HashMap<>();
		map1.put(LIST_ITEM_NAME, getContext().getString(R.string.balance_network));
		listSource.add(map1);

		HashMap<String, Object> map2 = new HashMap<>();
		map2.put(LIST_ITEM_NAME, getContext().getString(R.string.balance_cmcc));
		listSource.add(map2);

		HashMap<String, Object> map3 = new HashMap<>();
		map3.put(LIST_ITEM_NAME, getContext().getString(R.string.balance_unicom));
		listSource.add(map3);

		SimpleAdapter listAdapter = new SimpleAdapter(getContext(), listSource, R.layout.dialog_list_choose_item,
				new String[]{LIST_ITEM_IMAGE, LIST_ITEM_NAME},
				new int[]{R.id.custome_item_picture, R.id.custome_item_name});
		itemList.setAdapter(listAdapter);
	}

	/**
	 * Takes effect only after onCreate has found tvTitle; before that the call is ignored, while a
	 * title given to the constructor is applied in onCreate.
	 */
	public void setDialogTitle(String textTitle) {
		if (tvTitle != null) {
			tvTitle.setText(textTitle);
		}
	}

	public void setDialogTitle(int titleRes) {
		if (tvTitle != null) {
			tvTitle.setText(getContext().getString(titleRes));
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When ActivityDialer has no instance, a click neither starts anything nor closes the
		// dialog. Otherwise every item closes the dialog, and only the network item also opens
		// ActivityQueryBalance.
		if (ActivityDialer.getInstance() != null) {
			// SimpleAdapter returns the HashMap that initList built for that row.
			HashMap<String, String> itemPicked = (HashMap<String, String>) parent.getItemAtPosition(position);
			String item_name = itemPicked.get(LIST_ITEM_NAME);
			if (!StringTools.isNull(item_name) && item_name.equals(getContext().getString(R.string.balance_network))) {
				getContext().startActivity(new Intent(getContext(), ActivityQueryBalance.class));
			}
			dismiss();
		}
	}

}
