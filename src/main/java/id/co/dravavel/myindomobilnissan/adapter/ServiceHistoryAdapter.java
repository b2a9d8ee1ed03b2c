/*
 * Shows service history in a ListView and narrows it by dealer name through a Filter. allItems
 * holds the full list, and displayedItems holds what getCount, getItem and getView read.
 * ServiceFilter builds the narrowed list in performFiltering, which Android's Filter runs off the
 * UI thread. publishResults swaps that list in and calls notifyDataSetChanged to redraw. Rows keep
 * their text views in a holder stored as the view tag.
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
import id.co.dravavel.myindomobilnissan.model.ServiceHistoryItem;

import java.util.ArrayList;

public class ServiceHistoryAdapter extends BaseAdapter implements Filterable {

    /**
     * Created lazily by getFilter and then reused, so repeated filter requests share one instance.
     */
    ServiceFilter filter;
    public ArrayList<ServiceHistoryItem> allItems;
    public Context context;
    public ArrayList<ServiceHistoryItem> displayedItems;

    public ServiceHistoryAdapter(Context context, ArrayList<ServiceHistoryItem> serviceHisItems) {
        this.context = context;
        // Both fields start as the same list object, so every record is shown until a filter runs.
        this.displayedItems = serviceHisItems;
        allItems = serviceHisItems;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ServiceFilter();
        }
        return filter;

    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index in the full list as found by indexOf, which uses
        // ServiceHistoryItem's equals. Filtered rows are copies, so their id depends on that
        // method.
        return allItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder;

        // Only a fresh row is inflated and given a holder. A recycled row's tag already holds its
        // text views.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated against the parent without attaching, so the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.row_service_history_list_data, parent, false);

            holder = new ServiceViewHolder();
            holder.dealerNameView = (TextView) convertView.findViewById(R.id.txtDealerName);
            holder.serviceDateView = (TextView) convertView.findViewById(R.id.txtServiceDate);
            holder.kmView = (TextView) convertView.findViewById(R.id.textKM);

            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        ServiceHistoryItem serviceHistoryItem = (ServiceHistoryItem) getItem(position);

        holder.dealerNameView.setText(serviceHistoryItem.dealerName);
        holder.serviceDateView.setText(serviceHistoryItem.serviceDate);
        // The mileage gets a prefix. For example, km 15000 shows as "KM : 15000".
        holder.kmView.setText("KM : " + serviceHistoryItem.km);

        return convertView;
    }

    static class ServiceViewHolder {
        TextView dealerNameView;
        TextView serviceDateView;
        TextView kmView;
    }

    // Filters service records by dealer name, case-insensitively
    private class ServiceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list itself. Otherwise records whose
            // dealer name contains the text are kept, with both sides upper-cased, so "ind"
            // matches "PT Indo".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ServiceHistoryItem> filterLIst = new ArrayList<>();

                for (int i = 0; i < allItems.size(); i++) {
                    // dealerName must not be null, because toUpperCase is called on it.
                    if ((allItems.get(i).dealerName.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        // Each match is copied into a new item instead of sharing the object in
                        // allItems.
                        ServiceHistoryItem serviceHistoryItem = new ServiceHistoryItem(
                                allItems.get(i).dealerName, allItems.get(i).serviceDate,
                                allItems.get(i).km);
                        filterLIst.add(serviceHistoryItem);

                    }
                }

                results.count = filterLIst.size();
                results.values = filterLIst;

            } else {
                results.count = allItems.size();
                results.values = allItems;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the reference is replaced, so allItems stays whole for the next filter.
            displayedItems = (ArrayList<ServiceHistoryItem>) results.values;
            notifyDataSetChanged();
        }
    }

}
