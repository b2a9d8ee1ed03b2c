/*
 * Shows dealers with their distance and details, and filters them by name. getView binds a
 * DealerInfo to a recycled row, writing each field into its own text view. DealerFilter copies the
 * matching dealers from allItems into a new list, which replaces items before the list redraws.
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
import id.co.dravavel.myindomobilnissan.model.DealerInfo;

import java.util.ArrayList;

/**
 * Shows dealers in a list. `items` is what is displayed, and `allItems` keeps the full list
 * for searching.
 */
public class DealerListAdapter extends BaseAdapter implements Filterable{
    public Context context;
    /**
     * Same object until a non-empty filter gives items a new list.
     */
    public ArrayList<DealerInfo> items, allItems;
    /**
     * Created on the first getFilter call and reused after that.
     */
    DealerFilter filter;

    public DealerListAdapter(Context ctx, ArrayList<DealerInfo> items) {
        context 			= ctx;
        this.items 			= items;
        this.allItems 	= items;
    }

    @Override
    public int getCount() {
        // getCount() represents how many items are in the list
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new DealerFilter();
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
        DealerViewHolder holder = null;

        if (row == null) {
            // inflate the row layout
            // use a ViewHolder to avoid redundant calls to findViewById()
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_dealer_list_by_distance_data, parent, false);

            holder 					    = new DealerViewHolder();
            holder.dealerName 			= (TextView) row.findViewById(R.id.txtDealerName);
            holder.distance 			= (TextView) row.findViewById(R.id.txtDistance);
            holder.dealerAddress     	= (TextView) row.findViewById(R.id.txtDealerAddress);
            holder.dealerId     		= (TextView) row.findViewById(R.id.txtDealerId);
            holder.dealerArea       	= (TextView) row.findViewById(R.id.txtDealerArea);
            holder.dealerPhone          =(TextView) row.findViewById(R.id.txtDealerPhone);
            holder.dealerEmail          = (TextView) row.findViewById(R.id.txtDealerEmail);
            holder.dealerLatitude       = (TextView) row.findViewById(R.id.txtDealerLatitude);
            holder.dealerLongitude      = (TextView) row.findViewById(R.id.txtDealerLongitude);
            holder.dealerOpenHour       = (TextView) row.findViewById(R.id.txtDealerOpenHour);
            holder.dealerCloseHour      = (TextView) row.findViewById(R.id.txtDealerCloseHour);
            holder.dealerType           = (TextView) row.findViewById(R.id.txtDealerTipeDealer);
            holder.dealerIsEra          = (TextView) row.findViewById(R.id.txtDealerIsEra);
            holder.dealerPic            = (TextView) row.findViewById(R.id.txtDealerPic);
            row.setTag(holder);

        } else {
            holder = (DealerViewHolder) row.getTag();
        }
        // object item based on the position
        final DealerInfo item = (DealerInfo) getItem(position);
        // assign values
        holder.dealerName.setText(item.name);
        // Distance gets a unit suffix but is not rounded here, so 2.5 is shown as 2.5 KM with
        // whatever digits the value carries.
        holder.distance.setText(item.distance +" KM");
        holder.dealerAddress.setText(item.address);
        holder.dealerId.setText(item.id);
        holder.dealerArea.setText(item.area);
        holder.dealerPhone.setText(item.phone);
        holder.dealerEmail.setText(item.email);
        holder.dealerLatitude.setText(item.latitude);
        holder.dealerLongitude.setText(item.longitude);
        holder.dealerOpenHour.setText(item.openHour);
        holder.dealerCloseHour.setText(item.closeHour);
        holder.dealerType.setText(item.type);
        holder.dealerIsEra.setText(item.isEra);
        holder.dealerPic.setText(item.pic);
        return row;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    /**
     * Holds one text view for each displayed DealerInfo field and is cached in the row's tag.
     */
    static class DealerViewHolder {
        TextView dealerName ,
        dealerAddress, dealerId, dealerArea, dealerPhone, dealerEmail, dealerLatitude, dealerLongitude, dealerOpenHour, dealerCloseHour, dealerType, dealerIsEra, dealerPic, distance;
    }

    /**
     * Filter runs the search on a worker thread and publishes the result on the UI thread.
     */
    private class DealerFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<DealerInfo> filterList;
            // Non-empty text keeps dealers whose name contains it, ignoring case, so the text bar
            // matches the name XBARY.
            if (constraint != null && constraint.length() > 0) {
                filterList = new ArrayList<DealerInfo>();
                for (int i = 0; i < allItems.size(); i++) {
                    // name must be non-null on every item, or toUpperCase() fails during
                    // filtering.
                    if ((allItems.get(i).name.toUpperCase()).contains(constraint.toString().toUpperCase())
                            ) {
                        // Arguments must follow DealerInfo's constructor order. There, distance
                        // comes last and address comes before area.
                        DealerInfo listItem = new DealerInfo(
                                allItems.get(i).id,
                                allItems.get(i).name,
                                allItems.get(i).address,
                                allItems.get(i).area,
                                allItems.get(i).phone, allItems.get(i).email,
                                allItems.get(i).latitude,
                                allItems.get(i).longitude,
                                allItems.get(i).openHour,
                                allItems.get(i).closeHour,
                                allItems.get(i).type, allItems.get(i).isEra,
                                allItems.get(i).pic,
                                allItems.get(i).distance);
                        filterList.add(listItem);
                    }
                }
                // count is the number of matched copies.
                results.count = filterList.size();
            } else {
                results.count = allItems.size();
                // Null or empty text restores allItems itself, so items and allItems are the same
                // object again and every dealer is shown.
                filterList = allItems;
            }
            results.values = filterList;

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list changes; allItems keeps every dealer for the next search.
            items = (ArrayList<DealerInfo>) results.values;
            notifyDataSetChanged();
        }
    }
}
