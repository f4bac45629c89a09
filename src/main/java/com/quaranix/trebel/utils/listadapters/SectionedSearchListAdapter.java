/*
 * Builds a flat, sectioned list of search results for a ListView and draws each row according to
 * its kind. The constructor reads an optional caller-supplied list once, plus the static
 * SearchedSongs, SearchedAlbums and SearchedArtists lists. For each group it appends a header item
 * and one item per result map, and for the three static groups it also appends a trailing store
 * row. getView picks the rendering from the item's type. Types 1 and 2 reuse ArrayAdapter's text
 * row. Every other type is inflated through ViewHolder and filled from its map, based on which
 * section title the item's text matches. getViewTypeCount, getItemViewType and
 * isItemViewTypePinned tell the list how to recycle rows and which rows to pin.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionedSearchListAdapter extends ArrayAdapter<SearchItem>
		implements LoadMoreListView.LoadMoreListAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context m_CNT_Context;
	/**
	 * Application object cast to Common, so the constructor throws ClassCastException if the
	 * application class is not a Common; it is used for duration formatting and the menu icon's
	 * color filter.
	 */
	private Common mApp;
	/**
	 * Shared by every adapter instance and read only in the constructor, so results must be filled
	 * in before the adapter is built; later changes do not show until a new adapter is created.
	 */
	public static List<HashMap<String, String>> SearchedSongs = new ArrayList<HashMap<String, String>>();	
	public static List<HashMap<String, String>> SearchedAlbums = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> SearchedArtists = new ArrayList<HashMap<String, String>>();
	private boolean showimage;

	/**
	 * The adapter starts empty, so each add lands at the next index and listPosition always equals
	 * the item's adapter position. IntSectionPositon is raised after each header and each store
	 * row, but not after the artists header. With no objects the section positions are: songs
	 * header 0, song rows and store row 1, albums header 2, album rows and store row 3, and the
	 * artists header, rows and store row all 4.
	 */
	@SuppressWarnings("unused")
	public SectionedSearchListAdapter(Context a_CNT_Context,
			int a_int_Resource, int a_int_TextViewResourceId,
			boolean showimage, String charts, List<HashMap<String, String>> objects) {
		super(a_CNT_Context, a_int_Resource, a_int_TextViewResourceId);
		
		m_CNT_Context = a_CNT_Context;
		mApp = (Common) a_CNT_Context.getApplicationContext();
		int list_position = 0;
		int IntSectionPositon = 0;
		this.showimage = showimage;
		
		// The leading group is added only for a non-null, non-empty list. Its header and rows
		// carry the charts string as their text, and getView later compares that text with section
		// titles to choose a row layout.
		if (objects != null && objects.size() != 0) {
			// Section header followed by the passed-in items
			SearchItem searchItem = new SearchItem(-1, 1, charts, null);
			searchItem.sectionPosition = IntSectionPositon;
			searchItem.listPosition = list_position++;
			IntSectionPositon++;
			add(searchItem);
			for (int j = 0; j < objects.size(); j++) {
				searchItem = new SearchItem(-1, 0, charts, objects.get(j));
				searchItem.sectionPosition = IntSectionPositon;
				searchItem.listPosition = list_position++;
				add(searchItem);
			}			
			
		}

		// The songs, albums and artists groups are always added, even when their static lists are
		// empty, so the list holds at least three headers and three store rows.
		SearchItem searchItem = new SearchItem(0, 1, m_CNT_Context.getResources().getString(R.string.title_songs),null);
		searchItem.sectionPosition = IntSectionPositon;
		searchItem.listPosition = list_position++;
		IntSectionPositon++;
		add(searchItem);
				
		for (int j = 0; j < SearchedSongs.size(); j++) {
			searchItem = new SearchItem(0, 0, m_CNT_Context.getResources().getString(R.string.title_songs),SearchedSongs.get(j));
			searchItem.sectionPosition = IntSectionPositon;
			searchItem.listPosition = list_position++;
			add(searchItem);
		}
		
		searchItem = new SearchItem(0, 2, m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store),null);
		searchItem.sectionPosition = IntSectionPositon;
		searchItem.listPosition = list_position++;
		IntSectionPositon++;
		add(searchItem);
		
		searchItem = new SearchItem(1, 1, m_CNT_Context.getResources().getString(R.string.title_albums),null);
		searchItem.sectionPosition = IntSectionPositon;
		searchItem.listPosition = list_position++;
		IntSectionPositon++;
		add(searchItem);
		
		for (int j = 0; j < SearchedAlbums.size(); j++) {
			searchItem = new SearchItem(1, 0, m_CNT_Context.getResources().getString(R.string.title_albums), SearchedAlbums.get(j));
			searchItem.sectionPosition = IntSectionPositon;
			searchItem.listPosition = list_position++;
			add(searchItem);
		}
		
		searchItem = new SearchItem(1, 2, m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store),null);
		searchItem.sectionPosition = IntSectionPositon;
		searchItem.listPosition = list_position++;
		IntSectionPositon++;
		add(searchItem);

		searchItem = new SearchItem(2, 1, m_CNT_Context.getResources().getString(R.string.title_artists),null);
		searchItem.sectionPosition = IntSectionPositon;
		searchItem.listPosition = list_position++;
		add(searchItem);
		
		for (int j = 0; j < SearchedArtists.size(); j++) {
			searchItem = new SearchItem(2, 0, m_CNT_Context.getResources().getString(R.string.title_artists),SearchedArtists.get(j));
			searchItem.sectionPosition = IntSectionPositon;
			searchItem.listPosition = list_position++;
			add(searchItem);
		}
		
		searchItem = new SearchItem(2, 2, m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store),null);
		searchItem.sectionPosition = IntSectionPositon;
		searchItem.listPosition = list_position++;
		IntSectionPositon++;
		add(searchItem);
	}
	
	/**
	 * Checks in a fixed order: type 2, then type 1, then the item text against songs or top songs,
	 * then artists, then albums or new releases. The first match wins, so a charts string equal to
	 * one of these titles makes its rows render in that section's style.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View RowView = null;
		SearchItem chartItem = getItem(position);
		
		if (chartItem.type == 2) {
			// ArrayAdapter builds this row from the constructor's resource and text view id; the
			// cast requires the inflated row's root to be a TextView. setHeight takes pixels, so
			// 150 is not scaled for density.
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTag(position + "");
			v.setTypeface(Common.FC_SECONDARY_FONT);
			v.setTextColor(Common.FC_PRIMARY_COLOR);
			v.setTextSize(16);
			v.setGravity(Gravity.CENTER);
			v.setHeight(150);
			v.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
			RowView = v;
		} else if ((chartItem.type) == 1) {
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTag(position + "");
			v.setTypeface(Common.FC_PRIMARY_FONT);
			// Header text uses the primary color on the default theme and the background color
			// otherwise, both drawn over the detail-color background.
			if(Common.isDefaultTheme)
				v.setTextColor(Common.FC_PRIMARY_COLOR);
			else
				v.setTextColor(Common.FC_BACKGROUND_COLOR);
			
			v.setTextSize(12);
			v.setBackgroundColor(Common.FC_DETAIL_COLOR);
			v.setPadding(70, 0, 0, 0);
			v.setHeight(30);
			RowView= v;
		} else if (chartItem.text.equals(m_CNT_Context.getResources().getString(R.string.title_top_songs)) || chartItem.text.equals(m_CNT_Context.getResources().getString(R.string.title_songs))){
			
			// A convertView passed here can only come from a row of the same view type, and every
			// such row is built through ViewHolder, so the tag cast in ViewHolder.get holds.
			final ViewHolder holder = ViewHolder.get(convertView, parent);
			final HashMap<String, String> song = getItem(position).getMyItem();
		
			holder.title.setTypeface(Common.FC_PRIMARY_FONT);
			holder.artist.setTypeface(Common.FC_SECONDARY_FONT);
			holder.title.setTextColor(Common.FC_PRIMARY_COLOR);
			holder.artist.setTextColor(Common.FC_PRIMARY_COLOR);
			holder.title.setText( song.get("trackName"));
			holder.artist.setText(song.get("artistName"));
			
			// With showimage false the artwork is never loaded, only hidden; showimage is fixed
			// per adapter, so recycled rows stay consistent.
			if (showimage) {
				  String imageURL = song.get("artworkUrl100" );
	              Glide.with(m_CNT_Context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
			}else{
				holder.image.setVisibility(View.GONE);
				
			}

			holder.duration.setVisibility(View.GONE);
			holder.ib_menu.setVisibility(View.GONE);

			RowView = holder.root;
		}else if (chartItem.text.toString().equals(m_CNT_Context.getResources().getString(R.string.title_artists))){
			
			final ViewHolder holder = ViewHolder.get(convertView, parent);
			final HashMap<String, String> song = getItem(position).getMyItem();
		
			holder.title.setTypeface(Common.FC_PRIMARY_FONT);
			holder.artist.setTypeface(Common.FC_SECONDARY_FONT);
			holder.title.setTextColor(Common.FC_PRIMARY_COLOR);
			holder.artist.setTextColor(Common.FC_PRIMARY_COLOR);
			holder.title.setText(song.get("artistName"));
			holder.artist.setText("");
			
			if (showimage) {
				  String imageURL = song.get("artworkUrl100" );
	              Glide.with(m_CNT_Context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
			}else{
				holder.image.setVisibility(View.GONE);
				
			}
			
				// Only a non-empty trackTime is parsed, as milliseconds; a non-numeric value
				// throws NumberFormatException out of getView.
				if (!song.get("trackTime").equals("")) {						
					int milliseconds = (Integer.parseInt(song.get("trackTime")));
					holder.duration.setText(mApp.convertMillisToMinsSecs(milliseconds));
				}
			holder.duration.setTypeface(Common.FC_SECONDARY_FONT);
			holder.duration.setTextColor(Common.FC_DETAIL_COLOR);

			holder.duration.setVisibility(View.GONE);
			// getBackground returns the button's own background drawable, so the primary-color
			// filter applies to that same object, which is then also set as the image.
			Drawable myIcon = holder.ib_menu.getBackground();
			myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			holder.ib_menu.setImageDrawable(myIcon);
			holder.ib_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			
			holder.ib_menu.setVisibility(View.GONE);

			RowView = holder.root;
		}else if (chartItem.text.toString().equals(m_CNT_Context.getResources().getString(R.string.title_albums)) || chartItem.text.toString().equals(m_CNT_Context.getResources().getString(R.string.title_new_releases))){
			
			final ViewHolder holder = ViewHolder.get(convertView, parent);
			final HashMap<String, String> song = getItem(position).getMyItem();
		
			holder.title.setTypeface(Common.FC_PRIMARY_FONT);
			holder.artist.setTypeface(Common.FC_SECONDARY_FONT);
			holder.title.setTextColor(Common.FC_PRIMARY_COLOR);
			holder.artist.setTextColor(Common.FC_PRIMARY_COLOR);
			holder.title.setText(song.get("collectionName"));
			holder.artist.setText(song.get("artistName"));
			
			  // Unlike the song and artist branches, album artwork is loaded whatever showimage
			  // says.
			  String imageURL = song.get("artworkUrl100" );
              Glide.with(m_CNT_Context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
			
			Drawable myIcon = holder.ib_menu.getBackground();
			myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			holder.ib_menu.setImageDrawable(myIcon);
			holder.ib_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			
			holder.ib_menu.setVisibility(View.GONE);

			RowView = holder.root;
		}
		
		
		return RowView;
	}
	
	/**
	 * ListView only hands back a convertView of the same type, which keeps the TextView rows of
	 * types 1 and 2 apart from ViewHolder rows; every value getItemViewType returns must be 0, 1
	 * or 2.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		SearchItem chartItem = getItem(position);
		return chartItem.type;
	}

	/**
	 * Only header rows (type 1) are reported to LoadMoreListView as pinned.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}




	/**
	 * Holds the child views of one list_row_songs row and is stored as the root's tag, so a
	 * recycled row is refilled without repeating the findViewById lookups.
	 */
	private static class ViewHolder {
		public final View root;
		public final ImageView image;
		public final TextView title;
		public final TextView artist;
		public final TextView duration;
		public final ImageButton ib_menu;

		private ViewHolder(ViewGroup parent) {
			
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_songs, parent, false);
			root.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
			root.setTag(this);
			image = (ImageView) root.findViewById(R.id.image_imageview);
			title = (TextView) root.findViewById(R.id.title_textview);
			artist = (TextView) root.findViewById(R.id.artist_textview);
			duration = (TextView) root.findViewById(R.id.duration);
			ib_menu = (ImageButton) root.findViewById(R.id.ib_menu);
			

		}

		/**
		 * Creates a new ViewHolder, or recycles an existing one.
		 */
		public static ViewHolder get(View convertView, ViewGroup parent) {
			return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
		}
	}

}
