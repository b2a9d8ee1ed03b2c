/*
 * Shows points history entries in a ListView, one row per entry with loyalty, points, source,
 * date, type and type description. The adapter keeps a full list and a displayed list that start
 * as the same object, and the count, items and rows all read the displayed list. Each row keeps
 * its text views in a holder stored as the view's tag, so recycled rows skip the lookups.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.PointsHistory;

import java.util.ArrayList;

public class PointsHistoryAdapter extends BaseAdapter {
    public ArrayList<PointsHistory> allItems;
    public Context context;
    /**
     * This field is public and can be reassigned from outside. getCount, getItem and getView all
     * read it.
     */
    public ArrayList<PointsHistory> displayedItems;

    public PointsHistoryAdapter(Context context, ArrayList<PointsHistory> pointHistoryItems) {
        this.context = context;
        this.displayedItems = pointHistoryItems;
        allItems = pointHistoryItems;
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
        // equals the position unless an equal entry appears earlier.
        return allItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PointsViewHolder holder;

        // Only a fresh row is inflated and given a holder. A recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated against the parent without attaching, so the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.row_points_history_list_data, parent, false);

            holder = new PointsViewHolder();
            holder.loyaltyView = (TextView) convertView.findViewById(R.id.txtLoyalty);
            holder.pointsView = (TextView) convertView.findViewById(R.id.txtPoints);
            holder.sourceView = (TextView) convertView.findViewById(R.id.txtSource);
            holder.dateView = (TextView) convertView.findViewById(R.id.txtTransactionDate);
            holder.typeView = (TextView) convertView.findViewById(R.id.txtTransactionType);
            holder.typeDescView = (TextView) convertView
                    .findViewById(R.id.txtTransactionTypeDesc);

            convertView.setTag(holder);
        } else {
            holder = (PointsViewHolder) convertView.getTag();
        }

        PointsHistory item = (PointsHistory) getItem(position);

        // Loyalty and points are shown as gains. For example, loyalty 5 and points 20 read "+5
        // Loyalty" and "+20 Points".
        holder.loyaltyView.setText("+" + String.valueOf(item.loyalty) + " Loyalty");
        holder.pointsView.setText("+" + String.valueOf(item.points) + " Points");
        holder.sourceView.setText(item.source);
        holder.dateView.setText(item.date);
        holder.typeView.setText(item.type);
        holder.typeDescView.setText(item.typeDesc);

        return convertView;
    }

    static class PointsViewHolder {
        TextView loyaltyView;
        TextView pointsView;
        TextView sourceView;
        TextView dateView;
        TextView typeView;
        TextView typeDescView;
    }

}
