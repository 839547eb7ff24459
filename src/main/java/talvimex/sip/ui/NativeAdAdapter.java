/*
 * Adapts a growing list of ad entries to RecyclerView rows. addData appends entries, and
 * removeData drops every entry holding a given ad object; both end with a full refresh. Each row
 * is a new full-width FrameLayout, and binding tags it with the entry's ad info.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.solreren.hidecall.models.NativeAdSampleData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The balance screen's native ads, one row each. A row is the container the ad is shown in.
 */
public class NativeAdAdapter extends RecyclerView.Adapter<NativeAdAdapter.AdViewHolder> {
	private Context context;
	private List<NativeAdSampleData> dataList = new ArrayList<>();

	public NativeAdAdapter(Context context) {
		this.context = context;
	}

	public void addData(List<NativeAdSampleData> list) {
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Drops the rows of that ad, e.g. when it is closed or fails to render.
	 */
	public void removeData(ADSuyiNativeAdInfo nativeAdInfo) {
		Iterator<NativeAdSampleData> it = dataList.iterator();
		while (it.hasNext()) {
			// Entries are compared by identity, not equals, so only those holding that same object
			// are removed. Using the iterator's remove avoids the exception that removing inside a
			// for-each loop would raise.
			if (it.next().getNativeAdInfo() == nativeAdInfo) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout container = new FrameLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new AdViewHolder(container);
	}

	@Override
	public void onBindViewHolder(AdViewHolder holder, int position) {
		// The tag links the row's container to the ad info of its entry.
		holder.itemView.setTag(dataList.get(position).getNativeAdInfo());
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	static class AdViewHolder extends RecyclerView.ViewHolder {
		AdViewHolder(FrameLayout itemView) {
			super(itemView);
		}
	}
}
