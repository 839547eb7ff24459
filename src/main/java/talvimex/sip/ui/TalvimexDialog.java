/*
 * A Dialog built entirely from constructor arguments. onCreate copies the title and message into
 * the layout and sets the progress indicator's and each button's visibility from the flags. Each
 * click first dismisses the dialog, then calls onOkClick for OK and onCancelClick for any other
 * view.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.solreren.hidecall.R;

/**
 * The app's message dialog: a title, a message, OK and Cancel buttons, or a progress indicator
 * while something runs. Both buttons call the listener, which may be null, and close the dialog.
 */
public class TalvimexDialog extends Dialog implements View.OnClickListener {

	public interface TalvimexDialogListener {
		void onOkClick();

		void onCancelClick();
	}

	private TalvimexDialogListener listener;
	private String title;
	private String message;
	private boolean showOk;
	private boolean waiting;
	private boolean showCancel;
	/**
	 * Null until onCreate runs, which is why the setters check for null.
	 */
	private Button btnOk, btnCancel;

	/**
	 * Shows Cancel beside OK, and neither while waiting unless showOk is set.
	 */
	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message,
			boolean showOk, boolean waiting) {
		this(context, listener, title, message, showOk, waiting, showOk);
	}

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message,
			boolean showOk, boolean waiting, boolean showCancel) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = title;
		this.message = message;
		this.showOk = showOk;
		this.waiting = waiting;
		this.showCancel = showCancel;
		// A waiting dialog closes only when the work it waits for ends.
		setCancelable(!waiting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talvimex);
		((TextView) findViewById(R.id.dialog_textview_title)).setText(title);
		((TextView) findViewById(R.id.dialog_textview_message)).setText(message);
		findViewById(R.id.dialog_progress).setVisibility(waiting ? View.VISIBLE : View.GONE);
		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
		btnOk.setVisibility(showOk ? View.VISIBLE : View.GONE);
		btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * The button texts can be set once the dialog is shown.
	 */
	public void setOKString(String str) {
		// Before onCreate the text is dropped, so a subclass sets it after super.onCreate, as
		// DialogProtocol does.
		if (btnOk != null)
			btnOk.setText(str);
	}

	public void setOKString(int nStringID) {
		if (btnOk != null)
			btnOk.setText(nStringID);
	}

	public void setCancelString(String str) {
		if (btnCancel != null)
			btnCancel.setText(str);
	}

	public void setCancelString(int nStringID) {
		if (btnCancel != null)
			btnCancel.setText(nStringID);
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first, so the dialog closes even when there is no listener.
		dismiss();
		if (listener == null)
			return;
		if (v.getId() == R.id.dialog_btn_ok) {
			listener.onOkClick();
		} else {
			listener.onCancelClick();
		}
	}
}
