/*
 * Shows cart items with minus and plus buttons and keeps a running price total for the screen that
 * owns the list. getView binds each row and wires its buttons to adjustQuantity. That method
 * changes the quantity on the shared CartItem, updates totalPrice and writes the new total into
 * the static text view on SpAccAddActivity, so that view must be set before any button is pressed.
 * Because the list is held by reference, quantity changes are seen by any other code holding the
 * same list.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.helper.ThousandSeparatorTextWatcher;
import id.co.dravavel.myindomobilnissan.model.CartItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.view.SpAccAddActivity;

import java.util.ArrayList;

public class CartItemAdapter extends BaseAdapter
{
    public ArrayList<CartItem> items;
    public Context context;

    static class ViewHolder
    {
        TextView itemCode;
        TextView priceHidden;
        ImageView itemImage;
        TextView itemName;
        TextView itemPrice;
        TextView quantityText;
        Button minButton;
        Button plusButton;
    }

    public CartItemAdapter(Context context, ArrayList<CartItem> items)
    {
        this.context = context;
        this.items = items;
    }

    // running total price of all selected items
    public int totalPrice = 0;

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
        // The id comes from indexOf, so it is the first equal element's index; equal duplicates
        // share it.
        return items.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent)
    {
        ViewHolder holder;

        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_sp_acc_item_list_data, parent, false);
            holder = new ViewHolder();
            holder.itemCode = (TextView) v.findViewById(R.id.txtItemCode);
            holder.priceHidden = (TextView) v.findViewById(R.id.txtItemPriceHidden);
            holder.itemImage = (ImageView) v.findViewById(R.id.imageViewItem);
            holder.itemName = (TextView) v.findViewById(R.id.txtItemName);
            holder.itemPrice = (TextView) v.findViewById(R.id.txtItemPrice);
            holder.quantityText = (TextView) v.findViewById(R.id.txtQty);
            holder.minButton = (Button) v.findViewById(R.id.btnMin);
            holder.plusButton = (Button) v.findViewById(R.id.btnPlus);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        CartItem item = (CartItem) getItem(position);
        holder.itemCode.setText(item.itemCode);
        // The raw price string goes into its own view as well as into the "Rp " label below, which
        // shows it without adding separators.
        holder.priceHidden.setText(item.price);
        holder.itemName.setText(item.itemName);
        String priceText = "Rp " + item.price;
        holder.itemPrice.setText(priceText);
        holder.quantityText.setText(item.quantity + "");
        // The image URL is the item's image path appended to the item image base URL, with a white
        // placeholder while it loads and the not-found drawable if loading fails.
        Glide.with(context)
                .load(ApiUrls.ITEM_IMAGE_BASE_URL + item.image).placeholder(R.color.colorWhite)
                .error(R.drawable.image_not_found)
                .into(holder.itemImage);

        // The listeners below capture this reference and, when clicked, update the quantity view
        // of the row they were set on.
        ViewHolder finalHolder = holder;

        // Listeners are replaced on every bind, so a recycled row's buttons act on the position
        // the row shows now, not the one it was created for.
        holder.minButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                adjustQuantity(position, finalHolder.quantityText, -1);
            }
        });

        holder.plusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                adjustQuantity(position, finalHolder.quantityText, 1);
            }
        });

        return v;
    }

    /**
     * Moves the quantity by exactly one unit: any positive delta adds one, and any other delta
     * removes one, so the size of delta is ignored. Example: unit price 5000, quantity 2 and
     * totalPrice 10000; plus gives quantity 3 and totalPrice 15000, and minus gives quantity 1 and
     * totalPrice 5000.
     */
    private void adjustQuantity(int position, TextView quantityView, int delta)
    {
        int unitPrice = 0;
        CartItem item = (CartItem) getItem(position);

        if (delta > 0)
        {
            item.quantity++;
            // Separators are stripped before parsing; any other non-digit characters still make
            // parseInt throw NumberFormatException.
            unitPrice = Integer.parseInt(ThousandSeparatorTextWatcher.removeSeparators(item.price));
            totalPrice += unitPrice;
            // The displayed total is this adapter's own totalPrice, so it reflects only presses
            // made through this instance since it was created with a total of zero.
            SpAccAddActivity.totalPriceText.setText("Rp " + ThousandSeparatorTextWatcher.addThousandSeparators(totalPrice + ""));
        }
        else if (item.quantity > 0)
        {
            item.quantity = item.quantity - 1;
            // This branch runs only while the quantity is above zero, so neither the quantity nor
            // its share of the total drops below zero; at zero a minus press changes nothing but
            // still rewrites the quantity text.
            unitPrice = Integer.parseInt(ThousandSeparatorTextWatcher.removeSeparators(item.price));
            totalPrice -= unitPrice;
            SpAccAddActivity.totalPriceText.setText("Rp " + ThousandSeparatorTextWatcher.addThousandSeparators(totalPrice + ""));
        }

        quantityView.setText(item.quantity + "");
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
