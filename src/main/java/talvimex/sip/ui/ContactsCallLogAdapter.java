/*
 * Shows call-log rows from maps keyed item_type, item_name, item_number, item_duration and
 * item_date. A tap on a row's call button is reported through IItemClick.onDial with that row's
 * number. Each row also shows a place for its number, looked up first in a local DBAdapter table
 * by number prefix or area code. When that finds nothing, a background LoadLocal task asks
 * AbstractCallBack.getLocal.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import java.util.ArrayList;
import java.util.Map;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class ContactsCallLogAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Map<String, Object>> list;
	private IItemClick iItemClick;

	public ContactsCallLogAdapter(Context context, ArrayList<Map<String, Object>> data, IItemClick iItemClick) {
		this.mContext = context;
		this.list = data;
		this.iItemClick = iItemClick;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the holder is only
		// attached as a tag.
		View vi = LayoutInflater.from(mContext).inflate(R.layout.call_log_entry2, null);
		CallLogViewHolder holder = new CallLogViewHolder();
		holder.ivCallLogType = (ImageView) vi.findViewById(R.id.call_log_type_icon);
		holder.tvName = (TextView) vi.findViewById(R.id.call_log_name);
		holder.tvNumber = (TextView) vi.findViewById(R.id.call_log_number);
		holder.tvLocal = (TextView) vi.findViewById(R.id.tv_local);
		holder.tvDuration = (TextView) vi.findViewById(R.id.call_log_duration);
		holder.tvTime = (TextView) vi.findViewById(R.id.call_log_date);
		vi.setTag(holder);

		Map<String, Object> mMap = list.get(position);
		// 获取通话的类型
		int call_type = (Integer) mMap.get("item_type");
		// 获取联系人名称
		String name = (String) mMap.get("item_name");
		// 获取联系人号码
		final String number = (String) mMap.get("item_number");
		// 获取通话时长
		String duration = (String) mMap.get("item_duration");
		// 获取通话时间
		String date = (String) mMap.get("item_date");
		// item_type holds a drawable resource id, since it is passed straight to setImageResource.
		holder.ivCallLogType.setImageResource(call_type);
		holder.tvName.setText(name);
		holder.tvNumber.setText(number);
		holder.tvDuration.setText(duration);
		holder.tvTime.setText(date);

		// The listener captures this row's number; the tap is ignored when no IItemClick was
		// supplied.
		vi.findViewById(R.id.v_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iItemClick != null) {
					iItemClick.onDial(number);
				}
			}
		});

		String phoneNumber = StringTools.convertToCallPhoneNumber(number);
		String local = "";
		// A DBAdapter is opened and closed around the lookups for every row drawn.
		DBAdapter mDbAdapter = new DBAdapter(mContext);
		mDbAdapter.open();
		// China mobile numbers are looked up by their first seven digits. Other numbers that start
		// with 0 and are longer than eight characters try a four-digit area code, then three
		// digits; for 01012345678, "0101" is tried first, and if it finds nothing, "010" is tried
		// next.
		if (StringTools.isChinaMobilePhoneNumber(phoneNumber)) {
			local = mDbAdapter.getLocal(phoneNumber.substring(0, 7));
		} else {
			if (phoneNumber.startsWith("0") && phoneNumber.length() > 8) {
				String areaCode = phoneNumber.substring(0, 4);
				local = mDbAdapter.getLocal(areaCode);
				if (StringTools.isNull(local)) {
					areaCode = areaCode.substring(0, 3);
					local = mDbAdapter.getLocal(areaCode);
				}
			}
		}
		mDbAdapter.close();
		// Spaces are stripped from the place name. An empty result from the database falls back to
		// the asynchronous lookup.
		if (!StringTools.isNull(local)) {
			holder.tvLocal.setText(local.replace(" ", ""));
		} else {
			new LoadLocal(holder.tvLocal, number).execute();
		}
		return vi;
	}

	private class LoadLocal extends AsyncTask<Void, Void, String> {
		private TextView tvLocal = null;
		private String number = null;

		public LoadLocal(TextView tvLocal, String number) {
			this.tvLocal = tvLocal;
			this.number = number;
		}

		@Override
		protected String doInBackground(Void... params) {
			// AbstractCallBack is asked only when the target view is visible; otherwise the result
			// is an empty string.
			return tvLocal != null && tvLocal.getVisibility() == View.VISIBLE
					? AbstractCallBack.getInstance().getLocal(StringTools.convertToCallPhoneNumber(number)) : "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (tvLocal != null) {
				tvLocal.setText(s.replace(" ", ""));
			}
		}
	}

	private static class CallLogViewHolder {
		ImageView ivCallLogType;
		TextView tvName;
		TextView tvNumber;
		TextView tvDuration;
		TextView tvTime;
		TextView tvLocal;
	}

	public interface IItemClick {
		void onDial(final String number);
	}
}
