/*
 * Shows a list of notification messages and filters it by title. Each message is shown both as raw
 * and as HTML-rendered text, and unread ones are highlighted. getView binds a DocumentCount to a
 * recycled row. CampaignFilter builds a filtered copy from allItems and swaps it into items before
 * the redraw. The static lastMessage holds the message of the most recently bound row.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.DocumentCount;

import java.util.ArrayList;

/**
 * Same pattern as the other adapters: `items` is what is shown, and `allItems` is the full
 * list.
 */
public class CampaignListAdapter extends BaseAdapter implements Filterable{
    public Context context;
    public ArrayList<DocumentCount> items, allItems;
    CampaignFilter filter;
    /**
     * Static and shared by all instances; it changes on every getView call, so it reflects
     * whichever row the list bound last, not a chosen item.
     */
    public static String lastMessage;

    public CampaignListAdapter(Context ctx, ArrayList<DocumentCount> items) {
        context 			= ctx;
        this.items 			= items;
        this.allItems 		= items;
    }

    @Override
    public int getCount() {
        // getCount() represents how many items are in the list
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new CampaignFilter();
        return filter;
    }

    @Override
    public Object getItem(int position) {
        // get the data item for position
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // this method needs to "return an Id that uniquely represents the data item
        // at a given position"
        return allItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // create a view for the item at [position] and return it so that
        // the list can place it on screen.
        CampaignViewHolder holder = null;

        if (row == null) {
            // inflate the row layout
            // use a ViewHolder to avoid redundant calls to findViewById()
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_campaign_list_data, parent, false);

            holder 					= new CampaignViewHolder();
            holder.title 			= (TextView) row.findViewById(R.id.txtJudul);
            holder.message     		= (TextView) row.findViewById(R.id.txtMessage);
            holder.isRead           =(TextView) row.findViewById(R.id.txtIsRead);
            holder.notifId          = (TextView) row.findViewById(R.id.txtNotifId);
            holder.image            = (TextView) row.findViewById(R.id.txtImage);
            holder.dates            = (TextView) row.findViewById(R.id.txtDates);
            holder.shortMessage     = (TextView) row.findViewById(R.id.txtShortMessage);

            row.setTag(holder);

        } else {
            holder = (CampaignViewHolder) row.getTag();
        }
        // object item based on the position
        final DocumentCount item = (DocumentCount) getItem(position);
        // assign values
        holder.title.setText(item.title);
        holder.notifId.setText(item.notifId);
        // isRead must be integer text because it is parsed below to pick the background: 0 means
        // unread, any other number gives white, and non-numeric text throws NumberFormatException.
        holder.isRead.setText(item.isRead);
        holder.image.setText(item.image);
        holder.dates.setText(item.dates);
        // The short message view gets the raw text, while the message view below gets the same
        // text rendered from HTML.
        holder.shortMessage.setText(item.message);
        lastMessage = item.message;
        // The flags argument exists from Android 7; compact mode separates block elements with
        // single line breaks, and older versions use the one-argument call.
        holder.message.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(lastMessage, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(lastMessage));
        // unread entries get a highlighted background
        row.setBackgroundResource((Integer.parseInt(item.isRead) == 0 ? R.color.colorNotif : R.color.colorWhite));

        return row;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    /**
     * Caches one row's views and is stored in the row's tag.
     */
    static class CampaignViewHolder {
        TextView title;
        TextView message;
        TextView isRead;
        TextView notifId;
        TextView image;
        TextView dates;
        TextView shortMessage;
    }

    private class CampaignFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<DocumentCount> filterList;
            if (constraint != null && constraint.length() > 0) {
                filterList = new ArrayList<DocumentCount>();
                for (int i = 0; i < allItems.size(); i++) {
                    // Matching uses the title only and ignores case, so the text sale keeps a
                    // title of Big SALE Today. Every title must be non-null.
                    if (!allItems.get(i).title.toUpperCase().contains(constraint.toString().toUpperCase())) continue;
                    // The copies also carry category and time, which the row does not show.
                    DocumentCount listItem = new DocumentCount(
                            allItems.get(i).title,
                            allItems.get(i).message,
                            allItems.get(i).category,
                            allItems.get(i).isRead,
                            allItems.get(i).notifId,
                            allItems.get(i).image,
                            allItems.get(i).time,
                            allItems.get(i).dates);
                    filterList.add(listItem);
                }
                results.count = filterList.size();
            } else {
                results.count = allItems.size();
                // Null or empty text restores allItems itself, so items and allItems are once
                // again the same object.
                filterList = allItems;
            }
            results.values = filterList;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list changes; allItems keeps every message for the next search.
            items = (ArrayList<DocumentCount>) results.values;
            notifyDataSetChanged();
        }
    }
}
