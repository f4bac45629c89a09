/*
 * Loads a page of users from the server and shows the same list in a list view and a grid view,
 * both found inside a ViewFlipper handed to setFlipper. loadList and friendsSearch build a users
 * URL from the Activity_Tab_Friends filter map, the tab index in Common.iFriends_Current and the
 * shared text query m_Query. Each sends it through the shared Volley queue, parses the reply with
 * MediaItem.getUsers into m_L_ListFriends, and rebuilds both adapters in updateUI. Further pages
 * follow the "next" link stored on the first user. setFlipper must run before loading, onStart or
 * UpdateColors, because they all use the views it stores.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.listadapters.LazyAdapterFriends_Grid;
import com.quaranix.trebel.utils.listadapters.LazyAdapterFriends_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreGridView;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list and grid views and the shared user list that both adapters and both click
 * listeners index by position.
 */
public class Activity_Tab_Friends_Campus  extends Fragment{   
	

	/**
	 * Static, so the last list adapter built by any instance stays reachable outside this
	 * fragment.
	 */
	public static LazyAdapterFriends_List m_LV_TopSongsListAdapter;
	private LoadMoreListView m_LV_TopSongsList;
	private LoadMoreGridView m_LV_TopSongsGrid;
	
	private List<friendInfo> m_L_ListFriends 		= new ArrayList<friendInfo>();	
	private Context 	m_CNT_Context;    
	private Common	mApp;	   	
    
    /**
     * Ignores the bundle, so arguments set on this fragment are never stored.
     */
    @Override
    public void setArguments(Bundle a_B_SavedInstanceState) 
    { 
    }
    
    /**
     * After detaching, sets the support Fragment's private child fragment manager field to null by
     * reflection. If that field cannot be found or written, the checked exception is rethrown as a
     * RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The application context must be the Common application class, or the cast fails here.
     */
    public void setFlipper(Context a_CNT_Context, ViewFlipper a_ViewFlipper) 
    {      	    	
    	m_CNT_Context = a_CNT_Context;        	
		
	    mApp = (Common)m_CNT_Context.getApplicationContext();	        
        
	    m_LV_TopSongsList = (LoadMoreListView) a_ViewFlipper.findViewById(R.id.list_top_songs);
		

		
			m_LV_TopSongsGrid = (LoadMoreGridView) a_ViewFlipper.findViewById(R.id.grid_top_songs);
		

		
	    m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		// All three stops are the same grey, so the divider is a flat one-pixel grey line rather
		// than a visible gradient.
		int colors[] = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
		GradientDrawable grad_hori = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		m_LV_TopSongsList.setDivider(grad_hori);
		m_LV_TopSongsList.setDividerHeight(1);	    		
		
		m_LV_TopSongsList.invalidate();
		
		// Clears the shared text query, so the next loadList is not narrowed by an earlier search.
		m_Query = "";
		
		m_LV_TopSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a_L_ListView, View a_V_View, int a_iPosition,
					long a_iID) 
			{		 
				if(Common.internetON())
				 {
					 // An empty list means no user matches the tapped row, so a toast is shown
					 // instead of indexing into the list.
					 if(m_L_ListFriends.size() > 0)
					 {						 						 
						 Bundle args = new Bundle();
						 args.putString("userID",  m_L_ListFriends.get(a_iPosition).friend.get("id"));	
						 args.putInt("position", a_iPosition);	
						 // Passes the whole current list as JSON together with the tapped
						 // position, so the profile screen receives every loaded user, not just
						 // the one tapped.
						 args.putString("m_L_ListFriends", MediaItem.getUsersJSON(m_L_ListFriends));	
						 
						 Activity_Tab_Friends.searchView.clearFocus();
						 
						 // The list view titles the profile with the "firstname" field, while the
						 // grid listener below uses "name".
						 mApp.replaceFragment(((FragmentActivity)m_CNT_Context).getSupportFragmentManager(),
								 "com.quaranix.trebel.Activity_Preview_Profile", 19,  m_L_ListFriends.get(a_iPosition).friend.get("firstname"), args);
					 }
					 else
						 Toast.makeText(m_CNT_Context, "User profile not available, try again later.", Toast.LENGTH_LONG).show();
				 }
				 else
					 mApp.NoInternetWarning();
			}
			
		});

		m_LV_TopSongsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a_L_ListView, View a_V_View, int a_iPosition,
					long a_iID) 
			{		 
				if(Common.internetON())
				 {
					 if(m_L_ListFriends.size() > 0)
					 {													
						 Activity_Tab_Friends.searchView.clearFocus();
						 
						 Bundle args = new Bundle();
						 args.putString("userID",  m_L_ListFriends.get(a_iPosition).friend.get("id"));	
						 args.putInt("position", a_iPosition);	
						 args.putString("m_L_ListFriends", MediaItem.getUsersJSON(m_L_ListFriends));	
						 mApp.replaceFragment(((FragmentActivity)m_CNT_Context).getSupportFragmentManager(),
								 "com.quaranix.trebel.Activity_Preview_Profile", 19,  m_L_ListFriends.get(a_iPosition).friend.get("name"), args);
					 }
					 else
						 Toast.makeText(m_CNT_Context, "User profile not available, try again later.", Toast.LENGTH_LONG).show();
				 }
				 else
					 mApp.NoInternetWarning();
			}
			
		});
		
    } 
	
    /**
     * Static, so all instances share one query. onCreate, setFlipper and onClose_ reset it to
     * empty.
     */
    private static String m_Query=""; 
    
    /**
     * With no connection, neither the query nor the list changes and no request is sent.
     */
    public void onQueryTextSubmit_(String a_ST_Query) {
    				
		if(Common.internetON())
		{
			m_Query = a_ST_Query;
			friendsSearch();
		}
		
	}
    
    public void onClose_() {			
		if(Common.internetON())
		{
			m_Query = "";
			loadList();
		}		
	}   
    
    /**
     * Builds the request parameters from the filter map and the current tab. If no user record is
     * stored locally, nothing is sent and the list stays cleared.
     */
    public void loadList()
	{	
    	
    	Activity_Tab_Friends.mRelateiveLayoutFilterButtons.setVisibility(View.VISIBLE);
    	
		InfoUser user = mApp.getDBAccessHelper().dbUser.findProduct();
		
		// Emptied before the request, so a failed request leaves the fragment with no users in
		// memory.
		m_L_ListFriends.clear();  				
		
		if(user!=null)
	    {							
			

			mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
			
			String city = "";
			String mood = "";
			String distance = "";
			String my_friends = "";

			String gender = "";
			String agegroup = "";
			
			String campus = "";
	    	// A campus filter set in the map takes priority. Otherwise tab 0 sends the stored
	    	// user's COLUMN_GROUP and tab 3 sends an empty campus. For example, on tab 0 with an
	    	// empty filter, campus becomes user.COLUMN_GROUP.
	    	if(!Activity_Tab_Friends.m_filter.get("campus").isEmpty())
	    		campus = Activity_Tab_Friends.m_filter.get("campus");
	    	else if(Common.iFriends_Current == 0)
	    		campus = user.COLUMN_GROUP;
	    	else if(Common.iFriends_Current == 3)
	    		campus = "";
	    	
	    	if(!Activity_Tab_Friends.m_filter.get("moods").isEmpty())
	    		mood = Activity_Tab_Friends.m_filter.get("moods");
	    	
	    	// On tab 4 with no distance filter, "ASC" is sent as the distance value.
	    	if(!Activity_Tab_Friends.m_filter.get("distance").isEmpty())
	    		distance = Activity_Tab_Friends.m_filter.get("distance");
	    	else if(Common.iFriends_Current == 4)
	    		distance = "ASC";
	    	
	    	// Tab 1 requests the users this account follows and tab 2 requests its followers.
	    	// Other tabs leave this empty.
	    	if(Common.iFriends_Current == 1)
				my_friends = "followings";
			
			if(Common.iFriends_Current == 2)
				my_friends = "followers";

			gender = Activity_Tab_Friends.m_filter.get("gender");
			agegroup = Activity_Tab_Friends.m_filter.get("agegroup");

			// Requests pages of 20 users and passes the current text query.
			String url = Common.TrebelUrl.getUsers("me", user.COLUMN_KEY, user.COLUMN_SECRET, 20, 
	    							  campus, city, "", gender, 
	    							  agegroup, "", mood, distance, "", m_Query, my_friends, "");				    						
						
		    StringRequest req = new StringRequest(url, new Response.Listener<String>(){
		        @Override
		        public void onResponse(String response) {
		        	
					m_L_ListFriends = MediaItem.getUsers(response, true, m_L_ListFriends);
					
					// The first user carries the link to the next page. An empty link removes both
					// load-more listeners, so reaching the end of either view loads nothing more.
					if(m_L_ListFriends.size() > 0 && m_L_ListFriends.get(0).friend.get("next").isEmpty())
				    {
				    	m_LV_TopSongsList.setOnLoadMoreListener(null);	
				    	m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);	
				    }
				    else
				    {
				    	m_LV_TopSongsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				            @Override
				            public void onLoadMore() {							            	
				            	// Reads the link when the callback fires, not now, so it uses
				            	// whatever the list's first item holds after the latest page was
				            	// parsed.
				            	FriendsChartListContinuesAsync(m_L_ListFriends.get(0).friend.get("next"));
				            }
				        });
				    	
				    	m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(new LoadMoreGridView.OnLoadMoreListenerGrid(){
				            @Override
				            public void onLoadMoreGrid() {
				            	FriendsChartListContinuesAsync(m_L_ListFriends.get(0).friend.get("next"));
				            }
				        });
				    }
				    
				    updateUI(m_L_ListFriends);
					
					mApp.dismissProgressDialog();
					
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// Any Volley failure, not just a lost connection, closes the progress dialog
		        	// and shows the no-internet error.
		        	mApp.dismissProgressDialog();
		        	mApp.NoInternetError(m_CNT_Context);
		        }
		    });

		    // add it to the RequestQueue		    
		    Common.mRequestQueue.add(req);						
	    }	
	}  
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        m_Query="";
    }
    
    /**
     * Both branches build new list and grid adapters over the same list object, so the views show
     * exactly what is in f_L_friend.
     */
    private void updateUI(List<friendInfo> f_L_friend) {

		if(f_L_friend!= null && f_L_friend.size() >0)
		{
			m_LV_TopSongsListAdapter= new LazyAdapterFriends_List(m_CNT_Context, R.layout.topic_row_list, 0, f_L_friend); 				
			LazyAdapterFriends_Grid m_LV_TopSongsGridAdapter= new LazyAdapterFriends_Grid(m_CNT_Context, f_L_friend); 			
			
			m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);		
			m_LV_TopSongsGrid.setAdapter(m_LV_TopSongsGridAdapter);		
			
			m_LV_TopSongsList.setFooterDividersEnabled(false);
			// Adds an empty, non-selectable footer view below the list rows.
			m_LV_TopSongsList.addFooterView(new View(m_CNT_Context), null, false);
			
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsGridAdapter.notifyDataSetChanged();	
			
			if(f_L_friend.size() > 0 && f_L_friend.get(0).friend.get("next").isEmpty())
		    {
		    	m_LV_TopSongsList.setOnLoadMoreListener(null);				    	
		    	m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
		    }
			
			// When the only user returned has the id stored in Common.g_ST_UserCarmenID, a dialog
			// that cannot be dismissed by cancel shows the invait_your_friends text until OK is
			// pressed.
			if(f_L_friend.size() == 1 && Common.g_ST_UserCarmenID.equals(f_L_friend.get(0).friend.get("id")))
    		{
    						
					new QustomDialogBuilder(m_CNT_Context)
						.setCancelable(false)
						.setTitle(m_CNT_Context.getResources().getString(R.string.app_name))
						.setMessage(m_CNT_Context.getResources().getString(R.string.invait_your_friends))		
						.setPositiveButton(m_CNT_Context.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.cancel();
							}
						}).show();		
    		}
		}
		else
		{   
			// A null or empty list still gets adapters, so the views clear instead of keeping
			// stale rows.
			Toast.makeText(m_CNT_Context,"No Results" , Toast.LENGTH_SHORT).show();		
			m_LV_TopSongsListAdapter= new LazyAdapterFriends_List(m_CNT_Context, R.layout.topic_row_list, 0, f_L_friend); 				
			LazyAdapterFriends_Grid m_LV_TopSongsGridAdapter= new LazyAdapterFriends_Grid(m_CNT_Context, f_L_friend);			
			
			m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);		
			m_LV_TopSongsGrid.setAdapter(m_LV_TopSongsGridAdapter);		
			
			m_LV_TopSongsList.setFooterDividersEnabled(false);
			m_LV_TopSongsList.addFooterView(new View(m_CNT_Context), null, false);
			
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsGridAdapter.notifyDataSetChanged();
		}		
		
			// Closes the progress dialog here as well, so the callers' own dismiss calls come
			// after it.
			mApp.dismissProgressDialog();
    }   	
   
	
	/**
	 * Fetches the next page. An empty link sends nothing.
	 */
	private void FriendsChartListContinuesAsync(String a_ST_NextLink)
	{		
		if(!a_ST_NextLink.isEmpty())
		{						
			StringRequest req = new StringRequest(a_ST_NextLink, new Response.Listener<String>(){
			        @Override
			        public void onResponse(String response) {
			        	
			        	// remember the scroll position before the adapters are rebuilt
			        	int index_list = m_LV_TopSongsList.getFirstVisiblePosition();	
			            // updateUI replaces the adapters, which would scroll both views back to
			            // the top. The list's first visible row and its pixel offset are saved so
			            // the position can be restored. For example, row 12 at top -30 is restored
			            // with setSelectionFromTop(12, -30).
			            int index_grid = m_LV_TopSongsGrid.getFirstVisiblePosition();	
			            
			            View v_v = m_LV_TopSongsList.getChildAt(0);
			            int top = (v_v == null) ? 0 : v_v.getTop();
			        					        	
						// Passes false where the first-page loads pass true.
						m_L_ListFriends = MediaItem.getUsers(response, false, m_L_ListFriends);
						
						updateUI(m_L_ListFriends);		
															
						// Tells both views the load has finished, so they can trigger another
						// load-more later.
						m_LV_TopSongsList.onLoadMoreComplete();
						m_LV_TopSongsGrid.onLoadMoreGridComplete();	
				        
				        // scroll back to the old position
				        	m_LV_TopSongsList.setSelectionFromTop(index_list, top);
				        
				        m_LV_TopSongsGrid.setSelection(index_grid);
				        
				        // After the last page, the "next" link is empty and both load-more
				        // listeners are removed.
				        if(m_L_ListFriends.size() > 0 && m_L_ListFriends.get(0).friend.get("next").isEmpty())
					    {
					    	m_LV_TopSongsList.setOnLoadMoreListener(null);				    	
					    	m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
					    }		
							
						mApp.dismissProgressDialog();
						
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	mApp.dismissProgressDialog();
			        	mApp.NoInternetError(m_CNT_Context);
			        }
			    });		
		
		// add it to the RequestQueue		    
			    Common.mRequestQueue.add(req);
		}
	}	
	
	public void onStop()
	{	
		super.onStop();		
	}
	
	/**
	 * Reapplies the list background and divider each time the fragment starts. It relies on
	 * setFlipper having already stored the list view.
	 */
	public void onStart()
	{	
		super.onStart();		
		
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		int colors[] = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
		GradientDrawable grad_hori = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		m_LV_TopSongsList.setDivider(grad_hori);
		m_LV_TopSongsList.setDividerHeight(1);	

		m_LV_TopSongsList.invalidate();
		
		if(m_LV_TopSongsListAdapter!= null)
		{
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			// Notifying invalidation after the change makes the list rebuild all of its rows from
			// the adapter.
			m_LV_TopSongsListAdapter.notifyDataSetInvalidated();	
		}
	}
	
	
	public void onDestroy()
	{					
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		// Shows the filter buttons on every resume, before the framework's own resume runs.
		Activity_Tab_Friends.mRelateiveLayoutFilterButtons.setVisibility(View.VISIBLE);
		super.onResume();
	}
	
	/**
	 * Applies the current Common.FC_BACKGROUND_COLOR and divider to the list and redraws its rows.
	 */
	@SuppressWarnings("deprecation")      
	public void UpdateColors()
	{					
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		int colors[] = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
		GradientDrawable grad_hori = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		m_LV_TopSongsList.setDivider(grad_hori);
		m_LV_TopSongsList.setDividerHeight(1);	
		
		m_LV_TopSongsList.invalidate();
		
		if(m_LV_TopSongsListAdapter!= null)
		{
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsListAdapter.notifyDataSetInvalidated();	
		}
	}  
	    
    /**
     * Runs a text search. Unlike loadList, it never sends a mood value or a campus filter outside
     * tabs 0 and 3, only sends distance on tab 4, and sets no new load-more listeners.
     */
    private void friendsSearch() 
    { 
	    
    	    					
		InfoUser user = null;
		user = mApp.getDBAccessHelper().dbUser.findProduct();   

		if(user!=null)
	    {	
			mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
			
			String city = "";
			
	    	//campus
	    	String campus = "";
	    	// Tab 0 sends a campus here, falling back to the user's group. Tab 3 sends the chosen
	    	// campus filter, if any.
	    	if(Activity_Tab_Friends.m_filter.get("campus") != null)
	    	{
		    	if(Common.iFriends_Current == 0)
		    	{     		
		    		if(Activity_Tab_Friends.m_filter.get("campus").isEmpty())
		    			campus = user.COLUMN_GROUP;
		    		else
		    			campus = Activity_Tab_Friends.m_filter.get("campus");
		    	}
		    	
		    	if(Common.iFriends_Current == 3)
		    	{
		    		if(Activity_Tab_Friends.m_filter.get("campus").isEmpty() == false)
		    			campus = Activity_Tab_Friends.m_filter.get("campus");
		    	}
	    	}
  	    	
	    	String proximity = "";
	    	//distance
	    	if(Common.iFriends_Current == 4)
	    	{
	    		// On tab 4, an empty distance filter sends "ASC". Otherwise the chosen distance is
	    		// sent.
	    		if(Activity_Tab_Friends.m_filter.get("distance").isEmpty())
	    			proximity = "ASC";
	    		else
	    			proximity = Activity_Tab_Friends.m_filter.get("distance");
	    	}
	    		
	    	
	    	String my_friends = "";
		
			//Followings
			if(Common.iFriends_Current==1)
				my_friends="followings";
			
			//Followers
			if(Common.iFriends_Current==2)
				my_friends="followers";
				    	   								
			String url = Common.TrebelUrl.getUsers("me", user.COLUMN_KEY, user.COLUMN_SECRET, 20, 
								  campus, city, "", Activity_Tab_Friends.m_filter.get("gender"), 
								  Activity_Tab_Friends.m_filter.get("agegroup"), "", "", proximity, "", m_Query, my_friends, "");	
		    						
			
		    StringRequest req = new StringRequest(url, new Response.Listener<String>(){
		        @Override
		        public void onResponse(String response) {
		        	
		        	// The list is not cleared before this parse, unlike in loadList, so the
		        	// existing list object is what getUsers receives.
		        	m_L_ListFriends = MediaItem.getUsers(response, true, m_L_ListFriends);
		        				    	    
		        	updateUI(m_L_ListFriends);		            		            	
					
		        	mApp.dismissProgressDialog();		        	
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	mApp.dismissProgressDialog();
		        	mApp.NoInternetError(m_CNT_Context);
		        }
		    });

		    // add it to the RequestQueue		    
		    Common.mRequestQueue.add(req);						
	    }		    	
	}
}
