/*
 * Shows recharge items as cards in a two-column grid list and keeps track of which card looks
 * selected. getView reuses row views through a ViewHolder stored as the view's tag. It sets each
 * card's margins from its column and row, fills in the name, description and whole-number fee, and
 * passes clicks to the IOnItemClick callback. Every bound holder is saved under its item's id, and
 * resetStatus later walks those holders to style the matching card as selected and the rest as
 * unselected.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.RechargeItem;
import cn.solreren.services.DisplayTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeListAdapter extends BaseUserAdapter<RechargeItem> {
    private static final String TAG = "RechargeListAdapter";
    /**
     * Can be null or replaced through setItemClick; while it is null, getView attaches no click
     * listener.
     */
    private IOnItemClick iItemClick;
    /**
     * Filled by getView and read by resetStatus. A second item with the same id overwrites the
     * earlier entry.
     */
    private Map<Integer, ViewHolder> viewHolderMap = new HashMap<>();

    public RechargeListAdapter(Context context, List<RechargeItem> rechargeItemList, final IOnItemClick iItemClick) {
        super(context, rechargeItemList);
        this.iItemClick = iItemClick;
    }

    public void setItemClick(IOnItemClick iItemClick) {
        this.iItemClick = iItemClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A convertView without a ViewHolder tag is not reused, and a new row is inflated instead.
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_recharge_item, null);
            viewHolder = new ViewHolder();
            viewHolder.viewInit(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Blanks the recycled texts so a null item does not show the previous row's values.
            viewHolder.clear();
        }
        // Two-column grid: narrower inner margin, top margin only on the first row
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.layoutRoot1.getLayoutParams();
        int left = DisplayTools.dip2px(context, 12.0F);
        int right = DisplayTools.dip2px(context, 12.0F);
        int bottom = DisplayTools.dip2px(context, 12.0F);
        // Even positions form the left column. For position 3 (odd, right column), left is 6dp,
        // right is 12dp, and the row is 3/2=1, so top is 0; position 0 gets right 6dp and top
        // 12dp.
        if (position % 2 == 0) {
            right = DisplayTools.dip2px(context, 6.0F);
        } else {
            left = DisplayTools.dip2px(context, 6.0F);
        }
        int top = (position / 2) == 0 ? DisplayTools.dip2px(context, 12.0F) : 0;
        layoutParams.setMargins(left, top, right, bottom);
        final RechargeItem rechargeItem = list.get(position);
        if (rechargeItem != null) {
            viewHolderMap.put(rechargeItem.getId(), viewHolder);
            viewHolder.tvName.setText(rechargeItem.getName());
            viewHolder.tvDesc.setText(rechargeItem.getText());
            // Formats with no decimals, so a real money value of 49.6 shows as "50".
            viewHolder.tvFee.setText(String.format("%.0f", rechargeItem.getRealMoney()));
        }
        if (iItemClick != null) {
            // Runs on every bind, replacing any listener left on a recycled view, and captures
            // this position's item, which may be null.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iItemClick.onItemClicked(rechargeItem);
                }
            });
        }

        return convertView;
    }

    /**
     * id is dereferenced only when the map is non-empty, so a null id fails only then.
     */
    public void resetStatus(Integer id) {
        if (viewHolderMap.keySet().size() > 0) {
            for (Integer key : viewHolderMap.keySet()) {
                ViewHolder viewHolder = viewHolderMap.get(key);
                if (viewHolder != null) {
                    if (id.equals(key)) {
                        viewHolder.layoutRoot1.setBackgroundResource(R.drawable.radius_btn_red);
                        viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.rechrageSelectedColor));
                        viewHolder.tvFee.setTextColor(context.getResources().getColor(R.color.rechrageSelectedColor2));
                    } else {
                        viewHolder.layoutRoot1.setBackgroundResource(R.drawable.radius_btn_gray);
                        viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.rechrageUnSelectedColor));
                        viewHolder.tvFee.setTextColor(context.getResources().getColor(R.color.rechrageUnSelectedColor));
                    }
                }
            }
        }
    }


    public static class ViewHolder {
        public View layoutRoot;
        public LinearLayout layoutRoot1;
        public TextView tvName;
        public TextView tvFee;
        public TextView tvDesc;

        /**
         * Must run once per inflated view before clear or any field is used.
         */
        public void viewInit(View view) {
            layoutRoot = view.findViewById(R.id.layout_root);
            layoutRoot1 = (LinearLayout) view.findViewById(R.id.layout_root1);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvFee = (TextView) view.findViewById(R.id.tv_price);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        }

        public void clear() {
            tvName.setText("");
            tvFee.setText("");
            tvDesc.setText("");
        }
    }

    /**
     * Fixes the base click interface's item type to RechargeItem.
     */
    public interface IOnItemClick extends BaseUserAdapter.IItemClick<RechargeItem>{
    }
}
