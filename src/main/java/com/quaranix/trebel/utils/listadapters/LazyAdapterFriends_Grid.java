/*
 * Builds grid cells for a list of friends, reusing each cell's inflated views through a holder
 * kept in the cell's tag. For each position, getView reads the friend's field map and shows one of
 * two things. With a photo URL, Glide loads the photo and the name is hidden. Without one, the
 * cell shows a gender avatar tinted with a colour computed from an MD5 hash of the screen name,
 * and the name stays visible. Cells are recycled, so every call resets the image, background and
 * title visibility before filling them in.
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
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;

public class LazyAdapterFriends_Grid extends ArrayAdapter<friendInfo>{
    /**
     * Holds the views of one cell; the constructor stores itself as the root's tag so a recycled
     * root can hand it back without repeating the findViewById lookups.
     */
    private static class ViewHolder {
        public final View root;
        public final ImageView image;
        public final TextView title,musicmate;

        private ViewHolder(ViewGroup parent) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_friends_grid, parent, false);
            root.setTag(this);
            image = (ImageView) root.findViewById(R.id.image_imageview);
            title = (TextView) root.findViewById(R.id.title_textview);
            musicmate = (TextView) root.findViewById(R.id.musicmate);
        }

        /**
         * A null convertView means there is no cell to recycle, so a new one is inflated;
         * otherwise the tag set in the constructor is returned, which assumes convertView was
         * built by this holder.
         */
        public static ViewHolder get(View convertView, ViewGroup parent) {
            return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();

        }
    }


    /**
     * The same list handed to the superclass, read directly by position in getView.
     */
    List<friendInfo> myList;
    public Context m_CNT_Context;
    private Common mApp;
    public LazyAdapterFriends_Grid(Context context, List<friendInfo> objects) {
        super(context, 0, objects);
        myList=objects;
        m_CNT_Context=context;
        // The application object must be a Common or this cast throws ClassCastException; it
        // supplies the md5 helper used for avatar tints.
        mApp = (Common) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = ViewHolder.get(convertView, parent);
        HashMap<String, String> chartItem = myList.get(position).friend;

        vh.title.setTypeface(Common.FC_PRIMARY_FONT);

        vh.musicmate.setTypeface(Common.FC_PRIMARY_FONT);


        // When both names are empty, the joined string is a single space, trims to empty, and the
        // screen name is shown instead.
        String name = chartItem.get("firstname") + " " + chartItem.get("lastname");
        if(name.trim().isEmpty())
            name = chartItem.get("screenName");

        vh.title.setText(name);

        String photo=chartItem.get("photo");
        // Cleared first because a recycled cell may still hold the previous friend's photo or
        // tinted avatar.
        vh.image.setBackground(null);
        vh.image.setImageDrawable(null);
        if(photo!=null && !photo.isEmpty()){
            Glide.with(m_CNT_Context).load(photo).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.image);
            // The name is hidden under a real photo; the else branch makes it visible again, which
            // a recycled cell needs.
            vh.title.setVisibility(View.GONE);
        }else{
            String gender=chartItem.get("gender");
            // Any gender value containing an upper-case F picks the female avatar; every other
            // value, including a lower-case f, gets the male one.
            if(gender.contains("F")){
                vh.image.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_female_b));
            }else {
                vh.image.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_male_b));
            }
            // Tint the default avatar with a color derived from the screen name's hash
            Drawable levelIcon = vh.image.getBackground();
            String nme = mApp.md5(chartItem.get("screenName"));
            // The first six hex digits of the hash become red, green and blue; a hash starting
            // 3fa0c2 gives 63, 160 and 194, drawn at alpha 128, about half opacity.
            int c1 = (int) Long.parseLong(nme.substring(0, 2), 16);
            int c2 = (int) Long.parseLong(nme.substring(2, 4), 16);
            int c3 = (int) Long.parseLong(nme.substring(4, 6), 16);
            int color = Color.argb(128, c1, c2, c3);
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource.
            levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            vh.title.setVisibility(View.VISIBLE);
        }

        // The musicmate label is hidden in every cell.
        vh.musicmate.setVisibility(View.GONE);
        return vh.root;
    }
}
