package com.prilerio.md5.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerio.md5.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Show cells: icon and title.
 */
public class ImageItemAdapter extends ArrayAdapter<ImageItem> {
    private int resource;

    public ImageItemAdapter(Context context, int resource, List<ImageItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ImageItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        loadIcon(item.getIcon(), (ImageView) convertView.findViewById(R.id.icon));
        return convertView;
    }

    static void loadIcon(String icon, ImageView view) {
        if (icon != null && !icon.isEmpty())
            Picasso.with(view.getContext()).load(icon).into(view);
    }
}
