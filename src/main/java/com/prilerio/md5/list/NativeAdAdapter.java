/*
 * Fills movie rows: ArrayAdapter sets R.id.title from AdItem.toString(). getView then sets the
 * dienvien and noidung text views and loads the icon through ImageItemAdapter.loadIcon.
 */
package com.prilerio.md5.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilerio.md5.R;

import java.util.List;

/**
 * Movie rows: title, actors, summary and icon.
 */
public class NativeAdAdapter extends ArrayAdapter<AdItem> {

    public NativeAdAdapter(Context context, int resource, List<AdItem> items) {
        super(context, resource, R.id.title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView reuses convertView when one is given, so each extra view is set again
        // here; otherwise a recycled row would keep another movie's text.
        View row = super.getView(position, convertView, parent);
        AdItem item = getItem(position);
        ((TextView) row.findViewById(R.id.dienvien)).setText(item.getDienvien());
        ((TextView) row.findViewById(R.id.noidung)).setText(item.getNoidung());
        ImageItemAdapter.loadIcon(item.getIcon(), row.findViewById(R.id.icon));
        return row;
    }
}
