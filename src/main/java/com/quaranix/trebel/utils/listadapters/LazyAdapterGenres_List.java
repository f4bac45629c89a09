/*
 * Shows a list of genre entries as rows with a tinted icon picked from the genre name. The
 * constructor wraps each map from the given list in a SearchItem and adds it to the adapter.
 * getView reads each entry's map back from that item to fill the row. The item count comes from
 * the caller's list rather than from the adapter's own items. The view type of each row comes from
 * the SearchItem, and only type 1 is reported as pinned to the enclosing LoadMoreListView.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LazyAdapterGenres_List extends ArrayAdapter<SearchItem> implements LoadMoreListView.LoadMoreListAdapter {

	private Context m_CNT_Context;

	ArrayAdapter<SearchItem> delegate;
    /**
     * The caller's list is kept by reference and only its size is read later, in getCount, so the
     * count follows that list even though the rows are built from the adapter's own items.
     */
    List<HashMap<String, String>> data;

    public LazyAdapterGenres_List(Context context, int resource,
                                      int textViewResourceId, boolean showImage, String a_main_section_text, List<HashMap<String, String>> a_Items) {
        super(context, resource, textViewResourceId);
        m_CNT_Context = context;
        delegate = this;
        data = a_Items;

        // sectionPosition stays 0 for every item, while listPosition numbers the items 0, 1, 2 and
        // so on in list order.
        int sectionPosition = 0;
        int listPosition = 0;

        // A null or empty list adds nothing, and getCount then returns 0 in both cases, so the two
        // counts agree.
        if(a_Items != null && a_Items.size() != 0)
        for (int j = 0;j < a_Items.size(); j++) {
            // Every entry gets the same resource title string; the map itself is carried unchanged
            // and read back in getView through getMyItem.
            SearchItem search_item = new SearchItem(-1, 0, m_CNT_Context.getResources().getString(R.string.title_genres),a_Items.get(j));
            search_item.sectionPosition = sectionPosition;
            search_item.listPosition = listPosition++;
            add(search_item);
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vh;

        // A new row is inflated on every call and convertView is not read, so no state from an
        // earlier item can leak into this row.
        vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_genres, parent, false);
        ImageView image = (ImageView)vh.findViewById(R.id.image_imageview);
        TextView title = (TextView)vh.findViewById(R.id.title_textview);
        TextView artist = (TextView)vh.findViewById(R.id.artist_textview);
        TextView imageTitle = (TextView)vh.findViewById(R.id.textViewImageTitle);
        ImageButton ib_menu = (ImageButton)vh.findViewById(R.id.ib_menu);

        vh.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        SearchItem search_item = getItem(position);
        // The map must hold a "collectionName" value, because the icon checks below lowercase it
        // and would throw on a missing key.
        HashMap<String, String> chartItem = search_item.getMyItem();

        title.setTypeface(Common.FC_PRIMARY_FONT);
        artist.setTypeface(Common.FC_SECONDARY_FONT);
        imageTitle.setTypeface(Common.FC_PRIMARY_FONT);

        // The collection name fills both the title and the image caption, and the price goes to
        // the secondary line, which is hidden further down.
        title.setText(chartItem.get("collectionName"));
        artist.setText(chartItem.get("collectionPrice"));
        imageTitle.setText(chartItem.get("collectionName"));

        title.setTextColor(Common.FC_PRIMARY_COLOR);
        artist.setTextColor(Common.FC_PRIMARY_COLOR);

        imageTitle.setTextColor(Common.FC_BACKGROUND_COLOR);
        // The caption is coloured and filled but then removed from layout, so only the title text
        // shows.
        imageTitle.setVisibility(View.GONE);

        Drawable levelIcon;
        // Every icon, matched or fallback, is tinted with the secondary theme colour.
        int color = Common.FC_SECONDARY_COLOR;

        // The checks run in this fixed order on the lowercased name, and the first substring match
        // wins. For example, "Pop Rock Hits" stops at "rock" before "pop" is tested, "Dance House"
        // gets the dance icon, and "Best Album Ever" gets the album icon before any genre word is
        // seen.
        if(chartItem.get("collectionName").toLowerCase().contains("album")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_album);
        }else if(chartItem.get("collectionName").toLowerCase().contains("classical")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_classical);
        }else if(chartItem.get("collectionName").toLowerCase().contains("folk")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_folk);
        }else if(chartItem.get("collectionName").toLowerCase(Locale.ROOT).contains("instrumental")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_instrumental);
        }else if(chartItem.get("collectionName").toLowerCase().contains("race")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_race);
        }else if(chartItem.get("collectionName").toLowerCase().contains("stylist")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_stylist);
        }else if(chartItem.get("collectionName").toLowerCase().contains("songs")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_all_songs);
        }else if(chartItem.get("collectionName").toLowerCase().contains("compilation")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_compilation);
        }else if(chartItem.get("collectionName").toLowerCase().contains("jazz")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_jazz);
        }else if(chartItem.get("collectionName").toLowerCase().contains("reggae")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_reggae);
        }else if(chartItem.get("collectionName").toLowerCase().contains("throwback")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_throwback);
        }else if(chartItem.get("collectionName").toLowerCase().contains("alternative")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_alternative);
        }else if(chartItem.get("collectionName").toLowerCase().contains("country")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_country);
        }else if(chartItem.get("collectionName").toLowerCase().contains("heartbreak")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_heartbreak);
        }else if(chartItem.get("collectionName").toLowerCase().contains("latin")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_latin);
        }else if(chartItem.get("collectionName").toLowerCase().contains("rock")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_rock);
        }else if(chartItem.get("collectionName").toLowerCase().contains("trance")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_trance);
        }else if(chartItem.get("collectionName").toLowerCase().contains("blues")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_blues);
        }else if(chartItem.get("collectionName").toLowerCase().contains("dance")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_dance);
        }else if(chartItem.get("collectionName").toLowerCase().contains("hip hop")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_hip_hop);
        }else if(chartItem.get("collectionName").toLowerCase().contains("library")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_library);
        }else if(chartItem.get("collectionName").toLowerCase().contains("romance")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_romance);
        }else if(chartItem.get("collectionName").toLowerCase().contains("unlimited")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_unlimited);
        }else if(chartItem.get("collectionName").toLowerCase().contains("cardio")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_cardio);
        }else if(chartItem.get("collectionName").toLowerCase().contains("data based")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_data_based);
        }else if(chartItem.get("collectionName").toLowerCase().contains("holiday")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_holiday);
        }else if(chartItem.get("collectionName").toLowerCase().contains("newage")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_newage);
        }else if(chartItem.get("collectionName").toLowerCase().contains("soundtrack")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_soundtrack);
        }else if(chartItem.get("collectionName").toLowerCase().contains("weights")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_weights);
        }else if(chartItem.get("collectionName").toLowerCase().contains("chill")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_chill);
        }else if(chartItem.get("collectionName").toLowerCase().contains("drum")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_drum_and_bass);
        }else if(chartItem.get("collectionName").toLowerCase().contains("house")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_house);
        }else if(chartItem.get("collectionName").toLowerCase().contains("pop")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_pop);
        }else if(chartItem.get("collectionName").toLowerCase().contains("spoken")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_spoken_word);
        }else if(chartItem.get("collectionName").toLowerCase().contains("workout")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_workout);
        }else if(chartItem.get("collectionName").toLowerCase().contains("christian")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_christian);
        }else if(chartItem.get("collectionName").toLowerCase().contains("electronic")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_electronic);
        }else if(chartItem.get("collectionName").toLowerCase(Locale.ROOT).contains("inspirational")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_inspirational);
        }else if(chartItem.get("collectionName").toLowerCase().contains("pregame")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_pregame);
        }else if(chartItem.get("collectionName").toLowerCase().contains("study")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_study);
        }else if(chartItem.get("collectionName").toLowerCase().contains("world")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_world);
        }else{
            // Any name that matches none of the words above falls back to the generic genre icon.
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_genre);
        }

        // mutate gives this drawable its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource.
        levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        image.setBackground(levelIcon);

        // The menu button and the secondary text line are hidden on every row.
        ib_menu.setVisibility(View.GONE);

        artist.setVisibility(View.GONE);

		return vh;
	}

    public int getViewTypeCount() {
        // ListView needs getItemViewType to return a value in the range 0 to 1 for every position
        // to match this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SearchItem search_item = getItem(position);
        // The type is whatever the SearchItem constructor stored when the list was wrapped, so it
        // is the same for every row built here.
        return search_item.type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only rows of type 1 are reported as pinned to the LoadMoreListView.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        // This returns the size of the original list, not the number of items added, and a null
        // list counts as empty.
        return data == null ? 0 : data.size();
    }
}
