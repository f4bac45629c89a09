/*
 * Shows a top-songs chart as a plain list. The constructor wraps every incoming map in a
 * SearchItem of type ITEM and adds it to the adapter. getView inflates a new song row per call and
 * fills the title and artist from the item's map. Artwork loads only when showImage is set. The
 * duration and menu button are hidden in every row. getCount and the view-type methods follow the
 * same rules as the detail list adapter.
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

public class LazyAdapterTopSongs_List extends ArrayAdapter<SearchItem>  implements LoadMoreListView.LoadMoreListAdapter
{
    private Context m_CNT_Context;
    private Common mApp;
    private boolean showimage;
	ArrayAdapter<SearchItem> delegate;
    /**
     * Sizes the list in getCount; a null value means an empty adapter.
     */
    List<HashMap<String, String>> data;

	public LazyAdapterTopSongs_List(Context context, int resource
                                                         , int textViewResourceId, boolean showImage
                                                         ,String a_main_section_text
                                                         , List<HashMap<String, String>> a_Items ){
        super(context, resource, textViewResourceId);

		this.m_CNT_Context = context;
		this.mApp = ((Common)m_CNT_Context.getApplicationContext());
        this.showimage = showImage;
        this.delegate = this;
        //a_Items can be null
        this.data = a_Items;
        int sectionPosition = 0;
		int listPosition = 0;
		// A null or empty list adds nothing; otherwise each map becomes an ITEM in section 0 at
		// the next list position.
		if(a_Items != null && a_Items.size() != 0){
            for(int j = 0; j < a_Items.size(); j++){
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
        // convertView is ignored, so every call builds a new row and no earlier row state leaks
        // in.
        View vh =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_songs, parent, false);
		
		ImageView image = (ImageView) vh.findViewById(R.id.image_imageview);
        TextView  title = (TextView) vh.findViewById(R.id.title_textview);
        TextView  artist = (TextView) vh.findViewById(R.id.artist_textview);
        TextView  duration = (TextView) vh.findViewById(R.id.duration);
        ImageButton ib_menu = (ImageButton) vh.findViewById(R.id.ib_menu);

		vh.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
        // getItem returns the SearchItem created in the constructor, whose map supplies the text
        // and artwork keys.
        HashMap<String, String> chartItem = getItem(position).getMyItem();

		title.setTypeface(Common.FC_PRIMARY_FONT);
		artist.setTypeface(Common.FC_SECONDARY_FONT);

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
            // GONE removes the image from layout so the text takes its space.
            image.setVisibility(View.GONE);
        }

		duration.setVisibility(View.GONE);

		// The button's own background is tinted with the primary color and reused as its image.
		Drawable myIcon = ib_menu.getBackground();
		myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
		ib_menu.setImageDrawable(myIcon);
		ib_menu.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_UP triggers performClick, so a press followed by release counts as
                // one click.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }

                // Returning false leaves the event unconsumed, so the button's normal touch
                // handling still runs.
                return false;
            }
        });

		// The listener is attached but the button stays invisible, so it does not receive touches.
		ib_menu.setVisibility(View.INVISIBLE);
		return vh;
	}

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item from the constructor has type ITEM, so this is 0 for each row.
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == SearchItem.SECTION;
    }

	@Override
	public int getCount() {
		// Counts the constructor's list, which matches the added items only while that list is
		// left unchanged.
		return data == null ? 0 : data.size();
	}
}
