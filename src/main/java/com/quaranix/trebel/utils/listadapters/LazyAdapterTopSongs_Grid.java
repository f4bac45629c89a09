/*
 * Binds chart maps to grid cells, reusing cells through a holder stored in each cell's tag. Each
 * getView call clears the recycled image and then picks one of three sources. A remote
 * artworkUrl100 is loaded with the labels shown. Local media-store album art is loaded with the
 * labels hidden when the application reports artwork for trackId. Otherwise a stub is tinted from
 * a hash of the track and artist names, with the labels shown.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class LazyAdapterTopSongs_Grid extends ArrayAdapter<HashMap<String, String>> {
	List<HashMap<String, String>> myList;
	public Context m_CNT_Context;
    private Common mApp;
	
    public LazyAdapterTopSongs_Grid(Context context, List<HashMap<String, String>> objects) {
        super(context, 0, objects);
        myList = objects;
        m_CNT_Context = context;
        mApp = (Common) m_CNT_Context.getApplicationContext();
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = ViewHolder.get(convertView, parent);
        
        HashMap<String, String> chartItem = myList.get(position);

		vh.title.setTypeface(Common.FC_PRIMARY_FONT);
		vh.artist.setTypeface(Common.FC_SECONDARY_FONT);

		vh.title.setText(chartItem.get("trackName"));
		vh.artist.setText(chartItem.get("artistName"));
		
		String art = chartItem.get("artworkUrl100");

		// Cancels any Glide load still bound to a recycled cell so it cannot land in this row.
		Glide.clear(vh.image);
		vh.image.setBackground(null);

		// clean up, for some reason, it is setting one of the previous cell images as the default
		vh.image.setImageDrawable(null);

		// Only a value containing "http" counts as remote; anything else falls through to the
		// local lookup.
		if (art != null && art.contains("http")) {
			Glide
                    .with(m_CNT_Context)
                    .load(art)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vh.image);
			vh.title.setVisibility(View.VISIBLE);
			vh.artist.setVisibility(View.VISIBLE);
		}
        else {

            Bitmap b = null;
            String trackId = chartItem.get("trackId");
            if(trackId != null) {
				// trackId must parse as a long or NumberFormatException is thrown; the bitmap only
				// tests whether local art exists.
				b = mApp.getArtwork(false, Long.parseLong(trackId), -1L, false);
			}

			if (b == null ) {
				vh.image.setBackgroundResource(R.drawable.t_ic_stub);
				Drawable levelIcon = vh.image.getBackground();

				// The tint uses the MD5 of track name plus artist name, with the first three hex
				// pairs as red, green and blue at alpha 188; a null field is appended as the text
				// "null".
				String nme = mApp.md5(chartItem.get("trackName") + chartItem.get("artistName"));
				int color = Color.argb(188
						,(int) Long.parseLong(nme.substring(0, 2),16)
						,(int) Long.parseLong(nme.substring(2, 4),16)
						,(int) Long.parseLong(nme.substring(4, 6),16));

				levelIcon.mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
				vh.title.setVisibility(View.VISIBLE);
				vh.artist.setVisibility(View.VISIBLE);

			}
			else {
                // Loads from the media store's album-art URI for this track id, hiding the labels
                // so only the image shows.
                Uri uri = Uri.parse("content://media/external/audio/media/" + trackId + "/albumart");

				Glide
                        .with(m_CNT_Context)
                        .load(uri.toString())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(vh.image);
				vh.title.setVisibility(View.INVISIBLE);
				vh.artist.setVisibility(View.INVISIBLE);
			}
		}
		return vh.root;
    }
	private static class ViewHolder {
		public final View root;
		public final TextView title;
		public final TextView artist;
		public final ImageView image;

		private ViewHolder(ViewGroup parent) {
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_galleryitem, parent, false);
			root.setTag(this);

			image = (ImageView) root.findViewById(R.id.image_imageview);

			title = (TextView) root.findViewById(R.id.title_textview);
			artist = (TextView) root.findViewById(R.id.artist_textview);
		}
		
		/**
		 * A null convertView needs a fresh inflate; otherwise the holder saved as the tag is
		 * reused.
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
