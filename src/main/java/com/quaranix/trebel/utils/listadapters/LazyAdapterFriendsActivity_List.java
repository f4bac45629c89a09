/*
 * Turns a list of friend-activity records, each a string map, into SearchItem rows and draws each
 * one as a feed entry. The constructor wraps every map in a SearchItem and adds it to the
 * ArrayAdapter. getView later unwraps the map by position and reads its "type" value to pick the
 * label, the two text lines and the icon. For played and downloaded entries the icon comes from
 * getGenre, which maps the "genre" text to a drawable by keyword. The view-type and pinned-type
 * methods serve LoadMoreListView's adapter interface, and getCount reads the size of the same map
 * list the constructor walked.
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

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

/**
 * Items are SearchItem wrappers, but getView reads only the HashMap each one carries;
 * getItemViewType is the only place a SearchItem field is read directly.
 */
public class LazyAdapterFriendsActivity_List extends ArrayAdapter<SearchItem>
        implements LoadMoreListView.LoadMoreListAdapter {

    /**
     * Kept to resolve strings and drawables in the constructor, getView and getGenre.
     */
    private Context m_CNT_Context;

    /**
     * Application object cast to Common in the constructor, which throws ClassCastException if the
     * app's Application class is not Common; it supplies lastSeen for the time line and
     * getColorFilter for icon tint.
     */
    private Common mApp;

    ArrayAdapter<SearchItem> delegate;

    /**
     * The caller's list, held by reference; getCount reports its size, so adding or removing maps
     * after construction makes the count and the adapter's items disagree.
     */
    List<HashMap<String, String>> data;

    /**
     * Wraps each map in a SearchItem, in list order, and adds it to the adapter; a null or empty
     * list adds nothing. The resource ids go to the superclass, but getView inflates its own row
     * layout, so they do not shape the rows.
     */
    public LazyAdapterFriendsActivity_List(Context context, int resource, int textViewResourceId, String a_main_section_text,
        List<HashMap<String, String>> a_Items) {

        super(context, resource, textViewResourceId);

        mApp =(Common)context.getApplicationContext();

        //Store Context
        m_CNT_Context = context;

        //Store Delegate
        delegate = this;

        //Store Data
        data = a_Items;

        //Get ready for Sectioning
        int section_counter = 0, row_counter = 0;

        //If there are items, load items
        if (data != null && data.size() != 0) {

            // section_counter never changes, so every item gets sectionPosition 0, while
            // row_counter gives consecutive listPosition values: three maps become items at list
            // positions 0, 1 and 2, all in section 0. Each item also carries the title_top_songs
            // string.
            for(int i=0; i<a_Items.size(); i++){

                //Create a Search Item
                SearchItem a_Item = new SearchItem(-1, 0,
                        m_CNT_Context.getResources().getString(
                                R.string.title_top_songs),
                        a_Items.get(i));

                //Set Section Postion
                a_Item.sectionPosition = section_counter;

                //Set List Position
                a_Item.listPosition = row_counter++;

                //Add Item To ArrayAdapter
                add(a_Item);

            }
        }

    }

    /**
     * Builds a fresh row on every call by inflating list_row_activity without reusing convertView,
     * applies the shared fonts and colours, then fills the type label, the time line
     * (Common.lastSeen on the "time" value), the two detail lines and the icon from the row's
     * "type". The type checks are separate ifs, but the four values are distinct, so at most one
     * branch of each group runs. A type outside the four leaves the label, detail lines and icon
     * as the layout inflates them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // List Row Item View
        View vh;

        vh = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_row_activity, parent, false);

        // Fetch Views
        TextView m_CurrentType = (TextView) vh
                .findViewById(R.id.type);

        TextView m_CurrentTiming = (TextView) vh
                .findViewById(R.id.time);

        TextView m_CurrentDetails = (TextView) vh
                .findViewById(R.id.text);
        TextView m_CurrentDetailsArtist = (TextView) vh
                .findViewById(R.id.text1);

        // Fetch Views
        ImageView m_ImageView = (ImageView) vh
                .findViewById(R.id.imageView4);

        vh.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        // Get Current Item
        HashMap<String, String> song = getItem(position).getMyItem();

        //Set Typeface
        m_CurrentDetails.setTypeface(Common.FC_PRIMARY_FONT);
        // The detail line uses the primary font and the other three text views the secondary font;
        // all four share the primary colour.
        m_CurrentDetailsArtist.setTypeface(Common.FC_SECONDARY_FONT);
        m_CurrentType.setTypeface(Common.FC_SECONDARY_FONT);
        m_CurrentTiming.setTypeface(Common.FC_SECONDARY_FONT);

        m_CurrentDetails.setTextColor(Common.FC_PRIMARY_COLOR);
        m_CurrentDetailsArtist.setTextColor(Common.FC_PRIMARY_COLOR);
        m_CurrentType.setTextColor(Common.FC_PRIMARY_COLOR);
        m_CurrentTiming.setTextColor(Common.FC_PRIMARY_COLOR);

        // song.get("type") must be non-null, because equals is called on it directly; a map
        // without a "type" entry throws NullPointerException here.
        if(song.get("type").equals("played"))
            m_CurrentType.setText(m_CNT_Context.getResources().getString(
                    R.string.title_played));
        if(song.get("type").equals("downloaded"))
            m_CurrentType.setText(m_CNT_Context.getResources().getString(
                    R.string.title_downloaded));
        if(song.get("type").equals("received"))
            m_CurrentType.setText(m_CNT_Context.getResources().getString(
                    R.string.title_received));
        if(song.get("type").equals("friend"))
            m_CurrentType.setText(m_CNT_Context.getResources().getString(
                    R.string.title_friend));

        // Setting All Values in Listview
        m_CurrentTiming.setText(mApp.lastSeen(song.get("time")));

        // Song entries show the track name on the first line and the artist below it.
        if(song.get("type").equals("played") || song.get("type").equals("downloaded")){

            m_CurrentDetails.setText(song.get("name"));

            m_CurrentDetailsArtist.setText(song.get("artist"));
        }
        // For a received entry the two lines read as one sentence: with coins "5" and name "Sam"
        // the row shows "5 coins from" above "Sam".
        if(song.get("type").equals("received")){
            m_CurrentDetails.setText(song.get("coins")+" coins from");
            m_CurrentDetailsArtist.setText(song.get("name"));
        }
        // As with received, the first line holds the phrase and the second the name, giving "is
        // now friends with" above the friend's name.
        if(song.get("type").equals("friend")){
            m_CurrentDetailsArtist.setText(song.get("name"));
            m_CurrentDetails.setText("is now friends with");
        }

        // Played and downloaded rows both take their icon from the genre text and tint it with the
        // secondary colour through Common.getColorFilter.
        if(song.get("type").equals("played")){

            Drawable myIcon = getGenre(song.get("genre"));

            myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));

            // Fill Parent Image
            m_ImageView.setImageDrawable(myIcon);
        }
        if(song.get("type").equals("downloaded")){

            Drawable myIcon = getGenre(song.get("genre"));

            myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));

            // Fill Parent Image
            m_ImageView.setImageDrawable(myIcon);
        }
        // Received rows use the t_ic_downloaded icon whatever their genre.
        if(song.get("type").equals("received")){

            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_downloaded);

            myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));

            // Fill Parent Image
            m_ImageView.setImageDrawable(myIcon);
        }
        // Friend rows use the t_ic_followed icon.
        if(song.get("type").equals("friend")){

            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_followed);

            myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));

            // Fill Parent Image
            m_ImageView.setImageDrawable(myIcon);
        }

        return vh;

    }

    /**
     * Chooses a genre icon by testing the lowercase keywords below with contains, in order, so the
     * first keyword found anywhere in the text wins: "christian rock" yields the rock icon because
     * "rock" is tested before "christian", and "alternative rock" yields the alternative icon.
     * Matching is case-sensitive, so "Rock" matches nothing and falls through to the generic
     * t_gn_genre icon. The genre must be non-null, since contains is called on it.
     */
    Drawable getGenre(String a_genre){

        // Every branch, including the final else, assigns this, so it stays null only if
        // ContextCompat.getDrawable returns null.
        Drawable levelIcon=null;

        //First matching genre keyword picks the icon
        if(a_genre.contains("album"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_album);
        else if(a_genre.contains("classical"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_classical);
        else if(a_genre.contains("folk"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_folk);
        else if(a_genre.contains("instrumental"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_instrumental);
        else if(a_genre.contains("race"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_race);
        else if(a_genre.contains("stylist"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_stylist);
        else if(a_genre.contains("songs"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_all_songs);
        else if(a_genre.contains("compilation"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_compilation);
        else if(a_genre.contains("jazz"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_jazz);
        else if(a_genre.contains("reggae"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_reggae);
        else if(a_genre.contains("throwback"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_throwback);
        else if(a_genre.contains("alternative"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_alternative);
        else if(a_genre.contains("country"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_country);
        else if(a_genre.contains("heartbreak"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_heartbreak);
        else if(a_genre.contains("latin"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_latin);
        else if(a_genre.contains("rock"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_rock);
        else if(a_genre.contains("trance"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_trance);
        else if(a_genre.contains("blues"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_blues);
        else if(a_genre.contains("dance"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_dance);
        else if(a_genre.contains("hip hop"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_hip_hop);
        else if(a_genre.contains("library"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_library);
        else if(a_genre.contains("romance"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_romance);
        else if(a_genre.contains("unlimited"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_unlimited);
        else if(a_genre.contains("cardio"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_cardio);
        else if(a_genre.contains("data based"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_data_based);
        else if(a_genre.contains("holiday"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_holiday);
        else if(a_genre.contains("newage"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_newage);
        else if(a_genre.contains("soundtrack"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_soundtrack);
        else if(a_genre.contains("weights"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_weights);
        else if(a_genre.contains("chill"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_chill);
        else if(a_genre.contains("drum"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_drum_and_bass);
        else if(a_genre.contains("house"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_house);
        else if(a_genre.contains("pop"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_pop);
        else if(a_genre.contains("spoken"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_spoken_word);
        else if(a_genre.contains("workout"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_workout);
        else if(a_genre.contains("christian"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_christian);
        else if(a_genre.contains("electronic"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_electronic);
        else if(a_genre.contains("inspirational"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_inspirational);
        else if(a_genre.contains("pregame"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_pregame);
        else if(a_genre.contains("study"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_study);
        else if(a_genre.contains("world"))
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_world);
        else
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_genre);

        return levelIcon;
    }

    /**
     * Two view types are declared, and ListView requires getItemViewType to return 0 or 1 here, so
     * every SearchItem's type must stay in that range.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Passes through the type field each SearchItem was built with.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Part of LoadMoreListView.LoadMoreListAdapter: reports view type 1 as pinned and every other
     * type as not.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    /**
     * Counts the maps in data rather than the adapter's own items; the constructor adds one item
     * per map, so the two agree while the list is unchanged.
     */
    @Override
    public int getCount() {
        return data.size();
    }

}
