/*
 * Backs a spinner with an array of VehicleItem and shows each item's getName() in black, both in
 * the closed spinner and in its drop-down list. Items are read from the array kept in the
 * constructor rather than from ArrayAdapter's own storage, and an item's id is its position.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.model.VehicleItem;

public class ItemSpinnerAdapter extends ArrayAdapter<VehicleItem> {
    public VehicleItem[] items;

    public ItemSpinnerAdapter(Context context, int resourceId, VehicleItem[] objects) {
        super(context, resourceId, objects);
        items = objects;
    }

    @Override
    public VehicleItem getItem(int position) {
        return items[position];
    }

    @Override
    public int getCount() {
        // The count comes from the kept array, so an empty array shows no entries.
        return items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the resource given to the constructor is a TextView layout. The text
        // the base class set is then replaced with getName().
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setTextColor(Color.BLACK);
        textView.setText(items[position].getName());
        return textView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is the same cast and text replacement as in the drop-down, applied to the closed
        // spinner's view.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(items[position].getName());
        return view;
    }

}
