/*
 * Shows a titled dialog with one text field and OK/Cancel buttons, and passes the typed text to a
 * listener on OK. Constructor values are only stored; onCreate builds the views and applies them.
 * So the title and button setters do nothing until the dialog has been created. Either button
 * calls the optional listener and then dismisses.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import talvimex.sip.utils.StringTools;

public class DialogInput extends Dialog implements View.OnClickListener{
	
	/**
	 * the listener interface for buttons on Dialog
	 *
	 */
	public interface DialogInputListener {
		//	click 'OK' button
		void onOkClick(String strInput);
		//	click 'Cancel' button.
		void onCancelClick();
	}
	
	private TextView tvTitle;
	private String title;
	/**
	 * Shown in the textview_input label, not in the editable field; setDialogInputDefault is what
	 * prefills the field.
	 */
	private String textInput;
	/**
	 * Every constructor sets this, and only the two that take a boolean can make it false.
	 */
	private boolean showCancelButton;
	private Button btnOk, btnCancel;
	private EditText etInput;
	
	private DialogInputListener listener;
	
	public DialogInput(Context context, DialogInputListener listener) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.showCancelButton = true;
	}

	public DialogInput(Context context, DialogInputListener listener, String strTitle) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = strTitle;
		this.showCancelButton = true;
	}
	
	public DialogInput(Context context, DialogInputListener listener, String strTitle,
			String strInput) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = strTitle;
		this.textInput = strInput;
		this.showCancelButton = true;
	}
	
	public DialogInput(Context context, DialogInputListener listener, String strTitle,
			boolean showCancelButton) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = strTitle;
		this.showCancelButton = showCancelButton;
	}

	public DialogInput(Context context, DialogInputListener listener, String strTitle,
			String strInput, boolean showCancelButton) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = strTitle;
		this.textInput = strInput;
		this.showCancelButton = showCancelButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		initView();
	}
	
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.dialog_textview_title);

		if (!StringTools.isNull(title))
			tvTitle.setText(title);
		// An unset value leaves the label's layout text.
		if (!StringTools.isNull(textInput))
			((TextView) findViewById(R.id.textview_input)).setText(textInput);
		etInput = (EditText) findViewById(R.id.edittext_input);
		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
		btnCancel.setOnClickListener(this);
		// GONE rather than INVISIBLE, so the hidden Cancel button takes no space in the layout.
		if (this.showCancelButton)
			btnCancel.setVisibility(View.VISIBLE);
		else
			btnCancel.setVisibility(View.GONE);
	}
	
	/**
	 * set dialog title
	 * 
	 * @param title
	 */
	public void setDialogTitle(String title) {
		// Ignored before onCreate because tvTitle is still null then; the button text setters
		// below use the same guard.
		if (tvTitle != null)
			tvTitle.setText(title);
	}
	/**
	 * set dialog title with a input string id
	 * 
	 * @param title
	 */
	public void setDialogTitle(int title) {
		if (tvTitle != null)
			tvTitle.setText(getContext().getString(title));
	}
	/**
	 * set OK button string.
	 * 
	 * @param str
	 *            OK string
	 */
	public void setOKString(String str) {
		if (btnOk != null)
			btnOk.setText(str);
	}
	/**
	 * set OK button string.
	 * 
	 * @param nStringID
	 *            OK string resource id
	 */
	public void setOKString(int nStringID) {
		if (btnOk != null)
			btnOk.setText(nStringID);
	}
	/**
	 * set Cancel button string.
	 * 
	 * @param str
	 *            Cancel string
	 */
	public void setCancelString(String str) {
		if (btnCancel != null)
			btnCancel.setText(str);
	}
	/**
	 * set Cancel button string.
	 * 
	 * @param nStringID
	 *            Cancel string resource id
	 */
	public void setCancelString(int nStringID) {
		if (btnCancel != null)
			btnCancel.setText(nStringID);
	}
	
	/**
	 * Looks the editable field up on each call with no null guard, so it is meant for use after
	 * the content view is set. Its text is what OK returns unless the user edits it.
	 */
	public void setDialogInputDefault(String str) {
		((TextView)findViewById(R.id.edittext_input)).setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_btn_ok:
				if (this.listener != null)
					this.listener.onOkClick(etInput.getText().toString());
				dismiss();
				break;
			case R.id.dialog_btn_cancel:
				if (this.listener != null)
					this.listener.onCancelClick();
				dismiss();
				break;
			default:
				break;
		}
	}

}
