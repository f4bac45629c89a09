/*
 * Shows a friend's playlists as rows: the constructor wraps each playlist map in a SearchItem, and
 * getView unwraps it by position to draw the name, an icon and a status line. The icon is picked
 * from the "category" value, or from the name when the category is blank. It is then replaced by
 * the album icon if the playlist is not shared. The second line depends on "share", then "status",
 * then "category" and "count". It reuses list_row_activity, the same row layout as
 * LazyAdapterFriendsActivity_List, with its left_part container hidden.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

/**
 *  List of friends playlists
 *
 */
public class LazyAdapterFriendsPlaylist_List extends ArrayAdapter<SearchItem> implements LoadMoreListView.LoadMoreListAdapter {

    /**
     * Used to resolve strings and drawables in the constructor and getView.
     */
    private Context m_CNT_Context;

    /**
     * Application cast to Common, supplying getColorFilter for icon tint; the cast throws
     * ClassCastException if the Application is not a Common.
     */
    private Common mApp;


    ArrayAdapter<SearchItem> delegate;

    /**
     * The caller's list, held by reference; getCount reports its size.
     */
    List<HashMap<String, String>> data;

    /**
     * Adds one SearchItem per map, in order; a null or empty list adds nothing. Every item gets
     * sectionPosition 0, consecutive listPosition values from 0, and the title_top_songs string as
     * its text.
     */
    public LazyAdapterFriendsPlaylist_List(Context context, int resource, int textViewResourceId,
                                           List<HashMap<String,String>> a_Items) {

        super(context, resource, textViewResourceId);

        //Store Context
        m_CNT_Context = context;

        mApp =(Common)context.getApplicationContext();

        //Store Delegate
        delegate = this;

        //Store Data
        data = a_Items;

        //Get ready for Sectioning
        int section_counter = 0, row_counter = 0;

        //If there are items, load items
        if (data != null && data.size() != 0) {

            for(int i=0; i< a_Items.size(); i++){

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
     * Inflates a new row on each call without reusing convertView. The map must hold non-null
     * "category" and "share" values, plus "name" when the category is blank and "status" when
     * shared, since string methods are called on them. "count" is only concatenated into text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // List Row Item View
        View vh;

        vh = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_row_activity, parent, false);



        // Fetch Views
        RelativeLayout m_Header = (RelativeLayout) vh
                .findViewById(R.id.left_part);

        // Hides the left_part container, which the activity adapter leaves visible on the same
        // layout.
        m_Header.setVisibility(View.GONE);

        // Fetch Views
        ImageView m_ImageView = (ImageView) vh
                .findViewById(R.id.imageView4);
        TextView m_CurrentDetails = (TextView) vh
                .findViewById(R.id.text);
        TextView m_CurrentDetailsSecond = (TextView) vh
                .findViewById(R.id.text1);

        vh.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        HashMap<String, String> song = getItem(position).getMyItem();

        //Set Typeface
        m_CurrentDetails.setTypeface(Common.FC_PRIMARY_FONT);
        // The name line uses the primary font and the status line the secondary font; both use the
        // primary colour.
        m_CurrentDetailsSecond.setTypeface(Common.FC_SECONDARY_FONT);
        m_CurrentDetails.setTextColor(Common.FC_PRIMARY_COLOR);
        m_CurrentDetailsSecond.setTextColor(Common.FC_PRIMARY_COLOR);

        // Setting All Values in Listview
        m_CurrentDetails.setText(song.get("name"));

        // A blank category, after trimming, makes the playlist name choose the icon instead:
        // "Downloads" or " top played " match case-insensitively after trimming, and any other
        // name gets the album icon.
        if(song.get("category").trim().isEmpty()){
            if(song.get("name").trim().equalsIgnoreCase("downloads"))
                {
                    Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_downloads);

                    // ContextCompat.getDrawable can return null; the tint is then skipped and
                    // setImageDrawable receives null, which leaves the ImageView with no image.
                    if(myIcon != null) {
                        myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    }

                    // Fill Parent Image
                    m_ImageView.setImageDrawable(myIcon);
                }
            else if(song.get("name").trim().equalsIgnoreCase("top played"))
                {
                    Drawable myIcon =ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_play);

                    if(myIcon != null) {
                        myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    }
                    m_ImageView.setImageDrawable(myIcon);
                }
            else
                {
                    Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_album);

                    if(myIcon != null) {
                        myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    }
                    m_ImageView.setImageDrawable(myIcon);
                }
        }
        else if(song.get("category").trim().equals("iTunes")) {
            // Category tests trim but are case-sensitive, so " Study " matches Study while "study"
            // falls through to the t_ic_trebel default; "iTunes" shares the album icon.
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_album);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Chillin")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_chillin);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Study")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_study);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Pregame")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_pregame);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Weights")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_weights);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Race")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_race);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Cardio")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_cardio);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Workout")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_workout);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Romance")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_romance);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Heartbreak")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_heartbreak);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Throwback")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_throwback);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Dance")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_dance);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Country")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_country);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else if(song.get("category").trim().equals("Electronic")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_electronic);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else {
            // Default icon for any non-blank category not listed above.
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_trebel);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        // Runs after the category icon was set: any share value other than "1", compared
        // case-insensitively, overrides that icon with the album icon and shows "Not Shared". An
        // unshared Study playlist therefore shows the album icon.
        if(!song.get("share").equalsIgnoreCase("1")) {
            m_CurrentDetailsSecond.setText("Not Shared");
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_album);

            if(myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            m_ImageView.setImageDrawable(myIcon);
        }
        else
            if(!song.get("status").equalsIgnoreCase("ready"))
                m_CurrentDetailsSecond.setText("Updating");
            else {
                // Reached only when shared and the status is "ready", case-insensitively; any
                // other status shows "Updating" instead. Category "Chillin" and count "12" give
                // "Chillin   |   12 songs", while a blank category gives "12 songs".
                m_CurrentDetailsSecond.setText(song.get("category"));
                if (song.get("category").trim().isEmpty())
                    m_CurrentDetailsSecond.setText(song.get("count") + " songs");
                else
                    m_CurrentDetailsSecond.setText(song.get("category") + "   |   " + song.get("count") + " songs");
            }

        return vh;

    }

    /**
     * Two view types are declared, so getItemViewType values must stay within 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type each SearchItem was constructed with.
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // LoadMoreListAdapter hook: only view type 1 counts as pinned.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        // Counts the caller's map list, not the adapter's own items; they match because one item
        // was added per map, as long as the list is not changed afterwards.
        return data.size();
    }

}
