package com.prilerio.md5.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerio.md5.R;

import java.util.List;

/**
 * Movie rows: title, actors, summary and icon.
 */
public class NativeAdAdapter extends ArrayAdapter<AdItem> {
    private int resource;

    public NativeAdAdapter(Context context, int resource, List<AdItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        AdItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.dienvien)).setText(item.getDienvien());
        ((TextView) convertView.findViewById(R.id.noidung)).setText(item.getNoidung());
        ImageItemAdapter.loadIcon(item.getIcon(), (ImageView) convertView.findViewById(R.id.icon));
        return convertView;
    }
}
