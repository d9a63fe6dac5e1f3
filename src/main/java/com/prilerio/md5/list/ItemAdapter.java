/*
 * Shows each ListItem's toString(), its title, in R.id.title of the given row layout; no other
 * view in the row is filled.
 */
package com.prilerio.md5.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.prilerio.md5.R;

import java.util.List;

/**
 * Episode rows: the title.
 */
public class ItemAdapter extends ArrayAdapter<ListItem> {

    public ItemAdapter(Context context, int resource, List<ListItem> items) {
        super(context, resource, R.id.title, items);
    }
}
