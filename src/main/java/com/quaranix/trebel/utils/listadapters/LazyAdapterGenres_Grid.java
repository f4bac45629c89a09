/*
 * Builds grid tiles for music collections, each a field map, showing the upper-cased collection
 * name over an icon chosen from that name. getView reuses inflated tiles through a holder kept in
 * each tile's tag. A missing or unknown name is shown as the no_genre text. A fixed keyword list
 * is then walked in order, and the tile takes the icon of the first keyword the lower-cased name
 * contains, or the generic genre icon if none matches. The icon is tinted with the shared
 * secondary colour and the title is drawn in the shared background colour.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LazyAdapterGenres_Grid extends ArrayAdapter<HashMap<String, String>>{
    /**
     * Holds one tile's views; the constructor stores itself as the root's tag so a recycled tile
     * can return it without new lookups.
     */
    private static class ViewHolder {
        public final View root;
        public final ImageView image;
        public final TextView title;
        public final ImageView lock;

        private ViewHolder(ViewGroup parent) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_genre_grid, parent, false);
            root.setTag(this);
            image = (ImageView) root.findViewById(R.id.image_imageview);
            title = (TextView) root.findViewById(R.id.title_textview);
            // getView never changes the lock view, so it keeps whatever the layout sets.
            lock = (ImageView) root.findViewById(R.id.lock);
        }

        /**
         * A null convertView inflates a new tile; otherwise the tag set in the constructor is
         * reused, which assumes convertView came from this holder.
         */
        public static ViewHolder get(View convertView, ViewGroup parent) {
            return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();

        }
    }

    /**
     * Static, so all instances share one context and each constructor call replaces it; getView
     * reads strings and drawables from whichever context was set last.
     */
    static Context m_CNT_Context;
    public LazyAdapterGenres_Grid(Context context, List<HashMap<String,String>> objects) {
        super(context, 0, objects);
        m_CNT_Context=context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = ViewHolder.get(convertView, parent);
        // Each item is the map at this position in the list passed to the constructor.
        HashMap<String, String> chartItem = getItem(position);



        String name = chartItem.get("collectionName");
        boolean unknown;
        // The name counts as unknown when it is missing, the literal <unknown>, or already the
        // no_genre text in any letter case.
        if (name == null || name.equals("<unknown>") || name.equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.no_genre)))
            unknown = true;
        else
            unknown = false;

        String displayname = name;
        if (unknown) {
            displayname = m_CNT_Context.getResources().getString(R.string.no_genre);
        }

        vh.title.setTypeface(Common.FC_PRIMARY_FONT);
        // Upper-cased in the device's default locale, so "Pop Rock" shows as "POP ROCK".
        vh.title.setText(displayname.toUpperCase(Locale.getDefault()));
        // Colour and visibility are set on every call, so a recycled tile always gets the same
        // title style.
        vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
        vh.title.setVisibility(View.VISIBLE);


        // Pick the icon by the first keyword found in the collection name
        Drawable levelIcon;
        // A null name gets the generic icon at once; every later branch reads collectionName
        // again, which is non-null by then because it is the same map entry as name.
        if(name == null){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_genre);
        }else if(chartItem.get("collectionName").toLowerCase().contains("album")){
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
        } else if(chartItem.get("collectionName").toLowerCase().contains("throwback")){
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
        } else if(chartItem.get("collectionName").toLowerCase().contains("romance")){
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_romance);
        } else if(chartItem.get("collectionName").toLowerCase().contains("unlimited")){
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
            levelIcon = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_gn_genre);
        }



        int color = Common.FC_SECONDARY_COLOR;

        // SRC_ATOP paints the colour over every visible pixel of the icon and keeps its
        // transparent areas, so the icon becomes a one-colour shape; mutate keeps this filter off
        // other drawables from the same resource.
        levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Clears a recycled tile's background and old icon before setting the new one.
        vh.image.setBackground(null);
        vh.image.setImageDrawable(null);
        vh.image.setImageDrawable(levelIcon);

        return vh.root;
    }
}
