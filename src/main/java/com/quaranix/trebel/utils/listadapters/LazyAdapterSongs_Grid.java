/*
 * Binds song maps to grid cells, reusing inflated cells through a holder stored as each cell's
 * tag. Each getView call resets the recycled cell and fills both labels from TrackName and
 * ArtistName, falling back to a localized string. It then either loads AlbumArt through Glide or
 * shows a stub tinted from a hash of the display title. The labels become visible only on the
 * stub, and a lock icon follows each item's isTrebelSong flag.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

public class LazyAdapterSongs_Grid extends ArrayAdapter<HashMap<String, String>> {
   
    public Context m_CNT_Context;
    private Common mApp;
	List<HashMap<String, String>> myList;
	
    public LazyAdapterSongs_Grid(Context context, List<HashMap<String, String>> objects) {
        super(context, 0, objects);
        this.m_CNT_Context = context;
        mApp = (Common) m_CNT_Context.getApplicationContext();
        this.myList = objects;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = ViewHolder.get(convertView, parent);
        
        HashMap<String, String> chartItem = myList.get(position);
        
		vh.title.setTypeface(Common.FC_PRIMARY_FONT);
		vh.artist.setTypeface(Common.FC_SECONDARY_FONT);
		
		// Hidden by default; only the stub branch below shows them again, so loaded art appears
		// without overlaid text.
		vh.title.setVisibility(View.INVISIBLE);
		vh.artist.setVisibility(View.INVISIBLE);
		
		String title = chartItem.get("TrackName");
		boolean unknowntitle = false;
		String displaytitle = title;
		// A missing value or the literal "<unknown>" both switch to the localized fallback.
		if (title == null || title.equals("<unknown>")) {
			unknowntitle = true;
		}
		if (unknowntitle) {
			displaytitle = m_CNT_Context.getString(R.string.unknown_artist_name);
		}

		
		String artist = chartItem.get("ArtistName");
		boolean unknown = false;
		String displayartist = artist;
		if (artist == null || artist.equals("<unknown>")) {
			unknown = true;
		}
		if (unknown) {
			displayartist = m_CNT_Context.getString(R.string.unknown_artist_name);
		}
		
		vh.title.setText(displayartist);
		vh.artist.setText(displaytitle);
		

		vh.image.setBackground(null);

		// clean up, for some reason, it is setting one of the previous cell images as the default
		Glide.clear(vh.image);
		// The holder may come from a recycled cell, so any pending Glide request and the old image
		// are cleared before either branch sets new content.
		vh.image.setImageDrawable(null);
		vh.image.setBackground(null);

		String art = chartItem.get("AlbumArt");
		
		// An unknown artist forces the stub even when AlbumArt is present.
		if (unknown || art == null || art.length() == 0) {
			vh.image.setBackground(ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_stub));
			Drawable levelIcon = vh.image.getBackground();
			String nme = mApp.md5(displaytitle);
			// The first six hex characters of the MD5 become red, green and blue at alpha 188; a
			// hash starting "1a2b3c" gives (188, 26, 43, 60), and equal titles always get equal
			// tints.
			int color = Color.argb(188
								,(int) Long.parseLong(nme.substring(0, 2),16)
								,(int) Long.parseLong(nme.substring(2, 4),16)
								,(int) Long.parseLong(nme.substring(4, 6),16));
			
			// mutate() gives this view its own drawable state, so the filter does not reach other
			// views using the stub resource.
			levelIcon.mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
			vh.title.setVisibility(View.VISIBLE);
			vh.artist.setVisibility(View.VISIBLE);
		}
		else {
			Glide
				.with(m_CNT_Context)
				.load(art)
				.placeholder(R.drawable.t_ic_stub)
				.error(R.drawable.t_ic_stub)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(vh.image);
		}
		
		// The map must hold isTrebelSong because equalsIgnoreCase is called on it directly; "1"
		// shows the lock, anything else removes it from layout.
		if (chartItem.get("isTrebelSong").equalsIgnoreCase("1")) {
			vh.lock.setVisibility(View.VISIBLE);
		}
		else {
			vh.lock.setVisibility(View.GONE);
		}
		return vh.root;
    }
	private static class ViewHolder {
		public final View root;
		public final TextView title;
		public final TextView artist;
		public final ImageView image;
		public final ImageView lock;

		private ViewHolder(ViewGroup parent) {
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_galleryitem, parent, false);
			root.setTag(this);
			
			image = (ImageView) root.findViewById(R.id.image_imageview);

			lock = (ImageView) root.findViewById(R.id.lock);

			title = (TextView) root.findViewById(R.id.title_textview);
			artist = (TextView) root.findViewById(R.id.artist_textview);

		}
		
		/**
		 * A null convertView needs a fresh inflate; otherwise the holder the constructor stored as
		 * the tag is returned.
		 */
		public static ViewHolder get(View convertView, ViewGroup parent) {
			if (convertView == null) {
				return new ViewHolder(parent);
			} else {
				return (ViewHolder) convertView.getTag();
			}
		}	
	}

}
