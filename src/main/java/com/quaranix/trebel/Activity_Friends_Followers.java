package com.quaranix.trebel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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

/**
 * Lists the followers of the user passed as "userID". Pages are fetched through the "next" URL
 * stored on the first loaded item.
 */
public class Activity_Friends_Followers extends Fragment {

	/** Global Context */
	private Context m_CNT_Context;
	// Local Instance for Main instance of application
	private Common mApp;
	/**
	 * Start of the current visit in milliseconds. 0 means not shown yet, so no duration is
	 * reported.
	 */
	long m_enter_time=0;
	
	/** Data holder */
	private List<friendInfo> m_L_ListFriendsMain = new ArrayList<friendInfo>();
	/**
	 * Followers loaded here. These are what the rows show and what is passed on when one is
	 * clicked. m_L_ListFriendsMain is used only for the title name.
	 */
	private List<friendInfo> m_L_ListFriendsLocal = new ArrayList<friendInfo>();
	private int m_int_CurrentPosition=0;

	/**
	 * Sends whole seconds of visibility to analytics when hidden. A hide before any show is
	 * skipped, which also keeps mApp from being used before onCreateView.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// If we are becoming invisible, then...
		if (!isVisibleToUser) {
			if(this.m_enter_time!=0){
				int duration = (int) ((System.currentTimeMillis() - this.m_enter_time) / 1000);
				if(this.m_enter_time>0 && duration>0) mApp.Mixpanel_Analytics("Discover - Followers", "None Mode", duration);	//Mixpanel Analytics Create.
			}
		}

		// If we are becoming visible, then...
		if (isVisibleToUser) {
			this.m_enter_time=System.currentTimeMillis();
		}
	}

	/** Android lifecycle method */
	@Override
	public void onStop() {
		super.onStop();
	}

	/** Android lifecycle method */
	@Override
	public void onStart() {
		super.onStart();
	}

	/** Android lifecycle method */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** Android lifecycle method */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * onCreateView - Inflates the layout and starts loading the followers
	 * list.
	 * 
	 * @param a_LI_Inflater
	 *            : default layout inflater
	 * @param a_VG_Container
	 *            : Container which holds our view
	 * @param a_B_SavedInstanceState
	 *            : previous instance holder
	 * 
	 * @return View : Android view objects which is to be drawn
	 */
	private LoadMoreListView m_LV_TopSongsList;
	/**
	 * Static, so every instance shares it, and it holds whichever adapter updateUI created last.
	 */
	public static LazyAdapterFriends_List m_LV_TopSongsListAdapter;

	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {

		// Take all our layout from related XML file
		RelativeLayout m_RL_MainLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_friends_followers, a_VG_Container, false);

		// Get the global instance of us
		m_CNT_Context = getActivity();
		mApp = (Common) m_CNT_Context.getApplicationContext();

		/** Initialise the views * */
		m_LV_TopSongsList = (LoadMoreListView) m_RL_MainLayout.findViewById(R.id.listViewFriends);
		
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		//Setting Row seprator Colour
		final int[] lineColors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
        Drawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lineColors);
        m_LV_TopSongsList.setDivider(divider);
        m_LV_TopSongsList.setDividerHeight(1);
        m_LV_TopSongsList.invalidate();
        
		/** Get the arguments from the bundle **/
		String userID="";
		Bundle bundle = getArguments();		
		if (bundle != null) {
			// A bundle without the "userID" key yields null here. The empty string remains only
			// when there are no arguments at all.
			userID=bundle.getString("userID");
			m_int_CurrentPosition=bundle.getInt("position", 0);
			m_L_ListFriendsMain=MediaItem.getUsers(bundle.getString("m_L_ListFriends"), true, m_L_ListFriendsMain);			
		}
		
		// The request is asynchronous, so the click listener below is attached before any rows
		// arrive.
		loadList(userID);
		
		m_LV_TopSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Common.internetON()){
					/**
					 * Creating the bundle for all parameters to be passed to
					 * the profile screen
					 */
					if(m_L_ListFriendsLocal.size()>0){
						// The title names the user whose followers are listed, falling back to
						// screenName when first and last name are blank.
						String a_userName=m_L_ListFriendsMain.get(m_int_CurrentPosition).friend.get("firstname")+" "+m_L_ListFriendsMain.get(m_int_CurrentPosition).friend.get("lastname");
						if(a_userName.trim().isEmpty()) a_userName=m_L_ListFriendsMain.get(m_int_CurrentPosition).friend.get("screenName");
			    		Common.iCurrentActivityName.push(a_userName.toUpperCase());	//Setting Activity name on Stack for Displaying on Title.
						Bundle bundle = new Bundle();	    		
						// position indexes m_L_ListFriendsLocal, the same list updateUI hands to
						// the adapter.
						bundle.putString("userID", m_L_ListFriendsLocal.get(position).friend.get("id"));
						bundle.putInt("position", position);
						// The whole follower list goes along with the clicked position so the
						// profile screen can select that entry.
						bundle.putString("m_L_ListFriends", MediaItem.getUsersJSON(m_L_ListFriendsLocal));
						FragmentTransaction ft = ((FragmentActivity)m_CNT_Context).getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,R.anim.push_right_in, R.anim.push_right_out);
						Fragment newFragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Preview_Profile");
						newFragment.setArguments(bundle);
						ft.replace(R.id.content_frame, newFragment, null);
						// Start the animated transition.
						ft.addToBackStack(null);
						ft.commit();
						Common.iCurrentActivity.push(19);
						Activity_Main.removeCallbacks();
					}else{
						Toast.makeText(m_CNT_Context, "User profile not available, try again later.", Toast.LENGTH_LONG).show();
					}
				}else mApp.NoInternetWarning();
			}
		});
		
		return m_RL_MainLayout;
	}

	/**
	 * Clears the current rows, then requests the first page. Without a stored TrebelKey nothing is
	 * requested and the list stays empty.
	 */
	public void loadList(String a_userID){
		
		m_L_ListFriendsLocal.clear();
		
		/** Defining URL and passing IDs **/
		if(!Common.mSharedPreferences.getString("TrebelKey", "").isEmpty()){
        	String subscribe="followers";
            String uri=Common.TrebelUrl.getUsers(a_userID, Common.mSharedPreferences.getString("TrebelKey", ""), Common.mSharedPreferences.getString("TrebelSecret", ""), 20, "", "", "", "", "", "", "", "", "", "", subscribe, "");
			StringRequest req = new StringRequest(uri,
					new Response.Listener<String>() {
						public void onResponse(String response) {															            	
				            // The first page is parsed with true, while later pages use false (see
				            // FriendsChartListContinuesAsync).
				            m_L_ListFriendsLocal=MediaItem.getUsers(response, true, m_L_ListFriendsLocal);
			            	updateUI(m_L_ListFriendsLocal);
			            	
				            /** Enabling load more while a next page exists **/
				            if(m_L_ListFriendsLocal.size()>0){
				            	// The next-page URL lives on the first item. Empty means no
				            	// further page. The listener rereads it at each load, so it always
				            	// follows the latest value.
				            	if(m_L_ListFriendsLocal.get(0).friend.get("next").isEmpty()){
					            	m_LV_TopSongsList.setOnLoadMoreListener(null);
					            }else{
					            	m_LV_TopSongsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					                    public void onLoadMore() {
					                        // Do the work to load more items at the end of list
					                    	FriendsChartListContinuesAsync(m_L_ListFriendsLocal.get(0).friend.get("next"));
					                    }
					                });
					            }
				            }
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							mApp.NoInternetError(m_CNT_Context);
						}
					});
			Common.mRequestQueue.add(req);
		}
	}
	/**
	 * Rebuilds the adapter on every call. A null or empty list shows "No Results" but still sets
	 * an adapter. Paging is only switched off here, never on.
	 */
	private void updateUI(List<friendInfo> m_L_ListFriends){
		if(m_L_ListFriends!=null && m_L_ListFriends.size()>0){			            				            			            
			// Creating the List adapter
			m_LV_TopSongsListAdapter = new LazyAdapterFriends_List(m_CNT_Context,
					R.layout.topic_row_list, 0, m_L_ListFriends);
			// Setting the list adapter to the list view
			m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			if(m_L_ListFriends.size()>0){
            	if(m_L_ListFriends.get(0).friend.get("next").isEmpty()){
	            	m_LV_TopSongsList.setOnLoadMoreListener(null);
	            }
            }
		}else{
			Toast.makeText(m_CNT_Context, "No Results", Toast.LENGTH_SHORT).show();
			// Creating the List adapter
			m_LV_TopSongsListAdapter = new LazyAdapterFriends_List(m_CNT_Context, R.layout.topic_row_list, 0, m_L_ListFriends);
			// Setting the list adapter to the list view
			m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
		}
	}	
	/**
     * Loads the next page of followers and keeps the scroll position
     */
	private void FriendsChartListContinuesAsync(final String nextURL) {
    	if(!nextURL.isEmpty()){
			StringRequest req = new StringRequest(nextURL,
	    			new Response.Listener<String>() {
	    				public void onResponse(String response) {															            			            			           			            	
			            	// The scroll offset is captured before the adapter is replaced. For
			            	// example, first visible row 12 with its top at -35 px is restored as
			            	// setSelectionFromTop(12, -35).
			            	int index_list=m_LV_TopSongsList.getFirstVisiblePosition();
			            	View v_list = m_LV_TopSongsList.getChildAt(0);
						    int i = (v_list == null) ? 0 : v_list.getTop();
						    m_L_ListFriendsLocal=MediaItem.getUsers(response, false, m_L_ListFriendsLocal);
			            	updateUI(m_L_ListFriendsLocal);
						    // setting the position back to what it was
			            	m_LV_TopSongsList.onLoadMoreComplete();
			            	// The offset is restored on every API level.
			            	m_LV_TopSongsList.setSelectionFromTop(index_list, i);
						    // After the last page, load more is removed so the list stops
						    // requesting.
						    if(m_L_ListFriendsLocal.size()>0 && m_L_ListFriendsLocal.get(0).friend.get("next").isEmpty()) m_LV_TopSongsList.setOnLoadMoreListener(null);
	    				}
	    			}, new Response.ErrorListener() {
	                            public void onErrorResponse(VolleyError error) {		                                
	                            	m_LV_TopSongsList.onLoadMoreComplete();
	                            	mApp.NoInternetError(m_CNT_Context);
	                            }
	    			});
	    	Common.mRequestQueue.add(req);
    	}
    }
}
