/*
 * Shows friends as list rows with a name, campus, avatar and a follow or unfollow button. The
 * constructor queues a network request for the current user's own avatar. It then wraps each
 * friend's field map in a SearchItem and adds it to the adapter, so getView reads rows back
 * through getItem. getView inflates a fresh row on every call and styles it with Common's shared
 * fonts and colours. Touching the button opens a follow or unfollow dialog through the application
 * object, which receives the row position and the friend list.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LazyAdapterFriends_List extends ArrayAdapter<SearchItem> implements LoadMoreListView.LoadMoreListAdapter{

    private Context m_CNT_Context;
    private List<friendInfo> m_L_ListFriends;
    private Common mApp;
    ArrayAdapter<SearchItem> delegate;



    /**
     * The application context must be a Common, since it is cast here and used for avatar saving,
     * hashing and the follow dialogs.
     */
    public LazyAdapterFriends_List(Context context, int resource, int textViewResourceId, List<friendInfo> a_L_ListFriends) {
        super(context, resource, textViewResourceId);
        mApp = (Common) context.getApplicationContext();
        m_CNT_Context=context;
        m_L_ListFriends=a_L_ListFriends;
        delegate = this;

        // Volley fetches the signed-in user's avatar as a bitmap and passes it to saveAvatar; the
        // 0, 0 sizes ask for no downscaling, and with no error listener a failed request gets no
        // callback here.
        ImageRequest ir = new ImageRequest(Common.TrebelUrl.getAvatar(Common.g_ST_UserCarmenID), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mApp.saveAvatar(response);
            }
        }, 0, 0, null, null);

        // Queued before the empty-list check below, so the avatar is requested even when there are
        // no friends.
        Common.mRequestQueue.add(ir);


        // sectionPosition stays 0 for every item while listPosition counts up, so items get list
        // positions 0, 1, 2 and so on in friend order.
        int sectionPosition = 0, listPosition = 0;
        if(m_L_ListFriends == null || m_L_ListFriends.size()==0)
            return;
        for (int i = 0; i < m_L_ListFriends.size(); i++) {
            // Every item carries the same title string; only the wrapped friend map differs
            // between them.
            SearchItem item = new SearchItem(-1, 0, m_CNT_Context.getResources().getString(R.string.title_top_songs ), m_L_ListFriends.get(i).friend);
            item.sectionPosition = sectionPosition;
            item.listPosition = listPosition++;
            add(item);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused: each call inflates a new row, so nothing from an earlier
        // row carries over, at the cost of one inflation per row shown.
        View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_friends, parent, false);


        ImageView image = (ImageView) vh.findViewById(R.id.image_imageview);
        TextView title = (TextView) vh.findViewById(R.id.title_textview);
        TextView artist = (TextView) vh.findViewById(R.id.artist_textview);
        TextView musicmate = (TextView) vh.findViewById(R.id.musicmate);
        Button ib_menu = (Button) vh.findViewById(R.id.tb_follow);

        vh.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        final HashMap<String, String> chartItem = getItem(position).getMyItem();
        title.setTypeface(Common.FC_PRIMARY_FONT);

        musicmate.setTypeface(Common.FC_PRIMARY_FONT);

        artist.setTypeface(Common.FC_SECONDARY_FONT);

        title.setTextColor(Common.FC_PRIMARY_COLOR);
        artist.setTextColor(Common.FC_PRIMARY_COLOR);

        // When both names are empty, the joined single space trims to empty and the screen name is
        // used instead.
        String name = chartItem.get("firstname") + " " + chartItem.get("lastname");
        if(name.trim().isEmpty())
            name = chartItem.get("screenName");

        title.setText(name);
        String group = chartItem.get("campus");
        // A campus of none in any letter case shows blank; any other value is upper-cased, so
        // "state u" becomes "STATE U".
        artist.setText(group.equalsIgnoreCase("none")? "" : group.toUpperCase(Locale.getDefault()));


        // Clears whatever image and background the layout gives before one of the branches sets
        // the avatar.
        image.setBackground(null);
        image.setImageDrawable(null);

        String photo=chartItem.get("photo");
        if(photo!=null && !photo.isEmpty()){

            // Signature changes every 10 seconds so the cached avatar gets refreshed
            final Long sig=System.currentTimeMillis()/10000;
            // The time-based signature is part of Glide's cache key, so loads within one 10-second
            // window share cached results and a new window fetches again; at 1,234,567 ms the
            // signature is 123 until 1,240,000 ms. The male icon shows while loading and on
            // failure.
            Glide.with(m_CNT_Context)
                    .load(photo)
                    .placeholder(R.drawable.t_profile_icon_male)
                    .error(R.drawable.t_profile_icon_male)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new StringSignature(String.valueOf(sig)))
                    .into(image);
            Log.e("SIGNATURE",sig+"");
        }else{
            String gender=chartItem.get("gender");

            // Any gender value containing an upper-case F picks the female avatar; all others get
            // the male one.
            if(gender.contains("F")){
                image.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_female));
            }else {
                image.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_profile_icon_male));
            }
            // Tint the default avatar with a color derived from the screen name's hash
            Drawable levelIcon = image.getBackground();
            String nme = mApp.md5(chartItem.get("screenName"));
            // The first six hex digits of the hash become red, green and blue, e.g. a hash
            // starting 3fa0c2 gives 63, 160 and 194 at alpha 128.
            int c1 = (int) Long.parseLong(nme.substring(0, 2), 16);
            int c2 = (int) Long.parseLong(nme.substring(2, 4), 16);
            int c3 = (int) Long.parseLong(nme.substring(4, 6), 16);
            int color = Color.argb(128, c1, c2, c3);
            // mutate keeps this tint from spreading to other drawables built from the same
            // resource.
            levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }


        musicmate.setVisibility(View.GONE);

        ib_menu.setBackground(null);
        // A myFollowing value of 1 shows an outlined Unfollow button; any other value shows a
        // filled Follow button. The radius 3 and stroke 1 are in pixels.
        if(chartItem.get("myFollowing").equals("1")) {
            ib_menu.setText("Unfollow");
            ib_menu.setTextColor(Common.FC_PRIMARY_COLOR);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.TRANSPARENT);
            gd.setCornerRadius(3);
            gd.setStroke(1, Common.FC_PRIMARY_COLOR);
            ib_menu.setBackground(gd);
        }else {
            ib_menu.setText("Follow");
            ib_menu.setTextColor(Common.FC_BACKGROUND_COLOR);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Common.FC_SECONDARY_COLOR);
            gd.setCornerRadius(3);
            gd.setStroke(1, Common.FC_SECONDARY_COLOR);
            ib_menu.setBackground(gd);
        }

        // The action fires on ACTION_DOWN rather than on a click, and returning true makes the
        // button consume every event of the gesture.
        ib_menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Stops the list and other ancestors from taking over the gesture, for example as
                // a scroll, once the button is touched.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN :
                    {
                        // A value of 0 means not yet following and opens the follow dialog; any
                        // other value opens the unfollow dialog.
                        boolean isChecked=chartItem.get("myFollowing").equals("0");
                        // Only logged-in users can follow or unfollow
                        if(!Common.mSharedPreferences.getString("TrebelKey","").isEmpty()){
                            if(isChecked)
                                mApp.buildAlertMessageFollowFriend(true, chartItem.get("id"),ib_menu, position,m_L_ListFriends);
                            else
                                mApp.buildAlertMessageUnfollowFriend(true, chartItem.get("id"),ib_menu, position,m_L_ListFriends);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP :
                    {
                        // performClick keeps standard click handling, including accessibility
                        // events, for a view whose touch events are consumed here.
                        v.performClick();
                        break ;
                    }
                }

                return true ;
            }
        });


        // The signed-in user's own row has no button; since rows are inflated fresh, other rows
        // need no reset of this visibility.
        if (Common.g_ST_UserCarmenID.equals(chartItem.get("id"))) {
            ib_menu.setVisibility(View.GONE);
        }



        return vh;
    }

    /**
     * ListView requires getItemViewType to return 0 or 1 for this count of 2.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }



    @Override
    public int getItemViewType(int position) {
        // The type stored in each SearchItem decides the view type of its row.
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only view type 1 reports as pinned.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        // The count follows the friend list, not the items added in the constructor, so the two
        // must stay the same length for getItem to find a row at every position.
        return m_L_ListFriends == null ? 0 : m_L_ListFriends.size();
    }

}
