// Stand-in for the support library's LinearLayoutManager: a vertical list, which is the only layout
// the RecyclerView stand-in has.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	/**
	 * The context is ignored; the library's manager measures and lays out the children itself.
	 */
	public LinearLayoutManager(Context context) {
	}
}
