/*
 * Shows one friend's news feed, taken from a friends list passed in as JSON in the fragment
 * arguments, and turns taps on feed rows into new screens. Tapping a "played" or "downloaded" row
 * fetches that track's details and opens the track preview. Tapping a "friend" or "received" row
 * fetches that user and opens the profile preview, pushing its title and screen id onto the shared
 * stacks in Common. Visible time is measured between setUserVisibleHint calls and sent to
 * analytics when the page is hidden.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.quaranix.trebel.utils.listadapters.LazyAdapterFriendsActivity_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_Friends_Activity extends Fragment {

	/** Global Context */
	private Context m_CNT_Context;
	 // Local Instance for Main instance of application
	Common mApp;

	
	/**
	 * Wall-clock time in milliseconds of the last switch to visible; it stays 0 until the page is
	 * first shown, so hiding it before then reports nothing.
	 */
	long m_enter_time = 0;

	/** Data holder */
	private List<friendInfo> m_L_ListFriends = new ArrayList<friendInfo>();// List
																// holding
																// News
																// list
	private int m_int_CurrentPosition = 0;

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// If we are becoming invisible, then...
		if (!isVisibleToUser) {
			if(this.m_enter_time!=0){
				// Whole seconds shown, truncated: 2500 ms gives 2, while 900 ms gives 0 and is not
				// reported.
				int duration = (int) ((System.currentTimeMillis() - this.m_enter_time) / 1000);
				if(this.m_enter_time>0 && duration>0) mApp.Mixpanel_Analytics("Discover - Activity", "None Mode", duration);	//Mixpanel Analytics Create.
			}
		}

		// If we are becoming visible, then...
		if (isVisibleToUser) {
			this.m_enter_time=System.currentTimeMillis();
		}
	}

	/**
	 * Only read as the preview position and never changed in the shown code, so the track preview
	 * always gets 0.
	 */
	int g_i_position=0;
	public AdapterView.OnItemClickListener activityclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			if(Common.internetON()){
				// Each row is a map in the news list of the friend at m_int_CurrentPosition, the
				// same list given to the adapter, so the tapped position indexes it directly; the
				// type is compared ignoring case.
				if(m_L_ListFriends.get(m_int_CurrentPosition).news.get(position).get("type").equalsIgnoreCase("played") || m_L_ListFriends.get(m_int_CurrentPosition).news.get(position).get("type").equalsIgnoreCase("downloaded")){
					String song_id=m_L_ListFriends.get(m_int_CurrentPosition).news.get(position).get("id");
					go_track_preview_screen(song_id);
				}
				// Profile rows are handled only when a TrebelKey is stored; otherwise the tap does
				// nothing.
				if((m_L_ListFriends.get(m_int_CurrentPosition).news.get(position).get("type").equalsIgnoreCase("friend") || m_L_ListFriends.get(m_int_CurrentPosition).news.get(position).get("type").equalsIgnoreCase("received"))
				        && !Common.mSharedPreferences.getString("TrebelKey", "").isEmpty()){
					// The dialog shown here is dismissed in both the response and the error
					// listener.
					mApp.customizeProgressDialog((Activity)Activity_Main.m_CNT_Context);	            	
		            final String myID=m_L_ListFriends.get(m_int_CurrentPosition).news.get(position).get("id");
				    String a_userName=m_L_ListFriends.get(m_int_CurrentPosition).friend.get("firstname")+" "+m_L_ListFriends.get(m_int_CurrentPosition).friend.get("lastname");
					// When both name parts are empty, the joined " " trims to empty and the screen
					// name is used for the title.
					if(a_userName.trim().isEmpty()) a_userName=m_L_ListFriends.get(m_int_CurrentPosition).friend.get("screenName");
	    			Common.iCurrentActivityName.push(a_userName.toUpperCase());	//Setting Activity name on Stack for Displaying on Title.
		            // The tapped row's id is passed as both the first and the last argument, with
		            // a page size of 20.
		            String uri=Common.TrebelUrl.getUsers(myID, Common.mSharedPreferences.getString("TrebelKey", ""), Common.mSharedPreferences.getString("TrebelSecret", ""), 20, "", "", "", "", "", "", "", "", "", "", "", myID);
					StringRequest req = new StringRequest(uri,
							new Response.Listener<String>() {
								public void onResponse(String response) {
					            	List<friendInfo> m_ListFriends = new ArrayList<friendInfo>();
									// Parsed into a fresh list, so the fragment's own friends list
									// is left unchanged.
									m_ListFriends = MediaItem.getUsers(response, true, m_ListFriends);
					                mApp.dismissProgressDialog();	//Dismissing Progress Dialog on response from webservice.
									if(m_ListFriends.size()>0){							
										Bundle bundle = new Bundle();    
										bundle.putString("userID", myID);
										// Position 0 makes the profile screen show the first user
										// parsed from this response.
										bundle.putInt("position", 0);
										bundle.putString("m_L_ListFriends", MediaItem.getUsersJSON(m_ListFriends));
										FragmentTransaction ft = ((FragmentActivity)m_CNT_Context).getSupportFragmentManager().beginTransaction();
										ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,R.anim.push_right_in, R.anim.push_right_out);
										Fragment newFragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Preview_Profile");
										newFragment.setArguments(bundle);
										ft.replace(R.id.content_frame, newFragment, null);
										// Start the animated transition.
										ft.addToBackStack(null);
										ft.commit();
										// 19 is pushed only after the transaction is committed,
										// next to the title pushed earlier.
										Common.iCurrentActivity.push(19);
										Activity_Main.removeCallbacks();
									}else{
										Toast.makeText(m_CNT_Context, "User profile not available, try again later.", Toast.LENGTH_LONG).show(); 
									}	
								}
							}, new Response.ErrorListener() {
								public void onErrorResponse(VolleyError error) {
				                    mApp.dismissProgressDialog();	//Dismissing Progress Dialog on response from webservice.
									mApp.NoInternetError(m_CNT_Context);
								}
							});
					// Volley delivers both listeners on the main thread, so they can touch views
					// and fragments directly.
					Common.mRequestQueue.add(req);
				}
			}else mApp.NoInternetWarning();
		}
	};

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
	 * onCreateView - Inflates the layout and fills the list with the
	 * selected friend's news.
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
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater,
			ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {

		// Take all our layout from related XML file
		RelativeLayout m_RL_MainLayout = (RelativeLayout) a_LI_Inflater.inflate(
				R.layout.activity_friends_activity, a_VG_Container, false);

		// Get the global instance of us
		m_CNT_Context = getActivity();
		mApp = (Common) m_CNT_Context.getApplicationContext();

		/** Initialise the views * */
		LoadMoreListView m_LV_TopSongsList = (LoadMoreListView) m_RL_MainLayout.findViewById(R.id.listViewActivity);
		
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR); 
		
		//Setting Row seprator Colour
		final int[] lineColors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
        // All three gradient stops share one colour, so the 1-pixel divider draws as a plain grey
        // line.
        Drawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, lineColors);
        m_LV_TopSongsList.setDivider(divider);
        m_LV_TopSongsList.setDividerHeight(1);
        m_LV_TopSongsList.invalidate();
        // Paging is turned off because the whole feed comes from the arguments; it is cleared
        // again after the adapter is set.
        m_LV_TopSongsList.setOnLoadMoreListener(null);

		m_LV_TopSongsList.setOnItemClickListener(activityclicklistener);
		
        
        
		/** Get the arguments from the bundle * */
		Bundle bundle = getArguments();		
		if (bundle != null) {
			// Selects which friend in the passed list has its news shown; defaults to the first.
			m_int_CurrentPosition=bundle.getInt("position", 0);
			m_L_ListFriends=MediaItem.getUsers(bundle.getString("m_L_ListFriends"), true, m_L_ListFriends);			
		}
		
		// The adapter receives this same list object, which the click listener indexes by row
		// position.
		List<HashMap<String, String>> m_L_ListTopSongs = m_L_ListFriends.get(m_int_CurrentPosition).news;
		
		// Creating the List adapter
		LazyAdapterFriendsActivity_List m_LV_TopSongsListAdapter = new LazyAdapterFriendsActivity_List(m_CNT_Context,
				R.layout.topic_row_list, 0, m_CNT_Context.getResources().getString(R.string.title_top_songs),
				m_L_ListTopSongs);
		// Setting the list adapter to the list view
		m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
		m_LV_TopSongsListAdapter.notifyDataSetChanged();
		m_LV_TopSongsList.setOnLoadMoreListener(null);
		// Finally invalidate the list view for proper rendering
		m_LV_TopSongsList.invalidate();
		
		return m_RL_MainLayout;
	}
	/**
	 * Posts to the UI thread, requests the track's details, parses them with
	 * MediaItem.getTracks(response, 6), and opens the preview with listType 4 and screen id 13,
	 * passing the tracks as JSON.
	 */
	private void go_track_preview_screen(final String song_id){
		((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
			            public void run() {
			            	String uri = Common.TrebelUrl.getTrackDetails(song_id);
		            		StringRequest req = new StringRequest(uri,
		    						new Response.Listener<String>() {
		    							public void onResponse(String response) {
		    							    List<HashMap<String, String>> m_mapSong = MediaItem.getTracks(response, 6);
		    							    Bundle aBundle=new Bundle();
		    							    aBundle.putInt("position", g_i_position);
		    					    		aBundle.putInt("listType", 4);
		    					    		aBundle.putString("arraylist",mApp.ObjToJson(m_mapSong));
		    					    		mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview",13,"",aBundle);
		    							}
		    						}, new Response.ErrorListener() {
		    							public void onErrorResponse(VolleyError error) {
		    								// Only the error path dismisses a progress dialog; the
		    								// success path replaces the fragment without
		    								// dismissing one.
		    								mApp.dismissProgressDialog();	//Dismiss progress dialog
		    								mApp.NoInternetError(m_CNT_Context);
		    							}
		    						});
		    				Common.mRequestQueue.add(req);
		            	}
		});
		
	}
}
