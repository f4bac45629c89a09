/*
 * Turns a list of string maps into SearchItem rows for a load-more list view, each row showing a
 * collection title, an artist and artwork loaded by Glide. The constructor wraps every map in a
 * SearchItem under the new-releases section title and adds it to the adapter. getView reads the
 * row's map back through getItem to fill a freshly inflated row. The row count comes from the list
 * passed in rather than from the adapter's own items, so both describe the same entries only while
 * that list keeps its size.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

public class LazyAdapterNewReleases_List extends ArrayAdapter<SearchItem> implements LoadMoreListView.LoadMoreListAdapter {
	List<HashMap<String, String>> data;
	ArrayAdapter<SearchItem> delegate;
	private Context m_CNT_Context;
	private Common mApp;

	public LazyAdapterNewReleases_List(Context a_Context, int android_R_layout_simple_expandable_list_item_1, int android_R_id_text1, boolean hideImages, String section, List<HashMap<String, String>> a_Items) {
		super(a_Context, android_R_layout_simple_expandable_list_item_1, android_R_id_text1);
		this.m_CNT_Context = a_Context;
		this.mApp = (Common) m_CNT_Context.getApplicationContext();
		this.delegate = this;
		data = a_Items;
		int pos = 0;
		int listpos = 0;

		if (a_Items != null) {
			if (a_Items.size() != 0) {

				for (int m = 0; m < a_Items.size(); m++) {
					SearchItem si = new SearchItem(-1, 0, m_CNT_Context.getResources().getString(R.string.title_new_releases), a_Items.get(m));	// Add main section item.
					// sectionPosition stays 0 for every item because pos is never advanced, while
					// listPosition counts up from 0; three maps give list positions 0, 1 and 2,
					// all in section 0.
					si.sectionPosition = pos;
					si.listPosition = listpos++;
					LazyAdapterNewReleases_List.this.add(si);
				}
			}
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates and styles a new row.
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_songs, parent, false);
		ImageView image = ((ImageView) root.findViewById(R.id.image_imageview));

		TextView txt1 = ((TextView) root.findViewById(R.id.title_textview));
		TextView txt2 = ((TextView) root.findViewById(R.id.artist_textview));
		ImageButton ib_menu = (ImageButton) root.findViewById(R.id.ib_menu);
		root.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

		HashMap<String, String> chartItem = getItem(position).getMyItem();

		txt1.setTypeface(Common.FC_PRIMARY_FONT);
		txt2.setTypeface(Common.FC_SECONDARY_FONT);
		txt1.setTextColor(Common.FC_PRIMARY_COLOR);
		txt2.setTextColor(Common.FC_PRIMARY_COLOR);

		// A key missing from the map yields null, which shows as empty text.
		txt1.setText(chartItem.get("collectionName"));
		txt2.setText(chartItem.get("artistName"));

		String m = chartItem.get("artworkUrl100");
		// DiskCacheStrategy.ALL makes Glide keep both the downloaded image and its resized form on
		// disk.
		Glide.with(m_CNT_Context).load(m).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
		final Drawable myIcon = ib_menu.getBackground();
		// The tint comes from the application's color filter for the primary color, applied to the
		// button's own background drawable.
		myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
		ib_menu.setImageDrawable(myIcon);
		// Returning false leaves the event to the button's normal handling; ACTION_UP only adds a
		// performClick call.
		ib_menu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

					case MotionEvent.ACTION_UP: {
						v.performClick();
						break;
					}
				}
				return false;
			}
		});
		// The menu button is hidden after styling, so its listener never fires in this list.
		ib_menu.setVisibility(View.GONE);
		return root;
	}

	/**
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return theViewTypes;
	}

	/**
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// The view type is the type field of the SearchItem built in the constructor.
		return getItem(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int a_ViewType) {
		// Only view type 1 is reported as pinned.
		return a_ViewType == 1;
	}

	private static final int theViewTypes = 2;

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

}
