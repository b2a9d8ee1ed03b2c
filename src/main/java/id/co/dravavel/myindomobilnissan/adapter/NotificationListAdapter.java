/*
 * Lists notifications, tints unread rows, and filters the list by notification type. allItems
 * holds the list given to the constructor and items the list currently shown; both start as the
 * same object. The one reused NotificationFilter builds copied matches from allItems off the UI
 * thread, and its publishResults swaps them into items and refreshes. Counting, lookup and row
 * binding read items, while searching and ids read allItems.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.NotificationItem;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter implements Filterable
{
    public ArrayList<NotificationItem> items;
    public Context context;
    public ArrayList<NotificationItem> allItems;
    /**
     * Created lazily by getFilter and reused for every later search.
     */
    NotificationFilter filter;

    static class ViewHolder
    {
        TextView vehicleDesc;
        TextView notifDate;
        TextView notifType;
        TextView status;
        TextView notifId;
        TextView isRead;
    }

    public NotificationListAdapter(Context context, ArrayList<NotificationItem> items)
    {
        this.context = context;
        this.items = items;
        // Both fields point to the same list, so until a filter publishes results, any change the
        // caller makes to that list shows through both.
        this.allItems = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new NotificationFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the index in the full list, found with equals(). Filtered rows are new
        // NotificationItem objects, so the match depends on how that class defines equality, and it
        // is -1 when nothing matches.
        return allItems.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent)
    {
        NotificationListAdapter.ViewHolder holder;

        // With no recycled view, a row is inflated and its six text views are cached in a holder
        // stored as the tag.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_notification_list_data, parent, false);
            holder = new NotificationListAdapter.ViewHolder();
            holder.vehicleDesc = (TextView) v.findViewById(R.id.txtVehicleDesc);
            holder.notifDate = (TextView) v.findViewById(R.id.txtNotifDate);
            holder.notifType = (TextView) v.findViewById(R.id.txtNotifType);
            holder.status = (TextView) v.findViewById(R.id.textStatus);
            holder.notifId = (TextView) v.findViewById(R.id.txtNotifId);
            holder.isRead = (TextView) v.findViewById(R.id.txtIsRead);
            v.setTag(holder);
        }
        else
        {
            holder = (NotificationListAdapter.ViewHolder) v.getTag();
        }

        NotificationItem item = (NotificationItem) getItem(position);
        holder.vehicleDesc.setText(item.vehicleDesc);
        holder.notifDate.setText(item.notifDate);
        holder.notifType.setText(item.notifType);
        holder.status.setText(item.status);
        holder.notifId.setText(item.notifId);
        holder.isRead.setText(item.isRead);

        // isRead is parsed as an int, so a non-numeric value makes parseInt throw
        // NumberFormatException. Example: "0" gives the colorNotif background, and "1" or any
        // other number gives white.
        int readFlag = Integer.parseInt(item.isRead);
        if (readFlag == 0)
        {
            v.setBackgroundResource(R.color.colorNotif);
        }
        else
        {
            // The background is set in both branches because a recycled row would otherwise keep
            // the tint of the notification it showed before.
            v.setBackgroundResource(R.color.colorWhite);
        }

        return v;
    }

    private class NotificationFilter extends Filter
    {
        /**
         * This reads allItems and builds a fresh list. Matching is a substring test on the
         * upper-cased notifType, so "serv" matches a type of "Service".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults result = new FilterResults();

            ArrayList<NotificationItem> tempList = new ArrayList<NotificationItem>();
            if (constraint != null && constraint.length() > 0)
            {
                for (int i = 0; i < allItems.size(); i++)
                {
                    if (allItems.get(i).notifType.toUpperCase().contains(constraint.toString().toUpperCase()))
                    {
                        // Each match is a new NotificationItem with the same field values, which
                        // is why getItemId depends on equality.
                        tempList.add(new NotificationItem(
                                allItems.get(i).vehicleDesc,
                                allItems.get(i).notifDate,
                                allItems.get(i).notifType,
                                allItems.get(i).status,
                                allItems.get(i).notifId,
                                allItems.get(i).isRead
                        ));
                    }
                }

                result.count = tempList.size();
                result.values = tempList;
            }
            else
            {
                // A null or empty search returns the full list object itself, so items and
                // allItems are one list again.
                result.count = allItems.size();
                result.values = allItems;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // This runs on the UI thread; it replaces the list that getCount and getView read,
            // then notifies so the rows redraw.
            items = (ArrayList<NotificationItem>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
