/*
 * Shows, as a fragment, the users that a given user follows, fetched page by page from the server
 * with Volley. onCreateView reads a user id, a position and a serialized friend list from the
 * arguments, then calls loadList to request a first page of 20. Each response is parsed into
 * m_L_ListFriendsLocal and shown through updateUI. While the first entry's "next" value is
 * non-empty, a load-more listener fetches that URL through FriendsChartListContinuesAsync, which
 * keeps the scroll position. Tapping a row pushes a name and a screen code onto Common's stacks
 * and opens the preview-profile fragment for that user.
 */
package com.quaranix.trebel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.listadapters.LazyAdapterFriends_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.List;

public class Activity_Friends_Following extends Fragment
{
    private Context                             m_CNT_Context;
    /**
     * Time in milliseconds when the fragment last became visible; 0 means it has not been shown
     * yet, so no duration is reported.
     */
    long                                        m_enter_time        = 0;
// -------------------------------------------------------------------------------------------------------------------------------------

    public static LazyAdapterFriends_List       m_LV_TopSongsListAdapter;
    private LoadMoreListView                    m_LV_TopSongsList;
    /**
     * Friend list taken from the arguments; the click handler reads the entry at
     * m_int_CurrentPosition to get the name of the page being left.
     */
    private List<friendInfo>                    m_L_ListFriendsMain = new ArrayList<friendInfo>();                 // All follwoing list
    /**
     * Users loaded from the server for this screen. loadList clears it and
     * FriendsChartListContinuesAsync parses further pages into it; list-view row positions index
     * into it.
     */
    private List<friendInfo>                    m_L_ListFriendsLocal= new ArrayList<friendInfo>();                 // CChunk of follwoing list
    /**
     * Index into m_L_ListFriendsMain, read from the "position" argument, with 0 as the default.
     */
    private int                                 m_int_CurrentPosition=0;
    private Common                              mApp;
// -------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            m_enter_time = System.currentTimeMillis();
        } else {
            // The hint can arrive before the fragment is first shown, while m_enter_time is still
            // 0; such calls report nothing.
            if(m_enter_time!=0 ){
                // Whole seconds on screen. For example, shown at 10000 ms and hidden at 12500 ms
                // gives 2, which is reported; any stay under 1000 ms truncates to 0 and is
                // skipped.
                int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
                if(m_enter_time > 0 && duration >0)
                    mApp.Mixpanel_Analytics("Discover - Following", "None Mode", duration);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        RelativeLayout l_rl_Layout  =  (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_friends_following, a_VG_Container, false);

        this.m_CNT_Context          =  getActivity();
        this.mApp                   =  (Common)m_CNT_Context.getApplicationContext();
        this.m_LV_TopSongsList      =  (LoadMoreListView) l_rl_Layout.findViewById(R.id.listViewFriends);
// -------------------------------------------------------------------------------------------------------------------------------------
        m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        // Three equal colors make the gradient a solid line, used as a one-pixel divider between
        // rows.
        int[] colors                = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
        GradientDrawable l_GD_NewShade = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        m_LV_TopSongsList.setDivider(l_GD_NewShade);
        m_LV_TopSongsList.setDividerHeight(1);
        m_LV_TopSongsList.invalidate();
        // Stays empty when there are no arguments, so the request is then built with an empty user
        // id.
        String userID="";
// -------------------------------------------------------------------------------------------------------------------------------------
        Bundle l_V_SearchBundle      = getArguments();
        if(l_V_SearchBundle != null)
        {
            userID                  = l_V_SearchBundle.getString("userID");
            m_int_CurrentPosition   = l_V_SearchBundle.getInt("position",0);
            // Uses the same true flag that loadList passes for a first page.
            m_L_ListFriendsMain     = MediaItem.getUsers(l_V_SearchBundle.getString("m_L_ListFriends"), true, m_L_ListFriendsMain);
        }
// -------------------------------------------------------------------------------------------------------------------------------------
        loadList(userID);

        //  set the click event of the list to open the selected user's profile

        m_LV_TopSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
             @Override
             public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3)
             {
                 if (Common.internetON())
                 {
                     // To make sure that server responded before user click
                     if (m_L_ListFriendsLocal.size() >0)
                     {
                         // Used to push the previous page name
                         String a_userName      =m_L_ListFriendsMain.get(m_int_CurrentPosition).friend.get("firstname")+" "+m_L_ListFriendsMain.get(m_int_CurrentPosition).friend.get("lastname");
                         // Falls back to the screen name when first and last name are both blank;
                         // for example, "" + " " + "" trims to empty.
                         if(a_userName.trim().isEmpty())
                             a_userName         =m_L_ListFriendsMain.get(m_int_CurrentPosition).friend.get("screenName");
                         Common.iCurrentActivityName.push(a_userName.toUpperCase());

                         Bundle l_B_UserProfileBundle           = new Bundle();
                         // The tapped user's id and row position, plus the whole local list, go
                         // under the same keys this fragment reads from its own arguments.
                         l_B_UserProfileBundle.putString("userID",m_L_ListFriendsLocal.get(position).friend.get("id"));
                         l_B_UserProfileBundle.putInt("position", position);
                         l_B_UserProfileBundle.putString("m_L_ListFriends", MediaItem.getUsersJSON(m_L_ListFriendsLocal));
                         FragmentTransaction l_ft_Transaction   = ((FragmentActivity) m_CNT_Context).getSupportFragmentManager().beginTransaction();
                         // Sets the enter and exit animations, and the pair used when popping
                         // back.
                         l_ft_Transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
                         Fragment      l_F_NewFragment          = Fragment.instantiate(m_CNT_Context,"com.quaranix.trebel.Activity_Preview_Profile");
                         l_F_NewFragment.setArguments(l_B_UserProfileBundle);
                         l_ft_Transaction.replace(R.id.content_frame, l_F_NewFragment, null);
                         // Added to the back stack so that Back returns to this list.
                         l_ft_Transaction.addToBackStack(null);
                         l_ft_Transaction.commit();
                         // Pushes code 19 onto Common.iCurrentActivity, in step with the name
                         // pushed onto iCurrentActivityName above.
                         Common.iCurrentActivity.push(19);
                         Activity_Main.removeCallbacks();
                     }
                     else
                     {
                         // Reached when no page has arrived yet, either before the first response
                         // or after a failed request.
                         Toast l_TST_Toast = Toast.makeText(m_CNT_Context, "User profile not available, try again later.", Toast.LENGTH_LONG);
                         l_TST_Toast.show();
                     }
                 }
                 else
                     mApp.NoInternetWarning();
             }
         });
    return l_rl_Layout;
    }

    public void loadList(String a_userID)
    {
        // Cleared before the request is sent, so a click during loading shows the not-available
        // toast.
        m_L_ListFriendsLocal.clear();
        // Nothing is requested when no TrebelKey is stored; the list then stays empty.
        if (!mApp.mSharedPreferences.getString("TrebelKey", "").isEmpty()) {

            // Build the Volley request URL and to it get a chunk of users (20)
            String l_S_URL = Common.TrebelUrl.getUsers(a_userID, (mApp.mSharedPreferences.getString("TrebelKey", "")), mApp.mSharedPreferences.getString("TrebelSecret", ""), 20, "", "", "", "", "", "", "", "", "", "", "followings", "");

            // Volley string request
            StringRequest l_SR_StringRequest = new StringRequest(l_S_URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String a_S_Response)
                {
                    // Convert JSON to object and update the UI
                    m_L_ListFriendsLocal= MediaItem.getUsers(a_S_Response, true, m_L_ListFriendsLocal);
                    // Volley delivers this callback on the main thread, so it can update the list
                    // view directly.
                    updateUI(m_L_ListFriendsLocal);
                    // Look for next in the list to understand if we can scroll to get the next chunk of data
                    // (if no LoadMore is added as listener)
                    if(m_L_ListFriendsLocal.size()>0)
                    {
                        // The first entry's "next" value controls paging. An empty value removes
                        // the load-more listener; otherwise, each load-more fetches that URL.
                        if (m_L_ListFriendsLocal.get(0).friend.get("next").isEmpty())
                            m_LV_TopSongsList.setOnLoadMoreListener(null);
                        else
                            m_LV_TopSongsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
                            {
                                @Override
                                public void onLoadMore()
                                {
                                    // Reads the field and its first entry when load-more fires,
                                    // not when the listener was set.
                                    FriendsChartListContinuesAsync(m_L_ListFriendsLocal.get(0).friend.get("next"));
                                }
                            });
                    }
                }
            },new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError a_VE_VolleyError)
                {
                    // Any request failure shows the app's no-internet error; the list stays empty.
                    mApp.NoInternetError(m_CNT_Context);
                }
            });
            // Goes on the shared Common.mRequestQueue; the callbacks run after loadList has
            // returned.
            Common.mRequestQueue.add(l_SR_StringRequest);
        }
    }

    private void updateUI(List<friendInfo> m_L_ListFriends)
    {
        // A new adapter is built over the given list on every call. A null or empty list still
        // gets an adapter, after a "No Results" toast.
        if ((m_L_ListFriends != null) && (m_L_ListFriends.size() > 0))
        {
            m_LV_TopSongsListAdapter = new LazyAdapterFriends_List(m_CNT_Context, R.layout.topic_row_list, 0, m_L_ListFriends);
            m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
            m_LV_TopSongsListAdapter.notifyDataSetChanged();
            // Repeats the last-page check, so the listener is removed after every update, not only
            // the first.
            if ((m_L_ListFriends.size() > 0) && m_L_ListFriends.get(0).friend.get("next").isEmpty())
                m_LV_TopSongsList.setOnLoadMoreListener(null);
        }
        else
        {
            Toast.makeText(m_CNT_Context, "No Results", Toast.LENGTH_SHORT).show();
            m_LV_TopSongsListAdapter = new LazyAdapterFriends_List(m_CNT_Context, R.layout.topic_row_list, 0, m_L_ListFriends);
            m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
            m_LV_TopSongsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one further page from the URL the server supplied; an empty URL sends nothing.
     */
    private void FriendsChartListContinuesAsync(final String a_S_NextURL)
    {
        final String l_S_NextURL                = a_S_NextURL;
        if (!l_S_NextURL.isEmpty())
        {
            String     l_S_URL = l_S_NextURL;
            StringRequest l_SR_StringRequest    = new StringRequest(l_S_URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String a_S_Response)
                {
                    // Saves the first visible row and its pixel offset before the adapter is
                    // replaced. For example, row 12 scrolled 30 px above the top gives index 12
                    // and offset -30, which are restored after the update so the list does not
                    // jump back to the top.
                    int     index_list          = m_LV_TopSongsList.getFirstVisiblePosition();
                    View    v_list              = m_LV_TopSongsList.getChildAt(0);
                    int     i                   = (v_list == null) ? 0 : v_list.getTop();
                    m_L_ListFriendsLocal        = MediaItem.getUsers(a_S_Response, false, m_L_ListFriendsLocal);
                    updateUI(m_L_ListFriendsLocal);
                    // Tells the list view that this load has finished, on success here and on
                    // error below.
                    m_LV_TopSongsList.onLoadMoreComplete();

                    m_LV_TopSongsList.setSelectionFromTop(index_list, i);

                    // Removes paging once the latest parse leaves an empty "next" on the first
                    // entry.
                    if ((m_L_ListFriendsLocal.size() > 0) && m_L_ListFriendsLocal.get(0).friend.get("next").isEmpty())
                        m_LV_TopSongsList.setOnLoadMoreListener(null);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError a_VE_VolleyError)
                {
                    // Ends the loading state before reporting the error; the list keeps the rows
                    // it already has.
                    m_LV_TopSongsList.onLoadMoreComplete();
                    mApp.NoInternetError(m_CNT_Context);
                }
            });
            Common.mRequestQueue.add(l_SR_StringRequest);
        }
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
