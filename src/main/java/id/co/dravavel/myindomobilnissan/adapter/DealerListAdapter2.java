/*
 * Shows dealers in a list and narrows it with a case-insensitive search by name. Two lists are
 * kept: allDealers, the full list given to the constructor, and dealers, the list currently shown;
 * both start as the same object. getFilter returns one reused DealerFilter. Its performFiltering
 * builds a list of copied matching dealers, and its publishResults makes that list the new dealers
 * and refreshes the view. Counting, item lookup and row binding read dealers, while searching and
 * ids read allDealers.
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

public class DealerListAdapter2 extends BaseAdapter implements Filterable
{
    public ArrayList<DealerInfo> dealers;
    public Context context;
    public ArrayList<DealerInfo> allDealers;
    /**
     * Created lazily by getFilter and reused for every later search.
     */
    DealerFilter filter;

    static class ViewHolder
    {
        TextView dealerName;
        TextView dealerAddress;
        TextView dealerId;
        TextView dealerArea;
        TextView dealerPhone;
        TextView dealerEmail;
        TextView dealerLatitude;
        TextView dealerLongitude;
        TextView dealerOpenHour;
        TextView dealerCloseHour;
        TextView dealerType;
        TextView dealerIsEra;
        TextView dealerPic;
    }

    public DealerListAdapter2(Context context, ArrayList<DealerInfo> dealers)
    {
        this.context = context;
        this.dealers = dealers;
        // Both fields point to the same list, so until a filter publishes results, any change the
        // caller makes to that list shows through both.
        this.allDealers = dealers;
    }

    @Override
    public int getCount()
    {
        return dealers.size();
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new DealerFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int i)
    {
        return dealers.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the row item's index in the full list, found with equals. Filtered rows are
        // copies, so a match depends on how DealerInfo defines equality, and the result is -1 when
        // nothing matches.
        return allDealers.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent)
    {
        DealerListAdapter2.ViewHolder holder;

        // With no recycled view, a row is inflated and every dealer attribute, including
        // coordinates, hours and type, gets its own cached TextView.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_dealer_list_data, parent, false);

            holder = new DealerListAdapter2.ViewHolder();
            holder.dealerName = (TextView) v.findViewById(R.id.txtDealerName);
            holder.dealerAddress = (TextView) v.findViewById(R.id.txtDealerAddress);
            holder.dealerId = (TextView) v.findViewById(R.id.txtDealerId);
            holder.dealerArea = (TextView) v.findViewById(R.id.txtDealerArea);
            holder.dealerPhone = (TextView) v.findViewById(R.id.txtDealerPhone);
            holder.dealerEmail = (TextView) v.findViewById(R.id.txtDealerEmail);
            holder.dealerLatitude = (TextView) v.findViewById(R.id.txtDealerLatitude);
            holder.dealerLongitude = (TextView) v.findViewById(R.id.txtDealerLongitude);
            holder.dealerOpenHour = (TextView) v.findViewById(R.id.txtDealerOpenHour);
            holder.dealerCloseHour = (TextView) v.findViewById(R.id.txtDealerCloseHour);
            holder.dealerType = (TextView) v.findViewById(R.id.txtDealerTipeDealer);
            holder.dealerIsEra = (TextView) v.findViewById(R.id.txtDealerIsEra);
            holder.dealerPic = (TextView) v.findViewById(R.id.txtDealerPic);
            v.setTag(holder);
        }
        else
        {
            holder = (DealerListAdapter2.ViewHolder) v.getTag();
        }

        // Every field is written on each bind, so a recycled row never keeps text from the dealer
        // it showed before.
        DealerInfo item = (DealerInfo) getItem(position);
        holder.dealerName.setText(item.name);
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

        return v;
    }

    private class DealerFilter extends Filter
    {
        /**
         * Filter runs this off the UI thread; it only reads allDealers and builds a new list.
         * Matching is a substring test on the upper-cased name, so a search for "ind" matches
         * names containing "Ind" or "IND".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults result = new FilterResults();

            ArrayList<DealerInfo> tempList = new ArrayList<DealerInfo>();
            if (constraint != null && constraint.length() > 0)
            {
                for (int i = 0; i < allDealers.size(); i++)
                {
                    if (allDealers.get(i).name.toUpperCase().contains(constraint.toString().toUpperCase()))
                    {
                        // Each match is a new DealerInfo built from the same field values, so the
                        // filtered list shares no DealerInfo objects with allDealers.
                        tempList.add(new DealerInfo(
                                allDealers.get(i).id,
                                allDealers.get(i).name,
                                allDealers.get(i).address,
                                allDealers.get(i).area,
                                allDealers.get(i).phone,
                                allDealers.get(i).email,
                                allDealers.get(i).latitude,
                                allDealers.get(i).longitude,
                                allDealers.get(i).openHour,
                                allDealers.get(i).closeHour,
                                allDealers.get(i).type,
                                allDealers.get(i).isEra,
                                allDealers.get(i).pic
                        ));
                    }
                }

                result.count = tempList.size();
                result.values = tempList;
            }
            else
            {
                // A null or empty search returns the full list object itself, not a copy, so
                // dealers and allDealers are one list again.
                result.count = allDealers.size();
                result.values = allDealers;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // This runs on the UI thread; it swaps the reference that getCount and getView read,
            // then notifies the list so it redraws.
            dealers = (ArrayList<DealerInfo>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
