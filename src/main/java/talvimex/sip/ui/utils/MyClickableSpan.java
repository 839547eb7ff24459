/*
 * Clickable text span that hands both its click and its drawing style to one
 * OnTextViewClickListener, so one object sets both the look and the action of the linked text.
 */
package talvimex.sip.ui.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {

	private OnTextViewClickListener mListener;

	public interface OnTextViewClickListener {
		/**
		 * The textView's style.
		 */
		public void setStyle(TextPaint tp);

		public void clickTextView();

	}

	@Override
	public void onClick(View widget) {
		mListener.clickTextView();
	}

	public MyClickableSpan(OnTextViewClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		mListener.setStyle(ds);
	}

}
