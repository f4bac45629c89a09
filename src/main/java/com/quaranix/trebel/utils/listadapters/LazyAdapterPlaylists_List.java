/*
 * Lists the user's playlists as rows with a title, a song-count subtitle, a category icon, and a
 * Shared/Hidden toggle button. At construction every playlist's visibility flag is read from the
 * database into a boolean array indexed by list position. Each bind draws from that array. A touch
 * on the button flips the entry, writes it back with updatePlaylistSharing, restyles the button,
 * and calls Activity_Profile.sendShareFileds. The row whose name matches the profile_my_downloads
 * resource is stored under the key "Downloads" both when flags are loaded and when they are saved.
 * The nested ViewHolder caches each row's views in the root view's tag.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.trebel.Activity_Profile;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

/**
 * Each item map is read for "name", "category", and optionally "count"; "name" and "category" must
 * be non-null or the string calls on them throw.
 */
public class LazyAdapterPlaylists_List extends ArrayAdapter<HashMap<String, String>>{
    public Context m_CNT_Context;
    /**
     * The same list given to the superclass, read directly here by getCount and getView.
     */
    List<HashMap<String, String>> myList;

    /**
     * One sharing flag per row, where true means Shared; getView, the touch handler, and
     * button_design all index it by position.
     */
    private boolean[] myChecks;
    private Common mApp;

    public LazyAdapterPlaylists_List(Context context, List<HashMap<String, String>> objects) {
        super(context, 0, objects);
        this.myList=objects;
        this.m_CNT_Context=context;
        mApp = ((Common) m_CNT_Context.getApplicationContext());

        // The array is sized once from the list at construction, so each index lines up with the
        // list positions as they stood then.
        myChecks=new boolean[myList.size()];
        for(int x=0;x<myList.size();x++){

            // Compared ignoring case, so "MY DOWNLOADS" and "My Downloads" both read the stored
            // "Downloads" entry.
            if (myList.get(x).get("name").equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.profile_my_downloads))) {
                myChecks[x]=mApp.getDBAccessHelper().dbPlaylists.getPlaylistVisible("Downloads");
            } else {
                myChecks[x]=mApp.getDBAccessHelper().dbPlaylists.getPlaylistVisible(myList.get(x).get("name"));
            }

        }

    }

    @Override
    public int getCount() {
        // The count comes straight from myList, the same list the flags were built from.
        return myList.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent);

        final HashMap<String, String> chartItem=myList.get(position);

        holder.title.setTypeface(Common.FC_PRIMARY_FONT);
        holder.title.setTextColor(Common.FC_PRIMARY_COLOR);


        // Only the recent_downloads name, ignoring case, is replaced by the literal "My
        // Downloads"; every other name is shown as stored.
        if (chartItem.get("name").equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.recent_downloads))) {
            holder.title.setText("My Downloads");
        } else {
            holder.title.setText(chartItem.get("name"));
        }

        // With no "count" entry, the subtitle stays blank.
        holder.title1.setText("");
        if (chartItem.get("count") != null) {
            // For the downloads row the category is left out. A count of "1" shows "1 song", an
            // empty or "null" count shows nothing, and "12" shows "12 songs".
            if (m_CNT_Context.getResources().getString(R.string.profile_my_downloads).equalsIgnoreCase(chartItem.get("name"))) {
                if (chartItem.get("count").equals("1")) {
                    holder.title1.setText(chartItem.get("count") + " song");
                } else if (chartItem.get("count").isEmpty() || chartItem.get("count").equals("null")) {
                    holder.title1.setText("");
                } else {
                    holder.title1.setText(chartItem.get("count") + " songs");
                }

            } else {
                // For other rows a non-empty category becomes a prefix. Category "Study" with
                // count "5" gives "Study  |  5 songs", with "1" gives "Study  |  1 song", and with
                // "0" shows only "Study".
                String myCategory = chartItem.get("category");
                if (!myCategory.isEmpty()) {
                    myCategory = chartItem.get("category") + "  |  ";
                }

                if (chartItem.get("count").equals("1")) {
                    holder.title1.setText(myCategory + chartItem.get("count") + " song");
                } else if (chartItem.get("count").equals("0") || chartItem.get("count").isEmpty() || chartItem.get("count").equals("null")) {
                    holder.title1.setText(chartItem.get("category"));
                } else {
                    holder.title1.setText(myCategory + chartItem.get("count") + " songs");
                }
            }

        }


        // The button is restyled on every bind, because a recycled row may still show the previous
        // playlist's state.
        button_design(holder.shared,position);
        holder.shared.invalidate();

        // A new listener replaces the one set on the recycled button, so each press acts on this
        // binding's position and item.
        holder.shared.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the list from intercepting the gesture, so scrolling does not steal a
                // press that started on the button.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The flag flips on ACTION_DOWN, so each press toggles exactly once,
                        // before any finger-up.
                        myChecks[position] = !myChecks[position];

                        // The flag is stored as the text "true" or "false", keyed by "Downloads"
                        // for the downloads row and by the playlist name otherwise.
                        mApp.getDBAccessHelper().dbPlaylists.updatePlaylistSharing(chartItem.get("name").equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.profile_my_downloads)) ? "Downloads" : chartItem.get("name"),myChecks[position]?"true":"false");
                        button_design(holder.shared,position);

                        Activity_Profile.sendShareFileds();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Returning true consumes every event, so performClick on ACTION_UP is
                        // what lets click handling and accessibility still see the press.
                        v.performClick();
                }
                return true;
            }
        });

        if (myChecks[position]) {
            holder.shared.setTextColor(Common.FC_PRIMARY_COLOR);
        } else {
            holder.shared.setTextColor(Common.FC_BACKGROUND_COLOR);
        }

        holder.shared.setTypeface(Common.FC_SECONDARY_FONT);


        // The category picks the icon. A blank category shows the downloads icon, and the rest are
        // matched case-sensitively after trimming. Any category not listed, "Trebel" included,
        // falls through to t_ic_trebel.
        if (chartItem.get("category").trim().isEmpty()) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_downloads);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Chillin")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_chillin);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Study")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_study);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Pregame")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_pregame);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Weights")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_weights);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Race")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_race);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Cardio")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_cardio);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Workout")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_workout);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Romance")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_romance);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Heartbreak")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_heartbreak);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Throwback")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_throwback);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Dance")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_dance);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Country")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_country);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else if (chartItem.get("category").trim().equals("Electronic")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_electronic);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        } else { //TREBEL
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_trebel);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.image.setImageDrawable(myIcon);
        }

        return holder.root;

    }



    /**
     * Both states build a fresh GradientDrawable with 3-pixel corners and a 1-pixel stroke. Shared
     * gets a transparent fill with a primary-colour stroke and text. Hidden gets a
     * secondary-colour fill and stroke with background-colour text.
     */
    private void button_design(Button btn, int pos) {
        // Clears the old background first, so no previous state's drawable shows during the swap.
        btn.setBackground(null);
        if (myChecks[pos]) {
            btn.setText("Shared");
            btn.setTextColor(Common.FC_PRIMARY_COLOR);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(android.graphics.Color.TRANSPARENT); // Changes this drawbale to use a single color instead of a gradient
            gd.setCornerRadius(3.0f);
            gd.setStroke(1, Common.FC_PRIMARY_COLOR);
            btn.setBackground(gd);
        } else {
            btn.setText("Hidden");
            btn.setTextColor(Common.FC_BACKGROUND_COLOR);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Common.FC_SECONDARY_COLOR); // Changes this drawbale to use a single color instead of a gradient
            gd.setCornerRadius(3.0f);
            gd.setStroke(1, Common.FC_SECONDARY_COLOR);
            btn.setBackground(gd);
        }

    }







    /**
     * Caches a row's title, subtitle, toggle button, and icon so they are found once per
     * inflation.
     */
    private static class ViewHolder {
        public final View root;


        public final TextView title;
        public final TextView title1;
        public final Button shared;
        public final ImageView image;


        private ViewHolder(ViewGroup parent) {


            // Inflating against the parent without attaching gives the row the parent's layout
            // params; the list attaches it itself.
            this.root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_profile_playlist, parent, false);
            // The tag is how get recovers this holder from a recycled row.
            this.root.setTag(this);

            title  = (TextView) root.findViewById(R.id.text);
            title1  = (TextView) root.findViewById(R.id.text1);
            shared = (Button) root.findViewById(R.id.toggleButton);
            image = (ImageView) root.findViewById(R.id.imageView4);



        }

        /**
         * A non-null convertView must have been inflated here, because its tag is cast straight to
         * ViewHolder.
         */
        public static ViewHolder get(View convertView, ViewGroup parent) {
            return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
        }
    }
}
