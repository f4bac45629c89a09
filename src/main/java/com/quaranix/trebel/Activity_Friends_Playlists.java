/*
 * Shows, as a fragment, one user's playlists, taken from a serialized friend list in the arguments
 * and fetched with no server request. onCreateView parses that list, picks the user at the
 * "position" argument and binds that user's playLists to the list view, with paging turned off. A
 * tap checks the playlist's "share" and "status" values. An unshared or not-ready playlist shows
 * an information dialog; a ready one opens a store fragment through mApp.replaceFragment, with
 * playlist and user details in a bundle.
 */
package com.quaranix.trebel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.listadapters.LazyAdapterFriendsPlaylist_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_Friends_Playlists extends Fragment
{
// -------------------------------------------------------------------------------------------------------------------------------------
    long                        m_enter_time                = 0;
    private Context             m_CNT_Context;
    private Common              mApp;
// -------------------------------------------------------------------------------------------------------------------------------------
    private List<friendInfo>    m_L_ListFriends             = new ArrayList<friendInfo>();                  // CChunk of follwoing list
    /**
     * Read from the "position" argument, with 0 as the default.
     */
    private int                 m_int_CurrentPosition        =0;
// -------------------------------------------------------------------------------------------------------------------------------------
    //  Click listener for the playlist list view
    public  AdapterView.OnItemClickListener artststopsongslistviewclicklistener  = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3)
        {
            // The row position indexes the current user's playLists, the same list the adapter was
            // given, so rows and entries line up.
            if (Common.internetON())
            {
                // if not shared show no share message
                if (!m_L_ListFriends.get(m_int_CurrentPosition).playLists.get(position).get("share").equalsIgnoreCase("1"))
                {
                    //check condition and show dialog accordingly
                    QustomDialogBuilder l_QDB_playlist              = new QustomDialogBuilder(m_CNT_Context);
                    // Any "share" value other than "1" (ignoring case) counts as not shared. The
                    // dialog only informs the user, and its OK button does nothing else.
                    l_QDB_playlist.setCancelable(false)
                            .setTitle(m_CNT_Context.getResources().getString(R.string.playlist_not_shared))
                            .setMessage(m_CNT_Context.getResources().getString(R.string.playlist_not_shared_message))
                            .setNeutralButton(m_CNT_Context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    // Do nothing
                                }
                            }).show();
                }
                else
                {
                    // A shared playlist opens only when its "status" is "ready" (ignoring case);
                    // any other status shows the sharing-in-progress dialog.
                    if (!m_L_ListFriends.get(m_int_CurrentPosition).playLists.get(position).get("status").equalsIgnoreCase("ready"))
                    {
                        //check condition and show dialog accordingly
                        QustomDialogBuilder    l_QDB_playlist           = new QustomDialogBuilder(m_CNT_Context);
                        l_QDB_playlist.setCancelable(false)
                                .setTitle(m_CNT_Context.getResources().getString(R.string.sharing_playlist))
                                .setMessage(m_CNT_Context.getResources().getString(R.string.sharing_playlist_message))
                                .setNeutralButton(m_CNT_Context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // Do nothing
                            }
                        }).show();
                    }
                    else
                    {
                        // The name is the title passed to replaceFragment and also picks the
                        // target. "top played" and "downloads" (any case) open
                        // Activity_Tab_Friend_Tab_Store; every other name opens
                        // Activity_Tab_Friend_Tab_Store_Playlists. Both use code 20.
                        String                  l_S_Name            = m_L_ListFriends.get(m_int_CurrentPosition).playLists.get(position).get("name");
                        Bundle l_B_PlaylistBundle                   = new Bundle();
                        // The bundle carries both the playlist index and the user index, so the
                        // next screen can find the same entry inside the passed list.
                        l_B_PlaylistBundle.putInt   ("playlist_position", position);
                        l_B_PlaylistBundle.putString("playlist_id", m_L_ListFriends.get(m_int_CurrentPosition).playLists.get(position).get("ID"));
                        l_B_PlaylistBundle.putString("playlist_name", l_S_Name);
                        l_B_PlaylistBundle.putInt   ("user_position", m_int_CurrentPosition);
                        l_B_PlaylistBundle.putString    ("userId",        m_L_ListFriends.get(m_int_CurrentPosition).friend.get("id"));
                        // The whole friend list is passed on serialized, the same way this
                        // fragment received it.
                        l_B_PlaylistBundle.putString("m_L_ListFriends", MediaItem.getUsersJSON(m_L_ListFriends));

                        // Replace the fragment with the new on
                        if (!l_S_Name.equalsIgnoreCase("top played") && !l_S_Name.equalsIgnoreCase("downloads"))
                            mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),"com.quaranix.trebel.Activity_Tab_Friend_Tab_Store_Playlists",20, l_S_Name, l_B_PlaylistBundle);
                        else
                            mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),"com.quaranix.trebel.Activity_Tab_Friend_Tab_Store",20, l_S_Name, l_B_PlaylistBundle);
                    }
                }
            }
            else
                mApp.NoInternetWarning();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Starts the on-screen timer that the hide branch below turns into a duration.
            m_enter_time = System.currentTimeMillis();
        } else {
            // A hide before any show leaves m_enter_time at 0, so nothing is reported.
            if(m_enter_time!=0 ){
                // Whole seconds on screen, so any stay under one second gives 0 and is skipped.
                int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
                if(m_enter_time > 0 && duration >0)
                    mApp.Mixpanel_Analytics("Discover - Songs", "None Mode", duration);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        RelativeLayout   l_rl_Layout  =  (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_friends_playlists, a_VG_Container, false);

// -------------------------------------------------------------------------------------------------------------------------------------
        // Initialized all the objects to be used in the file
        m_CNT_Context                                               = getActivity();
        mApp                                                        = (Common)m_CNT_Context.getApplicationContext();
        // The list view and its adapter are locals; after onCreateView returns, only the click
        // listener and the fields are still used.
        LoadMoreListView                    m_LV_TopSongsList       = (LoadMoreListView)l_rl_Layout.findViewById(R.id.listViewPlaylists);
        List<HashMap<String,String>>        m_L_ListTopSongs;
        LazyAdapterFriendsPlaylist_List     m_LV_TopSongsListAdapter;

        m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        // Three equal colors make the gradient a solid one-pixel divider between rows.
        int[] colors                        = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
        GradientDrawable l_GD_NewShade      = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        m_LV_TopSongsList.setDivider(l_GD_NewShade);
        m_LV_TopSongsList.setDividerHeight(1);
        m_LV_TopSongsList.invalidate();
        // Paging is turned off because the whole playlist list comes from the arguments.
        m_LV_TopSongsList .setOnLoadMoreListener    (null);
        // The listener is set before the adapter, and it reads only fields, which are filled
        // before any row can be tapped.
        m_LV_TopSongsList .setOnItemClickListener   (artststopsongslistviewclicklistener);
// -------------------------------------------------------------------------------------------------------------------------------------
        Bundle l_V_UserPlayerBundle     = getArguments();
        // Without arguments, m_L_ListFriends keeps its empty initial list and the position stays
        // 0.
        if(l_V_UserPlayerBundle != null) {
            m_int_CurrentPosition                   = l_V_UserPlayerBundle.getInt("position", 0);
            m_L_ListFriends                         = MediaItem.getUsers(l_V_UserPlayerBundle.getString("m_L_ListFriends"), true, m_L_ListFriends);
        }
// -------------------------------------------------------------------------------------------------------------------------------------

        //  dispaly the user playlist in the list view
        m_L_ListTopSongs                            = m_L_ListFriends.get(m_int_CurrentPosition).playLists;
        // The adapter is built directly over the chosen user's playLists.
        m_LV_TopSongsListAdapter                    = new LazyAdapterFriendsPlaylist_List(m_CNT_Context, R.layout.topic_row_list, 0, m_L_ListTopSongs);
        m_LV_TopSongsList.setAdapter                (m_LV_TopSongsListAdapter);
        m_LV_TopSongsListAdapter.notifyDataSetChanged();
        // Repeated after setAdapter, so paging stays off once the adapter is in place.
        m_LV_TopSongsList.setOnLoadMoreListener     (null);
        m_LV_TopSongsList.invalidate                ();

        return l_rl_Layout;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
