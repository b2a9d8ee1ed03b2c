/*
 * Binds redeem offers to list rows showing the merchant, period, points, product and item text.
 * allItems and items are set to the same list in the constructor, and nothing in this class
 * reassigns either one, so counting, lookup and ids all read that single list. Rows reuse a
 * ViewHolder stored as the view's tag, so child views are looked up only once per inflated row.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.RedeemItem;

import java.util.ArrayList;

public class RedeemItemAdapter extends BaseAdapter
{
    public ArrayList<RedeemItem> items;
    public ArrayList<RedeemItem> allItems;
    public Context context;

    static class ViewHolder
    {
        TextView merchant;
        TextView period;
        TextView points;
        TextView product;
        TextView redeemItem;
        TextView redeemItemDesc;
    }

    public RedeemItemAdapter(Context context, ArrayList<RedeemItem> items)
    {
        this.context = context;
        this.items = items;
        this.allItems = items;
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
        // The id is the first index in allItems whose element equals this item; since that is the
        // same list, equal duplicates share the lower index.
        return allItems.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent)
    {
        ViewHolder holder;

        // A null view means there is no row to recycle, so a new one is inflated and its six text
        // views are cached in a holder set as the tag.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_redeem_item_list_data, parent, false);
            holder = new ViewHolder();
            holder.merchant = (TextView) v.findViewById(R.id.txtMerchant);
            holder.period = (TextView) v.findViewById(R.id.txtPeriode);
            holder.points = (TextView) v.findViewById(R.id.txtPoints);
            holder.product = (TextView) v.findViewById(R.id.txtProduct);
            holder.redeemItem = (TextView) v.findViewById(R.id.txtRedeemItem);
            holder.redeemItemDesc = (TextView) v.findViewById(R.id.txtRedeemItemDesc);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        RedeemItem item = (RedeemItem) getItem(position);
        holder.merchant.setText(item.merchant);
        holder.period.setText(item.period);
        // Points are turned into text and given a suffix, so 250 is shown as "250 Points".
        holder.points.setText(String.valueOf(item.points) + " Points");
        holder.product.setText(item.product);
        holder.redeemItem.setText(item.redeemItem);
        holder.redeemItemDesc.setText(item.redeemItemDesc);

        return v;
    }
}
