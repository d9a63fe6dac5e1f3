package com.prilerio.md5.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilerio.md5.R;

import java.util.List;

/**
 * Episode rows: the title.
 */
public class ItemAdapter extends ArrayAdapter<ListItem> {
    private int resource;

    public ItemAdapter(Context context, int resource, List<ListItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getTitle());
        return convertView;
    }
}
