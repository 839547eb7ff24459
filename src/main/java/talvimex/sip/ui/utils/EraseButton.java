/*
 * Image button that edits the linked AddressText: a click deletes the character before the cursor,
 * and a long click clears the field. setAddressWidget must be called before either handler runs.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class EraseButton extends ImageView implements AddressAware, View.OnClickListener, View.OnLongClickListener {
	private AddressText address;

	public EraseButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public void onClick(View v) {
		if (address.getText().length() > 0){
			// A selection start of -1 means no cursor, so the end of the text is used. For
			// example, text "123" with the cursor at 2 deletes range 1–2 and leaves "13"; a cursor
			// at 0 deletes nothing.
			int start = address.getSelectionStart();
			if(start == -1) {
				start = address.getEditableText().length();
			}
			if(start > 0){
				address.getEditableText().delete(start-1,  start);
			}
		}
	}

	public boolean onLongClick(View v) {
		address.getEditableText().clear();
		// Returning true consumes the long press so no ordinary click follows it.
		return true;
	}

	public void setAddressWidget(AddressText view) {
		address = view;
	}
}
