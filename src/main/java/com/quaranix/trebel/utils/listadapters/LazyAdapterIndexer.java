/*
 * Shows a list of strings as index rows, using the secondary theme colour as the background and
 * the background colour for the text. The count is delegated to Common.getIndexerCount with the
 * backing list. getItem reads either the list or another adapter given to the constructor.
 */
package com.quaranix.trebel.utils.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;

public class LazyAdapterIndexer extends BaseAdapter {

    private final Context activity;
    private ArrayList<String> data;
    /**
     * Each instance keeps its own inflater, stored by the constructor that sets it. The BaseAdapter
     * constructor sets neither the inflater nor data.
     */
    private LayoutInflater inflater = null;
    private final BaseAdapter delegate;

    /**
     * The two list constructors differ only in the context type they accept; both make this
     * adapter its own delegate.
     */
    public LazyAdapterIndexer(Activity a, ArrayList<String> list) {
        activity = a;
        data = list;
        delegate = this;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LazyAdapterIndexer(Context a, ArrayList<String> songsList) {
        activity = a;
        data = songsList;
        delegate = this;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the delegate and context are set here; no list or inflater is assigned.
     */
    public LazyAdapterIndexer(Activity a, BaseAdapter adapter) {
        activity = a;
        delegate = adapter;
    }

    @Override
    public int getCount() {
        // The row count is computed by Common from the list, not read directly from its size.
        return Common.getIndexerCount(data);
    }

    @Override
    public Object getItem(int position) {
        // When this adapter is its own delegate, read from the list to avoid endless recursion
        return delegate == this ? data.get(position) : delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, with no parent, so convertView is never reused.
        View vi = inflater.inflate(R.layout.list_row_indexer, null);

        vi.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        TextView title = (TextView)vi.findViewById(R.id.title); // title

        // The row text is read from the list by position, whichever delegate is set.
        title.setText(data.get(position));
        title.setTypeface(Common.FC_MENU_LEFT_FONT);
        title.setTextColor(Common.FC_BACKGROUND_COLOR);
        title.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        return vi;
    }
}
