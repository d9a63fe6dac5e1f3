/*
 * Fills show cells: ArrayAdapter writes each ImageItem's toString() into R.id.title, then getView
 * loads the icon URL into R.id.icon with Picasso. loadIcon is shared with NativeAdAdapter.
 */
package com.prilerio.md5.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prilerio.md5.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Show cells: title and icon.
 */
public class ImageItemAdapter extends ArrayAdapter<ImageItem> {

    public ImageItemAdapter(Context context, int resource, List<ImageItem> items) {
        super(context, resource, R.id.title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        loadIcon(getItem(position).getIcon(), row.findViewById(R.id.icon));
        return row;
    }

    static void loadIcon(String icon, ImageView view) {
        // A null or empty URL starts no load, so the ImageView keeps whatever image a recycled row
        // already held.
        if (icon != null && !icon.isEmpty())
            Picasso.with(view.getContext()).load(icon).into(view);
    }
}
