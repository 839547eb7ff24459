// Stand-in for the support library's RecyclerView: a vertical LinearLayout holding one item view per
// adapter position; every notify recreates and rebinds them all (no recycling, no scrolling of its own).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
	private Adapter<?> adapter;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** The items are always laid out as a vertical list. */
	public void setLayoutManager(LayoutManager layout) {
	}

	public void setAdapter(Adapter<?> adapter) {
		if (this.adapter != null) {
			this.adapter.recyclerView = null;
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.recyclerView = this;
		}
		rebind();
	}

	void rebind() {
		removeAllViews();
		if (adapter != null) {
			addItems(adapter);
		}
	}

	private <VH extends ViewHolder> void addItems(Adapter<VH> a) {
		for (int i = 0; i < a.getItemCount(); i++) {
			// viewType is always 0 here; the support library passes getItemViewType(position).
			VH holder = a.onCreateViewHolder(this, 0);
			a.onBindViewHolder(holder, i);
			addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView recyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			if (recyclerView != null) {
				recyclerView.rebind();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		/**
		 * A null itemView is kept here; the support library's ViewHolder throws
		 * IllegalArgumentException for it.
		 */
		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
	}
}
