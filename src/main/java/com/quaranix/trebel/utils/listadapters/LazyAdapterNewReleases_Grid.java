/*
 * Fills grid cells with an album's name, artist and artwork, reusing recycled cells through a
 * ViewHolder stored in each cell's tag. An artwork URL is loaded with Glide and cached on disk.
 * When the URL is empty, the cell shows a stub drawable tinted with a colour derived from the
 * collection name. When there is no URL at all, no image is set.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

public class LazyAdapterNewReleases_Grid extends ArrayAdapter<HashMap<String, String>> {

	private Context m_CNT_Context;
	private Common mApp;

	public LazyAdapterNewReleases_Grid(Context context,
			List<HashMap<String, String>> objects) {
		// Resource 0 is passed because getView inflates its own layout through the ViewHolder.
		super(context, 0, objects);
		m_CNT_Context = context;
		mApp = (Common)context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled cell keeps its old holder, so any field not set below still shows the
		// previous item's content.
		ViewHolder vh = ViewHolder.get(convertView, parent);

		HashMap<String, String> chartItem = getItem(position);
        vh.title.setTypeface(Common.FC_PRIMARY_FONT);
        vh.artist.setTypeface(Common.FC_SECONDARY_FONT);
        vh.title.setText(chartItem.get("collectionName"));
        vh.artist.setText(chartItem.get("artistName"));

        String art = chartItem.get("artworkUrl100");
        // A null or empty URL clears the image view and drops a load still pending for it.
        if(art == null || art.length() == 0){
            // Clearing cancels a Glide load still pending for this recycled view before the cell
            // is refilled.
            Glide.clear(vh.image);
            vh.image.setImageDrawable(null);
        }
        if(art != null){
            // Any value containing "http" counts as a URL, even if it does not start with it.
            if(art.contains("http")){
                Glide.with(m_CNT_Context).load(art).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.image);
            }else if(art.length() == 0){
                vh.image.setBackground(ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_stub));

                Drawable levelIcon = vh.image.getBackground();
                // The hex digest from md5 supplies its first three byte pairs as red, green and
                // blue. For example, a digest starting "3fa9c0" gives argb(188, 63, 169, 192), so
                // the same name always gets the same tint.
                String nme = mApp.md5(chartItem.get("collectionName"));
                int color = Color.argb(188, Integer.parseInt(nme.substring(0, 2), 16),
                        Integer.parseInt(nme.substring(2, 4), 16),
                        Integer.parseInt(nme.substring(4, 6), 16) );
                // MULTIPLY darkens the stub by that colour, and mutate keeps the tint from
                // reaching other copies of the stub drawable.
                levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                vh.title.setVisibility(View.VISIBLE);
                vh.title.setText(chartItem.get("collectionName"));
            }else{
                // A non-empty value without "http" is still handed to Glide as its load source.
                Glide.with(m_CNT_Context).load(art).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.image);
            }
        }

		return vh.root;

	}

	/**
	 * The holder caches the three child views so a recycled cell skips the findViewById lookups.
	 */
	private static class ViewHolder {

		public final View root;
		public final ImageView image;
		public final TextView title;
		public final TextView artist;

		private ViewHolder(ViewGroup parent) {
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_galleryitem, parent, false);
			// The holder is stored as the root's tag, which get() reads back when the view is
			// recycled.
			root.setTag(this);
			image = (ImageView)root.findViewById(R.id.image_imageview);
			title = (TextView)root.findViewById(R.id.title_textview);
			artist = (TextView)root.findViewById(R.id.artist_textview);
		}

		public static ViewHolder get(View convertView, ViewGroup parent) {
			// A non-null convertView must come from this adapter, since its tag is cast to
			// ViewHolder.
			return convertView == null ? new ViewHolder(parent) : (ViewHolder)convertView.getTag();
		}

	}
}
