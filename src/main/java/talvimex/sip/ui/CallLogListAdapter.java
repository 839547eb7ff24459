/*
 * Fills one call-record row per CallLogItem using the view-holder pattern. getView inflates a row
 * only when no recycled one is offered, caches the row's four TextViews in its tag and then writes
 * the item's fields. When a listener was given, a row click hands that row's item to IOnItemClick.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.CallLogItem;
import cn.solreren.services.TimeTools;

import java.util.List;

/**
 * The server's call records, one row each: the number called, when, how long and the charge.
 */
public class CallLogListAdapter extends BaseUserAdapter<CallLogItem> {
	private IOnItemClick iItemClick;

	public CallLogListAdapter(Context context, List<CallLogItem> callLogItemList, IOnItemClick iItemClick) {
		super(context, callLogItemList);
		this.iItemClick = iItemClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row. Otherwise the holder stored in its
		// tag is reused, which saves the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_call_log_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_call_time);
			viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			viewHolder.tvFee = (TextView) convertView.findViewById(R.id.tv_fee);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CallLogItem item = list.get(position);
		viewHolder.tvNumber.setText(item.getNumber());
		viewHolder.tvTime.setText(TimeTools.getDateTimeString(item.getCallTime()));
		// The duration is split by 60 into whole units and a remainder for the format string; for
		// example, 125 gives 2 and 5.
		viewHolder.tvDuration.setText(context.getString(R.string.call_log_duration, item.getDuration() / 60, item.getDuration() % 60));
		viewHolder.tvFee.setText(context.getString(R.string.call_log_fee, item.getFee()));
		// The listener is set anew on every bind, so a recycled row reports its current item. The
		// item is captured as final for the anonymous class.
		if (iItemClick != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iItemClick.onItemClicked(item);
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvNumber;
		TextView tvTime;
		TextView tvDuration;
		TextView tvFee;
	}

	public interface IOnItemClick extends BaseUserAdapter.IItemClick<CallLogItem> {
	}
}
