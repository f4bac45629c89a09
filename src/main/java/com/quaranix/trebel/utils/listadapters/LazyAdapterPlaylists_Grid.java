/*
 * Adapts a list of string maps into grid cells, each showing a playlist's upper-cased name and an
 * icon tinted with the secondary colour. The "collectionName" value is both the display source and
 * the key used to ask the application's database helper for the playlist's mood, and the mood
 * picks the drawable. The nested ViewHolder inflates a cell once and stores itself in the root
 * view's tag, so recycled cells reuse their child views instead of looking them up again.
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
import java.util.Locale;

/**
 * Items are HashMaps that must carry a "collectionName" entry, and getView reads it by position
 * through the inherited getItem.
 */
public class LazyAdapterPlaylists_Grid extends ArrayAdapter<HashMap<String, String>> {


    /**
     * Kept to resolve string resources and drawables in getView.
     */
    private Context m_CNT_Context;
    /**
     * Cached application object that provides the database helper and the colour filter used to
     * tint icons.
     */
    private Common mApp;


    public LazyAdapterPlaylists_Grid(Context context, List<HashMap<String, String>> objects) {
        super(context, 0, objects);
        this.m_CNT_Context=context;
        // The cast needs the application class to be Common, or construction throws
        // ClassCastException.
        mApp = ((Common) m_CNT_Context.getApplicationContext());

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView inflates a new cell, while a recycled one hands back the holder it
        // stored in its tag.
        final ViewHolder holder = ViewHolder.get(convertView, parent);

        String name = this.getItem(position).get("collectionName");
        String playlistname = name;

        // A null name, the literal "<unknown>", or any case variant of the no_genre resource all
        // show the no_genre text, so "<unknown>" renders as that string upper-cased.
        if ((name == null) || (name.equals("<unknown>"))||(name.equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.no_genre)))) {
            playlistname = m_CNT_Context.getResources().getString(R.string.no_genre);
        }

        holder.title.setTypeface(Common.FC_PRIMARY_FONT);
        // Upper-cases with the device's default locale, so the result can vary between locales for
        // the same name.
        holder.title.setText(playlistname.toUpperCase(Locale.getDefault()));
        holder.title.setTextColor(Common.FC_BACKGROUND_COLOR);
        holder.title.setVisibility(View.VISIBLE);

        String playlistMood="";
        // The mood is looked up by the raw collection name, not by the no_genre replacement shown
        // on screen.
        String playlist = name;
        playlistMood = mApp.getDBAccessHelper().dbPlaylists.getPlaylistMood(playlist);
        // After trimming and ignoring case, "Project Carmen" is renamed so it falls into the
        // branch that shows t_ic_trebel.
        if (playlistMood.trim().equalsIgnoreCase("Project Carmen")) {
            playlistMood = "Trebel";
        }

        // Clears any background left on a recycled cell so only the tinted image shows.
        holder.icon.setBackground(null);

        // A blank mood, after trimming, gets the downloads icon. The later checks are
        // case-sensitive after trimming, so "Study " matches Study but "study" falls through to
        // the album icon.
        if (playlistMood.trim().isEmpty()) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_downloads);
            if (myIcon != null) {
                // Each branch tints its drawable only when the resource resolved, since
                // getDrawable can return null.
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Chillin")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_chillin);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Study")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_study);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Pregame")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_pregame);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Weights")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_weights);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Race")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_race);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Cardio")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_cardio);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Workout")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_workout);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Romance")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_romance);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Heartbreak")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_heartbreak);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Throwback")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_throwback);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Dance")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_dance);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Country")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_country);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Electronic")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_electronic);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else if (playlistMood.trim().equals("Trebel")) {
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_trebel);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        } else { // MUST BE AN ALBUM
            Drawable myIcon = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_album);
            if (myIcon != null) {
                myIcon.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
            }
            holder.icon.setImageDrawable(myIcon);
        }

        // The root is returned whether it was newly inflated or recycled; it is the view that
        // carries the holder in its tag.
        return holder.root;
    }




    /**
     * Holds a cell's child views so each is found once per inflation rather than on every bind.
     */
    private static class ViewHolder {
        public final View root;
        public final ImageView icon;
        public final TextView title;

        /**
         * Looked up at inflation, but getView never changes it.
         */
        public final ImageView lock;


        private ViewHolder(ViewGroup parent) {



            // Inflating against the parent without attaching gives the cell the parent's layout
            // params, and the ListView adds it itself.
            this.root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_genre_grid, parent, false);
            // The tag is how get later recovers this holder from a recycled view.
            this.root.setTag(this);

            icon = (ImageView) root.findViewById(R.id.image_imageview);
            title = (TextView) root.findViewById(R.id.title_textview);


            lock= (ImageView) root.findViewById(R.id.lock);



        }

        /**
         * A non-null convertView must be a cell this class inflated, because the cast of its tag
         * expects a ViewHolder.
         */
        public static ViewHolder get(View convertView, ViewGroup parent) {
            return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
        }
    }
}
