/*
 * Draws 27 labels in equal vertical bands and maps each touch's height to one of them. The owner
 * wires in the overlay with init, the list with setListView and the letter-to-row map with
 * setAlphaIndexer; each is optional, because every use is null-checked. A touch sets choose,
 * updates the overlay and scrolls the list, then invalidate makes onDraw repaint with the chosen
 * band highlighted.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The letter bar beside the contact list: # and A to Z from top to bottom. Touching a letter
 * scrolls the list to the first row under that letter and shows the letter in the overlay until
 * the finger is lifted.
 */
public class QuickAlphabeticBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private TextView mDialogText;
	private ListView mList;
	// 字母和它在列表中的第一行
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Index into LETTERS of the band under the finger, or -1 while no touch is in progress, which
	 * leaves every label gray.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The overlay, a TextView, that shows the touched letter.
	 */
	public void init(View letterOverlay) {
		mDialogText = (TextView) letterOverlay;
	}

	public void setListView(ListView list) {
		mList = list;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setDialogTextVisibile(boolean visible) {
		if (mDialogText != null) {
			mDialogText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal band, and the text size is 80% of the smaller of band height
		// and view width, so labels fit both ways.
		float h = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			// The touched letter is drawn in the highlight colour.
			paint.setColor(i == choose ? Color.rgb(0xff, 0x77, 0x00) : Color.GRAY);
			// The baseline sits a fifth of a band above the band's bottom; with h = 20, for
			// example, the first label's baseline is at 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The height fraction times 27 picks the band: y = 150 on a 270-pixel bar gives 15, which
		// is "O". Touches dragged above or below the bar are clamped to "#" or "Z".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			choose = index;
			String letter = LETTERS[index];
			if (mDialogText != null) {
				mDialogText.setText(letter);
			}
			setDialogTextVisibile(true);
			// A letter no contact starts with leaves the list where it is.
			if (mList != null && alphaIndexer != null && alphaIndexer.containsKey(letter)) {
				mList.setSelection(alphaIndexer.get(letter));
			}
			break;
		default:
			choose = -1;
			setDialogTextVisibile(false);
			break;
		}
		invalidate();
		return true;
	}
}
