/*
 * Shows a top-songs chart as a list. The constructor wraps each incoming map in a SearchItem of
 * type ITEM and adds it to the adapter. getView unwraps the item by position to fill a freshly
 * inflated detail row. Artwork loads through Glide only when showImage is set, and explicit tracks
 * get a badge tinted in the primary color. The view-type and pinning methods answer
 * LoadMoreListView's questions about row kinds.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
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

public class LazyAdapterTopSongsDetail_List extends ArrayAdapter<SearchItem>  implements LoadMoreListView.LoadMoreListAdapter
{
    private Context m_CNT_Context;
    private Common mApp;
    private boolean showimage;
	ArrayAdapter<SearchItem> delegate;
    /**
     * Used only to size the list in getCount; it may be null.
     */
    List<HashMap<String, String>> data;

	public LazyAdapterTopSongsDetail_List(Context context, int resource
                                                        , int textViewResourceId, boolean showImage
                                                        ,String a_main_section_text
                                                        , List<HashMap<String, String>> a_Items){
        super(context, resource, textViewResourceId);

		this.m_CNT_Context = context;
		this.mApp = ((Common)m_CNT_Context.getApplicationContext());
        this.showimage = showImage;
        this.delegate = this;
        // a_Items can be null
        this.data = a_Items;
        // Every item shares section 0 and gets consecutive list positions; three maps become
        // positions 0, 1 and 2.
        int sectionPosition = 0;
		int listPosition = 0;
		if (a_Items != null && a_Items.size() != 0) {
            for (int j = 0; j < a_Items.size(); j++) {
                SearchItem item = new SearchItem(-1
                        ,0
                        ,m_CNT_Context.getResources().getString(R.string.title_top_songs)
                        ,a_Items.get(j));
                item.sectionPosition = sectionPosition;
                item.listPosition = listPosition++;
                this.add(item);
            }
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // between rows.
        View vh =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_songs_detail, parent, false);

        ImageView image = (ImageView) vh.findViewById(R.id.image_imageview);
        TextView  title = (TextView) vh.findViewById(R.id.title_textview);
        TextView  artist = (TextView) vh.findViewById(R.id.artist_textview);
        TextView  explicity = (TextView) vh.findViewById(R.id.explicity);

        vh.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        // The SearchItem added in the constructor supplies the map holding trackName, artistName
        // and artworkUrl100.
        HashMap<String, String> chartItem = getItem(position).getMyItem();

        title.setTypeface(Common.FC_PRIMARY_FONT);
        artist.setTypeface(Common.FC_SECONDARY_FONT);
        explicity.setTypeface(Common.FC_PRIMARY_FONT);

        title.setTextColor(Common.FC_PRIMARY_COLOR);
        artist.setTextColor(Common.FC_PRIMARY_COLOR);

        title.setText(chartItem.get("trackName"));
        artist.setText(chartItem.get("artistName"));

        if (showimage) {
            String m = chartItem.get("artworkUrl100");
            Glide
                    .with(m_CNT_Context)
                    .load(m)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        }
        else {
            image.setVisibility(View.GONE);
        }

        // The map must hold trackExplicitness because equals is called on it directly; only "1"
        // shows the badge, and INVISIBLE keeps its space in the row.
        if (chartItem.get("trackExplicitness").equals("1")) {
            Drawable myb = ContextCompat.getDrawable(m_CNT_Context, R.drawable.button_green);
            if (myb != null) {
                // getDrawable may return null, so the tint is applied only when a drawable came
                // back.
                myb.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            }
            explicity.setTextColor(Common.FC_PRIMARY_COLOR);
            explicity.setBackground(myb);
            explicity.setVisibility(View.VISIBLE);
        }
        else {
            explicity.setVisibility(View.INVISIBLE);
        }

        return vh;
	}

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item built by the constructor has type ITEM, so this returns 0 for each row.
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only SECTION rows are pinned, and this adapter creates none.
        return viewType == SearchItem.SECTION;
    }

    @Override
    public int getCount() {
        // Counts the constructor's list rather than the adapter's stored items; the two agree
        // while that list stays unchanged, and a null list gives an empty adapter.
        return data == null ? 0 : data.size();
    }
}
