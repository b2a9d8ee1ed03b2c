/*
 * Lists cart items read-only for an order confirmation, each row showing the item code, the name,
 * the unit price with its quantity, and a line total. The adapter keeps the caller's list by
 * reference, so changes the caller makes appear after notifyDataSetChanged. Rows are recycled:
 * each row's child views are looked up once and kept in a ViewHolder stored as the view's tag.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.helper.ThousandSeparatorTextWatcher;
import id.co.dravavel.myindomobilnissan.model.CartItem;

import java.util.ArrayList;

public class AccItemConfirmationAdapter extends BaseAdapter
{
    public ArrayList<CartItem> items;
    public Context context;

    static class ViewHolder
    {
        TextView itemCode;
        TextView itemName;
        TextView itemPrice;
        TextView total;
    }

    public AccItemConfirmationAdapter(Context context, ArrayList<CartItem> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the first index whose element equals this row's item, so two equal items in
        // the list share the lower index.
        return items.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent)
    {
        ViewHolder holder;

        // A null view means there is no recycled row, so a new one is inflated and its child views
        // are cached in a holder set as the tag; the else branch reads that holder back.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_sp_acc_item_confirmation, parent, false);
            holder = new ViewHolder();
            holder.itemCode = (TextView) v.findViewById(R.id.txtItemCode);
            holder.itemName = (TextView) v.findViewById(R.id.txtItemName);
            holder.itemPrice = (TextView) v.findViewById(R.id.txtItemPrice);
            holder.total = (TextView) v.findViewById(R.id.txtTotal);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        CartItem item = (CartItem) getItem(position);
        holder.itemCode.setText(item.itemCode);
        holder.itemName.setText(item.itemName);
        String priceText = "Rp " + ThousandSeparatorTextWatcher.addThousandSeparators(item.price) + " x " + item.quantity;
        holder.itemPrice.setText(priceText);
        // The price is parsed as a plain integer, so Integer.parseInt throws NumberFormatException
        // if it holds anything but an optional sign and digits. Example: price "15000" with
        // quantity 3 gives 45000, which is passed as "45000" to addThousandSeparators.
        int total = Integer.parseInt(item.price) * item.quantity;
        holder.total.setText("Rp " + ThousandSeparatorTextWatcher.addThousandSeparators(String.valueOf(total)));

        return v;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
