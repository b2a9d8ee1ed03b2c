/*
 * Shows redeemed-points history in a ListView, one row per entry with activity type, points,
 * redeemed item, its description, remark and date. A full list and a displayed list start as the
 * same object, and the count, items and rows all read the displayed list. Each row keeps its text
 * views in a holder set as the view's tag, so a recycled row skips the lookups.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.RedeemHistory;

import java.util.ArrayList;

public class RedeemPointsHistoryAdapter extends BaseAdapter {
    public ArrayList<RedeemHistory> allItems;
    public Context context;
    /**
     * This field is public and can be reassigned from outside. getCount, getItem and getView all
     * read it.
     */
    public ArrayList<RedeemHistory> displayedItems;

    public RedeemPointsHistoryAdapter(Context context, ArrayList<RedeemHistory> redeemHistories) {
        this.context = context;
        this.displayedItems = redeemHistories;
        allItems = redeemHistories;
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's index in allItems. While both lists are the same object, this
        // matches the position unless an equal entry appears earlier.
        return allItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedeemPointsViewHolder holder;

        // Only a fresh row is inflated and given a holder. A recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated against the parent without attaching, so the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.row_redeem_points_history_list_data, parent,
                    false);

            holder = new RedeemPointsViewHolder();
            holder.activityTypeView = (TextView) convertView.findViewById(R.id.txtActivityType);
            holder.pointsView = (TextView) convertView.findViewById(R.id.txtPoints);
            holder.redeemItemView = (TextView) convertView.findViewById(R.id.txtRedeemItem);
            holder.redeemItemDescView = (TextView) convertView.findViewById(R.id.txtRedeemItemDesc);
            holder.remarkView = (TextView) convertView.findViewById(R.id.txtRemark);
            holder.dateView = (TextView) convertView.findViewById(R.id.txtTransactionDate);

            convertView.setTag(holder);
        } else {
            holder = (RedeemPointsViewHolder) convertView.getTag();
        }

        RedeemHistory item = (RedeemHistory) getItem(position);

        holder.activityTypeView.setText(item.activityType);
        // Redeemed points are shown as a deduction. For example, points 100 reads "-100 Points".
        holder.pointsView.setText("-" + String.valueOf(item.points) + " Points");
        holder.redeemItemView.setText(item.redeemItem);
        holder.redeemItemDescView.setText(item.redeemItemDesc);
        holder.remarkView.setText(item.remark);
        holder.dateView.setText(item.date);

        return convertView;
    }

    static class RedeemPointsViewHolder {
        TextView activityTypeView;
        TextView pointsView;
        TextView redeemItemView;
        TextView redeemItemDescView;
        TextView remarkView;
        TextView dateView;

    }

}
