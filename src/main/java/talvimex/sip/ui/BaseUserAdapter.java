/*
 * Holds the shared list and context for the app's ListView adapters and answers count, item and id
 * from that list. Each subclass supplies getView and reads the protected list directly.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the app's list adapters: a BaseAdapter over a list; subclasses make the rows.
 */
public abstract class BaseUserAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public BaseUserAdapter(Context context, List<T> list) {
		this.context = context;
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
		// The row id is just the row's position.
		return position;
	}

	/**
	 * Told which item a row stands for when the row is clicked.
	 */
	public interface IItemClick<T> {
		void onItemClicked(T item);
	}
}
