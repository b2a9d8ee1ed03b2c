/*
 * Shows cart orders in a ListView and narrows them by dealer name through a Filter. Two lists are
 * kept: allItems is the full list passed in, and displayedItems is what getCount, getItem and
 * getView read. OrderFilter builds the narrowed list in performFiltering, which Android's Filter
 * runs off the UI thread. publishResults swaps that list into displayedItems and calls
 * notifyDataSetChanged so the rows redraw. Each row stores a holder in its view tag, so its text
 * views are looked up once per inflated row.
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
import id.co.dravavel.myindomobilnissan.model.CartItem;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter implements Filterable {

    /**
     * Created lazily by getFilter and then reused, so every filter request goes through one
     * instance.
     */
    OrderFilter filter;
    public ArrayList<CartItem> allItems;
    public Context context;
    public ArrayList<CartItem> displayedItems;

    public OrderListAdapter(Context context, ArrayList<CartItem> ordersItem) {
        this.context = context;
        // Both fields start as the same list object, so until a filter runs the displayed rows are
        // the full list.
        this.displayedItems = ordersItem;
        allItems = ordersItem;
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
            filter = new OrderFilter();
        }
        return filter;

    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index in the full list as found by indexOf, which compares with
        // CartItem's equals. Filtered rows are new objects, so their id depends on that method.
        return allItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;

        // Only a fresh row is inflated and given a holder. A recycled row's tag already holds its
        // text views.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated against the parent without attaching, so the row keeps its layout
            // parameters and the ListView adds it itself.
            convertView = inflater.inflate(R.layout.row_sp_acc_order_list_data, parent, false);

            holder = new OrderViewHolder();
            holder.orderIdView = (TextView) convertView.findViewById(R.id.txtOrderID);
            holder.orderDateView = (TextView) convertView.findViewById(R.id.txtOrderDate);
            holder.dealerNameView = (TextView) convertView.findViewById(R.id.txtDealerName);
            holder.orderStatusView = (TextView) convertView.findViewById(R.id.txtOrderStatus);
            holder.idView = (TextView) convertView.findViewById(R.id.txtID);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        CartItem cartItem = (CartItem) getItem(position);

        // The order id gets a fixed prefix. For example, orderId 123 shows as "Order ID : 123".
        holder.orderIdView.setText("Order ID : " + cartItem.orderId);
        holder.orderDateView.setText(cartItem.orderDate);
        holder.dealerNameView.setText(cartItem.dealerName);
        holder.orderStatusView.setText(cartItem.status);
        holder.idView.setText(cartItem.id);

        return convertView;
    }

    static class OrderViewHolder {
        TextView orderIdView;
        TextView orderDateView;
        TextView dealerNameView;
        TextView orderStatusView;
        TextView idView;
    }

    // Filters orders by dealer name, case-insensitively
    private class OrderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list itself. Any other text keeps the
            // orders whose dealer name contains it, with both sides upper-cased, so "ind" matches
            // "PT Indo".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<CartItem> filterLIst = new ArrayList<>();

                for (int i = 0; i < allItems.size(); i++) {
                    // dealerName must not be null, because toUpperCase is called on it.
                    if ((allItems.get(i).dealerName.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        // Each match is copied into a new CartItem rather than shared with
                        // allItems.
                        CartItem orderItem = new CartItem(allItems.get(i).orderId,
                                allItems.get(i).orderDate,
                                allItems.get(i).dealerName,
                                allItems.get(i).status,
                                allItems.get(i).id);
                        filterLIst.add(orderItem);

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
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Only the reference is replaced, so allItems stays whole and the next filter still
            // searches every order.
            displayedItems = (ArrayList<CartItem>) results.values;
            notifyDataSetChanged();
        }
    }

}
