/*
 * Builds the first-start agreement dialog on TalvimexDialog, with OK and Cancel shown and no
 * waiting indicator. In onCreate it replaces the plain message with spannable text whose two link
 * phrases open the agreement and privacy screens. The button texts are set after super.onCreate
 * because TalvimexDialog only finds its buttons there.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import talvimex.sip.ui.utils.MyClickableSpan;

/**
 * The agreement dialog of the first start. Its text links to the agreement and privacy screens;
 * OK agrees and Cancel declines, both through the TalvimexDialog listener.
 */
public class DialogProtocol extends TalvimexDialog {

	public DialogProtocol(Context context, TalvimexDialogListener listener) {
		// The message is passed as null because onCreate sets the linked text itself.
		super(context, listener, context.getString(R.string.protocol_dialog_title), null, true, false, true);
		// Only agreeing or declining closes it.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getContext().getString(R.string.protocol_dialog_message);
		SpannableString span = new SpannableString(text);
		addLink(span, text, getContext().getString(R.string.protocol_dialog_link_protocol), ActivityProtocol.class);
		addLink(span, text, getContext().getString(R.string.protocol_dialog_link_provicy), ActivityProvicy.class);
		TextView tvMessage = (TextView) findViewById(R.id.dialog_textview_message);
		tvMessage.setText(span);
		// LinkMovementMethod is what makes the clickable spans react to taps.
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		setOKString(R.string.protocol_dialog_agree);
		setCancelString(R.string.protocol_dialog_disagree);
	}

	private void addLink(SpannableString span, String text, String link, final Class<?> screen) {
		// The span covers the first place the link phrase appears in the message. The phrase must
		// be present there, because otherwise indexOf returns -1 and setSpan gets an out-of-range
		// start.
		int start = text.indexOf(link);
		span.setSpan(new MyClickableSpan(new MyClickableSpan.OnTextViewClickListener() {
			@Override
			public void setStyle(TextPaint tp) {
				tp.setColor(0xFF1E88E5);
				tp.setUnderlineText(false);
			}

			@Override
			public void clickTextView() {
				getContext().startActivity(new Intent(getContext(), screen));
			}
		}), start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
