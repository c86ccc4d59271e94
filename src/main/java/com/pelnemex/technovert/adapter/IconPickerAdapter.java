/*
 * Backs a picker of icons held as an array of drawable resource ids. getItem returns the id at a
 * position, and getView sets it as the image of a reused cell. It uses the same cell layout as the
 * colour picker but applies no tint.
 */
package com.pelnemex.technovert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnemex.technovert.R;

public class IconPickerAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private int[] mIconResourceIds;

    public IconPickerAdapter(int[] iconResourceIds, Context context) {
        mIconResourceIds = iconResourceIds;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mIconResourceIds.length;
    }

    @Override
    public Integer getItem(int position) {
        return mIconResourceIds[position];
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0; the position and getItem are what tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_picker_cell, parent, false);
            holder.cellImageView = convertView.findViewById(R.id.picker_cell_image_view);
            convertView.setTag(holder);
        } else {
            // recycle existing view
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a reused cell never keeps the icon of the position it showed
        // before.
        holder.cellImageView.setImageResource(mIconResourceIds[position]);
        return convertView;
    }

    private static class ViewHolder {
        ImageView cellImageView;
    }

}
