package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

/**
 * Activity_Campus's list: the campuses of MediaItem.getCampus, one name a row, over the screen's
 * own list so the pages it adds show.
 */
public class LazyAdapterCampus_List extends ArrayAdapter<HashMap<String, String>> implements LoadMoreListView.LoadMoreListAdapter {

	public LazyAdapterCampus_List(Context a_CNT_Context, int a_i_Resource, int a_i_TextViewResourceId, List<HashMap<String, String>> a_L_Campus) {
		super(a_CNT_Context, a_i_Resource, a_i_TextViewResourceId, a_L_Campus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row resource is a TextView
		TextView l_TV_Row = (TextView) super.getView(position, convertView, parent);
		l_TV_Row.setText(getItem(position).get("name"));
		l_TV_Row.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_Row.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_Row.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		return l_TV_Row;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}
}
