/*
 * Backs a picker of colour choices held as an array of colour strings. getCount and getItem read
 * that array, and getView shows each entry as the same lens drawable tinted with its colour. A
 * cell is inflated once and then reused through a holder stored in its tag.
 */
package com.pelnemex.technovert.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnemex.technovert.R;

public class ColorPickerAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private String[] mColors;

    public ColorPickerAdapter(String[] colors, Context context) {
        mColors = colors;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mColors.length;
    }

    @Override
    public String getItem(int position) {
        return mColors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // parent is passed only for layout parameters; false leaves the list, not inflate, in
            // charge of attaching the cell.
            convertView = layoutInflater.inflate(R.layout.item_picker_cell, parent, false);
            holder.cellImageView = convertView.findViewById(R.id.picker_cell_image_view);
            convertView.setTag(holder);
        } else {
            // recycle existing view
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cellImageView.setImageResource(R.drawable.ic_lens_black_24dp);
        // parseColor reads forms such as "#RRGGBB" and throws IllegalArgumentException on a string
        // it cannot read, so every entry must be a colour it understands.
        holder.cellImageView.setColorFilter(Color.parseColor(mColors[position]));
        return convertView;
    }

    private static class ViewHolder {
        ImageView cellImageView;
    }

}
