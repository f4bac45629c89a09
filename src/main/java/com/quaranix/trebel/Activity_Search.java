/*
 * Runs a search screen as a fragment. Typing fetches query suggestions from a public completion
 * service. Submitting a query chains three requests, for songs, then artists, then albums, into
 * static section lists that a sectioned list adapter shows. Tapping a row either loads the next
 * page of one section or turns the list position into an index within its section and opens a
 * detail fragment. Two ad views refresh every 30 seconds through static handlers and credit coins
 * for impressions and clicks. onCreateView has to run before any callback, because it creates
 * every view and list that the handlers and listeners use.
 */
package com.quaranix.trebel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.listadapters.SearchItem;
import com.quaranix.trebel.utils.listadapters.SearchSuggestionAdapter;
import com.quaranix.trebel.utils.listadapters.SectionedSearchListAdapter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Most state is static, so every instance of this fragment, and any other screen that reads these
 * fields, shares the same views, adapter, query and ad handlers. The page counters kept on
 * Activity_Tab_Store are reset here and advanced by the paged loaders below.
 */
public class Activity_Search extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener { 

	/**
	 * Holds the results list. onCreateView hides it while the large placeholder ad is shown and
	 * shows it again once a query is submitted.
	 */
	public static ViewFlipper flippy;
    /**
     * Assigned near the end of onCreateView. The search-click listener and the async tasks use it,
     * so they must not run before that.
     */
    public static LoadMoreListView m_LV_TopSongsList;
    /**
     * Replaced with a new instance after every response rather than updated in place, so any code
     * holding the old reference sees stale data.
     */
    public static SectionedSearchListAdapter m_LV_TopSongsSearchListAdapter;
    /**
     * Set to the hosting activity in onCreateView. The ad runnables also use it to build offline
     * banner images.
     */
    private static Context m_CNT_Context;
    /**
     * The index computed by the last row tap, in the space of the section it belongs to, and
     * passed as "position" to the detail fragment.
     */
    public static int g_i_position;
    static ListView  m_LV_Indexer;
    public static PublisherAdView adView;
    public static PublisherAdView adViewLarge;
    public static SearchView searchView;
    static Common mApp;
    RelativeLayout mRelateiveLayout;
    private static ImageButton mButton;
    String moodgroupnamelist[] = { "All" };
    private long m_enter_time = 0;
    /**
     * Both handlers are created when the class loads. The onDestroy callback of any instance
     * removes their pending callbacks, because the runnables are static and would otherwise keep
     * rescheduling.
     */
    public static Handler UpdateAdLarge = new Handler();
    public static Handler UpdateAd = new Handler();
    /**
     * The current search text, kept in step by onQueryTextChange. An empty string means no query:
     * it blocks submission and sends row taps to the fallback branch.
     */
    static String m_String_SongQuery = "";
    /**
     * Swapped for a new empty list every time the search is reset. Its size shifts every section
     * offset in the row-tap arithmetic when it is non-empty.
     */
    public static List<HashMap<String, String >> m_L_ListSearched = null;
    static ImageView imageViewLarge;
    static LinearLayout largeAdv;
    static LinearLayout smallAdv;
	
    /**
     * Removing before posting leaves at most one pending mUpdateAdTaskLarge on the handler. A call
     * therefore restarts the 30-second cycle from now instead of adding a second parallel loop.
     */
    public static void updateAdLarge()
    {
    	UpdateAdLarge.removeCallbacks(mUpdateAdTaskLarge);
        UpdateAdLarge.post(mUpdateAdTaskLarge);
    }
    
    /**
     * Same restart-the-loop pattern as updateAdLarge, for the small banner runnable.
     */
    public static void updateAd()
    {
    	UpdateAd.removeCallbacks(mUpdateAdTask);
        UpdateAd.post(mUpdateAdTask);
    }
    
    //**************************************************
    static Runnable mUpdateAdTaskLarge = new Runnable() {
    	   // Runs only while the top of Common.iCurrentActivity is 0 and the app is visible. When
    	   // the check fails, nothing is rescheduled, so the loop stops until updateAdLarge is
    	   // called again.
    	   public void run() {
    		   // The size check stops peek from being called on an empty collection.
    		   if (Common.iCurrentActivity.size() > 0 && Common.iCurrentActivity.peek() == 0 && Common.activityVisible) 
	       	   {
        		   if (Common.internetON())
        		   {
        			   // If the request or view is not ready yet, the load is skipped, but the
        			   // next run is still scheduled below.
        			   if (Activity_Main.m_AD_Request != null && adViewLarge != null)
        				   adViewLarge.loadAd(Activity_Main.m_AD_Request);
        		
        			   // Rescheduling happens only on the online path and only when ad-free mode
        			   // is off. For example, turning ad-free mode on ends the loop after the
        			   // current run.
        			   if (Common.g_adFreeMode == false)
        				   UpdateAdLarge.postDelayed(this, 30000L);
        		   }
        		   else
        		   {
        			   // Offline path: shows a local banner once and does not reschedule, so it
        			   // runs again only when updateAdLarge is called again.
        			   if (adViewLarge != null)
        			   {
	        			   // The returned string is either a drawable resource id in decimal or a
	        			   // file path. The parse decides which one it is.
	        			   String s_id = Activity_Main.getOfflineBanner("large");
	        			   try
	        			   {
	        				   // A non-numeric string throws NumberFormatException. A numeric id
	        				   // that is not a resource makes setBackgroundResource throw. Both
	        				   // cases fall into the catch, which treats the string as an image
	        				   // file.
	        				   int id = Integer.parseInt(s_id);
	        				   adViewLarge.setBackgroundResource(id);
	        			   }
	        			   catch (Exception e)
	        			   {
	        				   // Each fallback run adds another full-size ImageView to
	        				   // adViewLarge. Earlier ones are not removed here.
	        				   ImageView btm = new ImageView(m_CNT_Context);
	        				   btm.setImageBitmap(BitmapFactory.decodeFile(s_id));
	        				   LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
	        						   LinearLayout.LayoutParams.MATCH_PARENT, 
	        						   LinearLayout.LayoutParams.MATCH_PARENT));						
	        				   btm.setLayoutParams(lp);
	        				   adViewLarge.addView(btm);
	        			   }
	        			   
	        			   // The credit is the product truncated by the int cast. For example, if
	        			   // g_dollarInCoins were 1000 and g_bannerLargeCost 0.0015, then 1.5
	        			   // becomes 1 coin.
	        			   mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_bannerLargeCost), false);
	        			   mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large Banner", (int)(Common.g_dollarInCoins * Common.g_bannerLargeCost)); 
        			   }
        		   }
	       	   }
    	   }
    	};
    	
     // **************************************************
     static Runnable mUpdateAdTask = new Runnable() {
    	   // Mirrors mUpdateAdTaskLarge for the banner-sized adView, using the "small" offline
    	   // banner and the small-banner cost.
    	   public void run() {
    		   if (Common.iCurrentActivity.size() > 0 && Common.iCurrentActivity.peek() == 0 && Common.activityVisible) 
	       	   {
        		   if (Common.internetON())
        		   {
        			   if (Activity_Main.m_AD_Request != null && adView != null)
        				   adView.loadAd(Activity_Main.m_AD_Request);
        		
        			   if (Common.g_adFreeMode == false)
        				   UpdateAd.postDelayed(this, 30000L);
        		   }
        		   else
        		   {
        			   if (adView != null)
        			   {
	        			   String s_id = Activity_Main.getOfflineBanner("small");
	        			   try
	        			   {
	        				   int id = Integer.parseInt(s_id);
	        				   adView.setBackgroundResource(id);
	        			   }
	        			   catch (Exception e)
	        			   {
	        				   ImageView btm = new ImageView(m_CNT_Context);
	        				   btm.setImageBitmap(BitmapFactory.decodeFile(s_id));
	        				   LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
	        						   LinearLayout.LayoutParams.MATCH_PARENT, 
	        						   LinearLayout.LayoutParams.MATCH_PARENT));						
	        				   btm.setLayoutParams(lp);
	        				   adView.addView(btm);
	        			   }
	        			   
	        			   // Truncated like the large credit. A product below 1, for example 0.8,
	        			   // credits 0 coins but is still reported as 0.
	        			   mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_bannerSmallCost), false);
	        			   mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner", (int)(Common.g_dollarInCoins * Common.g_bannerSmallCost)); 
        			   }
        		   }
	       	   }
    	   }
    	};
	   	
    /**
     * Builds the whole screen in a fixed order: header styling, the two ad views, SearchView
     * wiring, the result list, and finally a reset of the shared search state. It then returns the
     * inflated root.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState)
    {
    	// Start of the visible-time measurement that onStop reports. onResume overwrites it each
    	// time the screen resumes.
    	m_enter_time = System.currentTimeMillis();
    	
        mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_tab_view_sub, a_VG_Container, false); 	
		
        m_CNT_Context = getActivity();
		
		// Common is the Application subclass. The cast fails if the application class is
		// different.
		mApp = (Common) m_CNT_Context.getApplicationContext();
		
		smallAdv = (LinearLayout)mRelateiveLayout.findViewById(R.id.SmallAd);
		largeAdv = (LinearLayout)mRelateiveLayout.findViewById(R.id.LargeAd);
		
		float density = m_CNT_Context.getResources().getDisplayMetrics().density;
		// Converts the medium-rectangle height from dp to pixels. For example, 250 dp at density
		// 2.0 gives 500 px. The same params size both the placeholder image and adViewLarge.
		int height = Math.round(AdSize.MEDIUM_RECTANGLE.getHeight() * density);
	 	 
		AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, height);

		RelativeLayout oval  = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);
		oval.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		ImageView m_Filter_Button 	= (ImageView)mRelateiveLayout.findViewById(R.id.filter);
		m_Filter_Button.setVisibility(View.INVISIBLE);
		
		ImageView m_Titile_Dot	= (ImageView)mRelateiveLayout.findViewById(R.id.imageView2);
		m_Titile_Dot.setVisibility(View.GONE);
		
		mButton = (ImageButton)mRelateiveLayout.findViewById(R.id.button);
	    mButton.setVisibility(View.GONE);
	        
		RelativeLayout RL  = (RelativeLayout) mRelateiveLayout.findViewById(R.id.RL);
		RL.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
		Drawable myTitlePntik = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_pulldown);
		if (myTitlePntik != null) {
				myTitlePntik.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
				m_Titile_Dot.setImageDrawable(myTitlePntik);
		}

		Drawable myButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_playlist);
		if (myButton != null) {
			myButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			mButton.setImageDrawable(myButton);
		}
		
	    // Placeholder image that fills largeAdv until onAdLoaded swaps in the real adViewLarge.
	    imageViewLarge = new ImageView(m_CNT_Context);
	    imageViewLarge.setImageResource(R.drawable.adv_large2);
	    imageViewLarge.setLayoutParams(params);
	    
        adViewLarge = new PublisherAdView(m_CNT_Context);
        
        adViewLarge.setAdSizes(AdSize.MEDIUM_RECTANGLE); 	  
        adViewLarge.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
    	
        adViewLarge.setLayoutParams(params);
        // The listener runs on each ad event for the lifetime of adViewLarge. Credits happen on
        // open (click) and on every load.
        adViewLarge.setAdListener(new AdListener() {
        	
        	@Override
            public void onAdClosed() {}
			
            @Override
            public void onAdFailedToLoad(int errorCode) {}
                
            @Override
            public void onAdLeftApplication() {
            	// The view is paused when the user leaves the app through the ad, and resumed by
            	// onResume.
            	adViewLarge.pause();             
            }

            // Each time the ad opens, it credits the truncated product of g_dollarInCoins and
            // g_IABLargeCtc.
            @Override
            public void onAdOpened() {
            	
            	mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_IABLargeCtc), false);
            	mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large clicks", (int)(Common.g_dollarInCoins * Common.g_IABLargeCtc)); 
            	
            }

            @Override
            public void onAdLoaded() {
            	
            	// Removing first replaces the placeholder and avoids adding adViewLarge a second
            	// time, since a view can have only one parent.
            	largeAdv.removeAllViews();
        		largeAdv.addView(adViewLarge);
        		
        		// The credit is paid only when both bonus dialogs exist and neither is showing. If
        		// either dialog is still null, nothing is credited.
        		if (Common.g_bonus100Dialog != null)
                   	if (Common.g_bonus100Dialog.isShowing() == false)
                   		if (Common.g_bonus1300Dialog != null)
                   			if (Common.g_bonus1300Dialog.isShowing() == false)
                   			{
                   				mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_bannerLargeCost), false);
                   				mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large Banner", (int)(Common.g_dollarInCoins * Common.g_bannerLargeCost)); 
                   			}
            	
            
            }
                
        });

	    // The small banner is added to smallAdv straight away and is never swapped like the large
	    // one. Its background drawable shows until an ad draws over it.
	    adView = new PublisherAdView(m_CNT_Context);
	    
	    adView.setAdSizes(AdSize.BANNER); 	  
	    adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));

	    // The banner is 320x50 dp scaled by Common.g_fDensity. For example, 2.0 gives 640x100 px.
	    AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
	    		Math.round(AdSize.BANNER.getWidth()*Common.g_fDensity),
	    		Math.round(AdSize.BANNER.getHeight()*Common.g_fDensity));
		
	    adView.setLayoutParams(params1);
	    adView.setBackgroundResource(R.drawable.banner);
	    adView.setAdListener(new AdListener() {
        	
	    	@Override
            public void onAdClosed() {}
			
            @Override
            public void onAdFailedToLoad(int errorCode) {}
                
            @Override
            public void onAdLeftApplication() {
            	adView.pause();          
            }

            // Credits on click use g_clickToWebCost, not the small-banner impression cost.
            @Override
            public void onAdOpened() {
            	
            	mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_clickToWebCost), false);
            	mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small clicks", (int)(Common.g_dollarInCoins * Common.g_clickToWebCost)); 
            	
            }

            @Override
            public void onAdLoaded() {
            	
            	if (Common.g_bonus100Dialog != null)
                	if (Common.g_bonus100Dialog.isShowing() == false)
                		if (Common.g_bonus1300Dialog != null)
                			if (Common.g_bonus1300Dialog.isShowing() == false)
                			{
                				mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_bannerSmallCost), false);
                				mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner", (int)(Common.g_dollarInCoins * Common.g_bannerSmallCost)); 
                			}
            	
            }
                
        });
	       	          
	    smallAdv.addView(adView);
	        
        
		// Lets the fragment contribute items to the host's options menu.
		setHasOptionsMenu(true);

		// The header is 50 dp tall with a 20 dp left margin. For example, density 3.0 gives 150 px
		// and 60 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50*Common.g_fDensity) );
		layoutParams.setMargins((int)(20*Common.g_fDensity),0,0,0);
		oval.setLayoutParams(layoutParams);		

		ToggleButton list = (ToggleButton)mRelateiveLayout.findViewById(R.id.buttonL);
        list.setVisibility(View.GONE);
        
        Button next = (Button)mRelateiveLayout.findViewById(R.id.buttonName);
        next.setVisibility(View.GONE);
	        
		// The fragment itself handles text and close events. setFocusable(false) keeps the field
		// from taking focus on its own, while touch can still focus it.
		searchView = (SearchView)mRelateiveLayout.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(true);
	        
        // Finds SearchView's internal children by platform id name. If a platform build lacked one
        // of them, findViewById would return null and the following calls would throw.
        int searchIconCloseId     = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchCloseIcon = (ImageView) searchView.findViewById(searchIconCloseId);
        // The cast requires t_close to be a bitmap drawable. The icon is scaled to 24x24 pixels,
        // not dp, so it looks smaller on dense screens.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_close)).getBitmap();
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 24, 24, true));
        searchCloseIcon.setImageDrawable(d);
        searchCloseIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
	       
        int searchIconId 		  = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon	  = (ImageView) searchView.findViewById(searchIconId);
        Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
        searchIcon.setImageDrawable( myIcon1 );	
        searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
	        
	    int searchIconMagId   	  = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
	    ImageView searchMagIcon   = (ImageView) searchView.findViewById(searchIconMagId);
	    Drawable myIconMag1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
	    searchMagIcon.setImageDrawable( myIconMag1 );	
	    searchMagIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
	        
	    // Final so that the suggestion listener below can write the selected text into the field.
	    final AutoCompleteTextView search_text = (AutoCompleteTextView)searchView.findViewById(searchView.getContext().
	        							getResources().getIdentifier("android:id/search_src_text", null, null));
	    
	    search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    search_text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	        
	    // Looks up the same search_src_text view a second time, through the fragment's resources,
	    // to set alignment and color.
	    int autoCompleteTextViewID = getResources().getIdentifier("android:id/search_src_text", null, null);
    	AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);
    	searchAutoCompleteTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    	searchAutoCompleteTextView.setTextColor(Common.FC_PRIMARY_COLOR);
    	searchView.setQueryHint("Enter Artist, Song, or Album");
    	
    	
    	
    	// onSuggestionSelect returns false, so keyboard focus on a suggestion keeps the default
    	// behaviour. Clicking is handled fully here.
    	searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) {
				// Reads column suggest_text_1, which is filled from the suggestion JSON by
				// updateSearchSuggestion. The position indexes the adapter's current cursor.
				Cursor cursor = (Cursor) mSearchSuggestionAdapter.getItem(position);
		        m_String_SongQuery = cursor.getString(cursor.getColumnIndex("suggest_text_1"));
		        search_text.setText(m_String_SongQuery);
		        // Calls the submit handler directly instead of submitting through the view. The
		        // handler reads m_String_SongQuery, which was just set, not its own argument.
		        onQueryTextSubmit(m_String_SongQuery);
				return true;
			}
		});

	        
	    // Runs when the collapsed search icon is expanded. It restarts the small ad loop and wipes
	    // all search state before the user types.
	    searchView.setOnSearchClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				updateAd();
				                	
            	// Page counters go back to 1, so the first "more" tap in each section fetches page
            	// 1 and the loaders' onPreExecute clears that section.
            	Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
            	Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
            	Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
            	Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
        	        	
            	// These static lists hold the fetched sections. Clearing them before building the
            	// new adapter makes the list empty.
            	SectionedSearchListAdapter.SearchedSongs.clear();
            	SectionedSearchListAdapter.SearchedAlbums.clear();
            	SectionedSearchListAdapter.SearchedArtists.clear();
       	        	
            	m_L_ListSearched = new ArrayList<HashMap<String, String>>();
            	m_L_ListSearched.clear();
        	
            	// Requires m_LV_TopSongsList, which is assigned later in onCreateView. A click can
            	// only happen after that, so it is set by then.
            	m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListSearched);
            	m_LV_TopSongsList.setShadowVisible(false);
            	m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
            	m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
            	m_LV_TopSongsList.setOnLoadMoreListener(null);
            	
			}
		});
	        
	    // Everything from here to the return configures the result list that the listeners above
	    // use.
	    flippy = (ViewFlipper)mRelateiveLayout.findViewById(R.id.view_flipper);
	        
	    // The large placeholder with its refresh loop replaces the list only when the large ad is
	    // enabled and ad-free mode is off. In every other case the list is visible at once.
	    if (Common.g_GlobalSearchIABLargeShow == 1)
	    {
	    	if (Common.g_adFreeMode == false)
	    	{
		        largeAdv.setVisibility(View.VISIBLE);
		        largeAdv.removeAllViews();	
		        largeAdv.addView(imageViewLarge);
		    
		        // Starts a load right away. updateAdLarge then posts the runnable, which loads
		        // again on its first run and keeps refreshing every 30 seconds.
		        adViewLarge.loadAd(Activity_Main.m_AD_Request);
		     
	        	flippy.setVisibility(View.INVISIBLE);
	        	updateAdLarge();
	    	}
	    	else
	    	{	        
	    		flippy.setVisibility(View.VISIBLE); 
	    	}
	    }
	    else 
	        flippy.setVisibility(View.VISIBLE); 
	        
	        // Despite the indentation, this and the following statements are outside the else and
	        // run in every branch.
	        flippy.removeAllViews();
	        
	        // The flipper layout is inflated separately. Its list becomes the shared
	        // m_LV_TopSongsList and is added to flippy after the click listener is attached.
	        ViewFlipper flippy_song = (ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null);
	        m_LV_TopSongsList = (LoadMoreListView)flippy_song.findViewById(R.id.list_top_songs);
	        
	        m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

	        // All three stops are the same color, so the 1-pixel divider is a flat line.
	        int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};   
	        m_LV_TopSongsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
	        m_LV_TopSongsList.setDividerHeight(1);
	        m_LV_TopSongsList.invalidate();
	        
	        mApp.updateSherlockTop(false, getResources().getString(R.string.title_search), "");

	        // Expands the SearchView straight away so the text field is shown without tapping the
	        // icon.
	        searchView.setIconified(false);
	        
	      
	        
	    // Routes a tap by the SearchItem at that position: type 2 rows load the next page of a
	    // section, type 0 rows open a detail screen. Positions are adjusted to section-local
	    // indexes first.
	    m_LV_TopSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					
					// Removing the suggestions adapter hides any suggestion popup. The next
					// suggestion response sets it again.
					searchView.clearFocus();
					searchView.setSuggestionsAdapter(null);

					// Fallback when no query is active: it opens the preview at the raw position,
					// but only if m_L_ListSearched has entries.
					if (m_LV_TopSongsSearchListAdapter == null || m_String_SongQuery.equals(""))
					{
						if (m_L_ListSearched.size() > 0)
						{
							Activity_Tab_Store.searchView.clearFocus();
							g_i_position = position;
			    			// *** create a Bundle to pass parameters
			    			Bundle  aBundle = new Bundle();
			    			
			    			aBundle.putInt("position", g_i_position);
			    			aBundle.putInt("listType", 1);
			    			aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListSearched));
			    			
			    			mApp.replaceFragment( ((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),  
			    					"com.quaranix.trebel.Activity_Preview", 13, "", aBundle);
						}
					}
					else
					{
	        			
		        		// A null item stops the tap here, with no navigation and no loading.
		        		SearchItem item = m_LV_TopSongsSearchListAdapter.getItem(position);
		        		if (item == null) return;
	        		
		        		// Runs only while Activity_Tab_Store.searchView exists and a query is set.
		        		// The progress dialog is shown before the matching paged loader starts,
		        		// and that loader's response or error dismisses it.
		        		if (item.type == 2 && Activity_Tab_Store.searchView != null && !m_String_SongQuery.equals(""))
		        		{
		        			Activity_Tab_Store.searchView.clearFocus();
		        			mApp.customizeProgressDialog((Activity)Activity_Main.m_CNT_Context);
		        			// The row text has to equal the section's own "search" title or the
		        			// shared "continue search" title. type_type picks the loader: 0 songs,
		        			// 1 albums, 2 artists.
		        			if (item.type_type == 0 &&  (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_songs)) || 
		        					 item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)) ))
		        				new TopSongsSearchInitAsync().execute();
		        			if (item.type_type == 1 &&  (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_albums))  || 
		        					 item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)) ))
		        				new NewReleasesSearchInitAsync().execute();
		        			if (item.type_type == 2 &&  (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_artists)) || 
		        					 item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)) ))
		        				new ArtistsSearchInitAsync().execute();
		        			
		        		}

		        		// All offsets below assume m_L_ListSearched, songs, albums and artists
		        		// follow one another in that order in the list, with fixed extra rows
		        		// between the sections.
		        		if (item.type == 0) 
		        		{
		        			if (Activity_Tab_Store.searchView != null) Activity_Tab_Store.searchView.clearFocus();

		        			// translate the list position into an index within the item's own section
		        			if (item.type_type == -1)
		        			{
		        				// With a non-empty m_L_ListSearched, one row before it is skipped.
		        				// For example, a tap at 3 becomes index 2.
		        				if (m_L_ListSearched != null && m_L_ListSearched.size() > 0) 
		        				{
		        					position = position-1;
		        				}
		        		
		        				g_i_position = position;
		        				// *** create a Bundle to pass parameters
		        				Bundle  aBundle = new Bundle();
		        			
		        				aBundle.putInt("position", g_i_position);
		        				aBundle.putInt("listType", 1);
		        				aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListSearched));
		        			
		        				mApp.replaceFragment( ((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),  "com.quaranix.trebel.Activity_Preview", 13, "", aBundle);
		        			}
		        			
		        			if (item.type_type == 0)
		        			{
		        				// Songs
		        				if (m_L_ListSearched != null && m_L_ListSearched.size() > 0) 
		        				{
		        					// Songs: the offset drops one row plus m_L_ListSearched, then
		        					// one more if songs exist. For example, with an empty
		        					// m_L_ListSearched and 5 songs, a tap at 3 gives index 2.
		        					position = position-1-m_L_ListSearched.size();
		        				}
		        		
		        				if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
		        				{
		        					position = position-1;
		        				}
		        		
		        				g_i_position = position;
		        				// *** create a Bundle to pass parameters
		        				Bundle  aBundle = new Bundle();
		        			
		        				aBundle.putInt("position", g_i_position);
		        				aBundle.putInt("listType", 1);
		        				aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedSongs));
		        			
		        				mApp.replaceFragment( ((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),  "com.quaranix.trebel.Activity_Preview", 13, "", aBundle);
		        	        }
		        		
		        			if (item.type_type == 1)
		        			{
		        				// Albums
		        				if (m_L_ListSearched != null && m_L_ListSearched.size() > 0) 
		        				{
		        					position = position-1-m_L_ListSearched.size();
		        				}
		        		
		        				// Albums: two fixed rows are subtracted, then the song count, then
		        				// one if albums exist. For example, with an empty m_L_ListSearched
		        				// and 5 songs, a tap at 9 gives 9-2-5-1 = 1.
		        				position = position-2;
		        		
		        				if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
		        				{
		        					position = position-SectionedSearchListAdapter.SearchedSongs.size();
		        				}
		        		
		        				if (SectionedSearchListAdapter.SearchedAlbums.size() > 0 )
		        				{
		        					position = position-1;
		        				}
		        		
		        				g_i_position = position;
		        				// *** create a Bundle to pass parameters
		        				Bundle  aBundle = new Bundle();
		        			
		        				aBundle.putInt("position", g_i_position);
		        				// Albums are sent with listType 2 to the collection preview. Songs
		        				// and artists use listType 1.
		        				aBundle.putInt("listType", 2);
		        				aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedAlbums));
		        			
		        				mApp.replaceFragment( ((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),  "com.quaranix.trebel.Activity_Preview_Collection", 15, "", aBundle);
		        	        }
		        		
		        			if (item.type_type == 2)
		        			{
		        				// Artists
		        				if (m_L_ListSearched != null && m_L_ListSearched.size() > 0) 
		        				{
		        					position = position-1-m_L_ListSearched.size();
		        				}
		        		
		        				// Artists: subtract 2, the song count, another 2, the album count,
		        				// then 1 if artists exist. For example, 5 songs, 4 albums and a
		        				// tap at 14 give 14-2-5-2-4-1 = 0.
		        				position = position-2;
		        		
		        				if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
		        				{
		        					position = position-SectionedSearchListAdapter.SearchedSongs.size();
		        				}

		        				position = position-2;
		        		
		        				if (SectionedSearchListAdapter.SearchedAlbums.size() > 0 )
		        				{
		        					position = position-SectionedSearchListAdapter.SearchedAlbums.size();
		        				}
		        		
		        				if (SectionedSearchListAdapter.SearchedArtists.size() > 0 )
		        					position = position-1;
		        		
		        				// Set on the shared Common instance before the artist browse
		        				// fragment opens.
		        				mApp.for_kind_of_list = 7;
		        		
		        				g_i_position = position;
		        				// *** create a Bundle to pass parameters
		        				Bundle  aBundle = new Bundle();
		        			
		        				aBundle.putInt("position", g_i_position);
		        				aBundle.putInt("listType", 1);
		        				aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedArtists));
		        			
		        				mApp.replaceFragment( ((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),  "com.quaranix.trebel.Activity_Preview_Artist_Browse", 16, "", aBundle);
		        			}
		        		}
					}
				}
	        	
	        });
	        
	        flippy.addView(flippy_song);
	        
	        // Resets the shared page counters so the first paged load of each section starts again
	        // from page 1.
	        Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
	        Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
	        Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
	        	        	
	        // A new empty list per view creation. The adapter below is bound to this instance.
	        m_L_ListSearched = new ArrayList<HashMap<String, String>>();
	        m_L_ListSearched.clear();
	        
	        m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListSearched);
	        m_LV_TopSongsList.setShadowVisible(false);
	        m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
	        m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
	        m_LV_TopSongsList.setOnLoadMoreListener(null);
	        	        	
	        // Clears the sections after the adapter is attached, so the new screen starts with no
	        // results even if an earlier visit left some.
	        SectionedSearchListAdapter.SearchedSongs.clear();
	        SectionedSearchListAdapter.SearchedAlbums.clear();
	        SectionedSearchListAdapter.SearchedArtists.clear();
	        
		    return mRelateiveLayout;
	}


	/**
	 * Loads one more page of songs. onPreExecute runs on the main thread, doInBackground only
	 * builds and enqueues a Volley request, and the response updates the list on the main thread.
	 */
	private class TopSongsSearchInitAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Page 1 means a fresh song section, so old songs are removed. Later pages append to
			// what is already there.
			if (Activity_Tab_Store.m_int_TopSongsPageLoadNumber == 1)
			{
				SectionedSearchListAdapter.SearchedSongs.clear();
				if (m_LV_TopSongsSearchListAdapter != null)
					m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
			}
		}

		int index;
		int top;

		/**
		 * The fields index and top carry the scroll position from before the adapter swap to after
		 * it, inside the response callback.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			
			
			// The post-increment uses the current page in the URL and leaves the next page number.
			// For example, page 1 is requested and the counter becomes 2, so the next tap asks for
			// page 2 and does not clear.
			String uri = Common.TrebelUrl.getSearchSongs(Activity_Tab_Store.m_int_TopSongsPageLoadNumber++, m_String_SongQuery);
			StringRequest req = new StringRequest(uri,new Response.Listener<String>() {
					
				@Override
				public void onResponse(String response) {

					// A null result leaves the list as it is, but the progress dialog is still
					// dismissed below.
					List<HashMap<String, String >>  chart = MediaItem.getTracks(response, 6);

					if (chart != null)
					{
						// Captures the first visible row and its pixel offset before setAdapter
						// resets the scroll position.
						index = m_LV_TopSongsList.getFirstVisiblePosition();
						View v = m_LV_TopSongsList.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();

						SectionedSearchListAdapter.SearchedSongs.addAll(chart);
		    		
						// A new adapter is built after the static section list has grown, and not
						// updated in place.
						m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_songs), m_L_ListSearched);
						m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
						m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
     	    
						// Compares the size of m_L_ListSearched, not the song section, with the
						// search count.
						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) 
							m_LV_TopSongsList.setOnLoadMoreListener(null);
	    
							// Despite the indentation, this runs whether or not the if above
							// matched, putting the list back at the captured row and offset.
							m_LV_TopSongsList.setSelectionFromTop(index, top);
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
			
			Common.mRequestQueue.add(req);
			
			return null;
		}	
	}	


	/**
	 * Album counterpart of TopSongsSearchInitAsync, driven by m_int_NewReleasesPageLoadNumber and
	 * SearchedAlbums. Unlike the song loader, onPreExecute does not refresh the adapter after
	 * clearing.
	 */
	private class NewReleasesSearchInitAsync extends AsyncTask<Void, Void, Void> {

		int index;
		int top;
		
		@Override
		protected void onPreExecute() {
			if (Activity_Tab_Store.m_int_NewReleasesPageLoadNumber == 1)
            {
				SectionedSearchListAdapter.SearchedAlbums.clear();
            }
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Same post-increment paging as the song loader. Page 1 clears the albums in
			// onPreExecute first.
			String uri = Common.TrebelUrl.getSearchReleases(Activity_Tab_Store.m_int_NewReleasesPageLoadNumber++, m_String_SongQuery);
			StringRequest req = new StringRequest(uri,new Response.Listener<String>() {
					
				@Override
				public void onResponse(String response) {

					// Collections are parsed into album rows. A null result skips the list update.
					List<HashMap<String, String >>  chart = MediaItem.getCollections(response, 6);

					if (chart != null)
					{
						index = m_LV_TopSongsList.getFirstVisiblePosition();
						View v = m_LV_TopSongsList.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();

						SectionedSearchListAdapter.SearchedAlbums.addAll(chart);
		    		
						m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_albums), m_L_ListSearched);
						m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
						m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
     	    
						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) 
							m_LV_TopSongsList.setOnLoadMoreListener(null);
	    
							m_LV_TopSongsList.setSelectionFromTop(index, top);
					}
					
					mApp.dismissProgressDialog();
	    		}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mApp.dismissProgressDialog();
					// A failed album page calls NoInternetWarning() without a context, where the
					// other loaders call NoInternetError.
					mApp.NoInternetWarning();
				}
			});
			
			Common.mRequestQueue.add(req);
			
			return null;
		}	
	}	

	/**
	 * Artist counterpart of the paged loaders, driven by m_int_ArtistPageLoadNumber and
	 * SearchedArtists.
	 */
	private class ArtistsSearchInitAsync extends AsyncTask<Void, Void, Void> {

		int index;
		int top;

		@Override
		protected void onPreExecute() {
			if (Activity_Tab_Store.m_int_ArtistPageLoadNumber == 1)
            {
				SectionedSearchListAdapter.SearchedArtists.clear();
            }
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			
			String uri = Common.TrebelUrl.getSearchArtist(Activity_Tab_Store.m_int_ArtistPageLoadNumber++, m_String_SongQuery);
			StringRequest req = new StringRequest(uri,new Response.Listener<String>() {
					
				@Override
				public void onResponse(String response) {

					// getArtists takes only the response, unlike the track and collection parsers.
					List<HashMap<String, String >>  chart = MediaItem.getArtists(response);

					if (chart != null)
					{
						index = m_LV_TopSongsList.getFirstVisiblePosition();
						View v = m_LV_TopSongsList.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();

						SectionedSearchListAdapter.SearchedArtists.addAll(chart);
		    		
						m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_artists), m_L_ListSearched);
						m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
						m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
     	    
						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) 
							m_LV_TopSongsList.setOnLoadMoreListener(null);
	    
							m_LV_TopSongsList.setSelectionFromTop(index, top);
						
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
			
			Common.mRequestQueue.add(req);
			
			return null;
		}	
	}	

	// Loads songs, then artists, then albums for the current query, one request after another
	private class SearchInitAsync extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the main thread before the requests. It empties all three sections so that a new
		 * query never mixes with the previous one.
		 */
		@Override
		protected void onPreExecute() {
			SectionedSearchListAdapter.SearchedSongs.clear();
			SectionedSearchListAdapter.SearchedArtists.clear();
			SectionedSearchListAdapter.SearchedAlbums.clear();
			if (m_LV_TopSongsSearchListAdapter != null)
				m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// so 'more' of a query edited from another one starts at page 1 too
			Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
			Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
			Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;

			// Each later request is enqueued only inside the success callback of the previous one.
			// A failure at any step stops the chain and leaves the later sections empty.
			String uri = Common.TrebelUrl.getSearch2Songs(m_String_SongQuery);
			StringRequest req = new StringRequest(uri,new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {

					List<HashMap<String, String >>  chart = MediaItem.getTracks(response, 6);

					if (chart != null)
					{
						SectionedSearchListAdapter.SearchedSongs.addAll(chart);

						m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_songs), m_L_ListSearched);
						m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
						m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();

						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) 
							m_LV_TopSongsList.setOnLoadMoreListener(null);
					}

					// Enqueued after the song results are applied, so sections appear one after
					// another as each response arrives.
					String uriArtists = Common.TrebelUrl.getSearch2Artist(m_String_SongQuery);
					StringRequest reqArtists = new StringRequest(uriArtists,new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							List<HashMap<String, String >>  chart = MediaItem.getArtists(response);

							if (chart != null)
							{
								SectionedSearchListAdapter.SearchedArtists.addAll(chart);

								m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_artists), m_L_ListSearched);
								m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
								m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();

								if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) 
									m_LV_TopSongsList.setOnLoadMoreListener(null);
							}

							// The last link of the chain. Its callbacks are the only success path
							// that dismisses the progress dialog for a full search.
							String uriReleases = Common.TrebelUrl.getSearch2Releases(m_String_SongQuery);
							StringRequest reqReleases = new StringRequest(uriReleases,new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {

									List<HashMap<String, String >>  chart = MediaItem.getCollections(response, 6);

									if (chart != null)
									{
										SectionedSearchListAdapter.SearchedAlbums.addAll(chart);

										m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_albums), m_L_ListSearched);
										m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
										m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();

										if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) 
											m_LV_TopSongsList.setOnLoadMoreListener(null);
									}

									// Dismissed after the album step whether or not albums parsed.
									// Each error listener in the chain also dismisses it.
									mApp.dismissProgressDialog();
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									mApp.dismissProgressDialog();
									mApp.NoInternetError(m_CNT_Context);
								}
							});

							Common.mRequestQueue.add(reqReleases);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mApp.dismissProgressDialog();
							mApp.NoInternetError(m_CNT_Context);
						}
					});

					Common.mRequestQueue.add(reqArtists);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
				}
			});

			Common.mRequestQueue.add(req);

			return null;
		}
	}

    
    /**
     * Returning false lets SearchView carry out its own close handling after the query is cleared
     * here.
     */
    @Override
    public boolean onClose() {
    	searchView.clearFocus();    	
    	m_String_SongQuery = "";
    	return false;
    }
    
    /**
     * Ignores its argument and searches m_String_SongQuery, which onQueryTextChange or the
     * suggestion click keeps current. An empty query does nothing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
    	
    	if (!m_String_SongQuery.equals(""))
    	{
    		// The small banner refreshes on submit only when g_IAB_S_search_refresh is positive.
    		if (Common.g_IAB_S_search_refresh > 0) updateAd();
    		
    		searchView.clearFocus();
    		
    		mApp.customizeProgressDialog((Activity)Activity_Main.m_CNT_Context);
    		mApp.Mixpanel_Search(m_String_SongQuery);
    		
    		// Removes the large placeholder and stops its loop, then shows the small banner, so
    		// results replace the large ad.
    		if (Common.g_adFreeMode == false)
    		{
    			largeAdv.removeAllViews();
		    	UpdateAdLarge.removeCallbacks(mUpdateAdTaskLarge);

    			largeAdv.setVisibility(View.GONE);
    			smallAdv.setVisibility(View.VISIBLE);
    		}
    		
    		
    		flippy.setVisibility(View.VISIBLE);
    		// The progress dialog shown above is dismissed by the last callback in the chain or by
    		// any of its error listeners.
    		new SearchInitAsync().execute();
    		searchView.clearFocus();
    		
    		
    	}
    	
        // Returning false leaves SearchView's default submit handling in place.
        return false;
    }
    
    /**
     * Every edit updates the shared query. Clearing the text restores the start-up state, and any
     * other text requests suggestions.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
    	
    	m_String_SongQuery = newText;
    	
    	if (m_String_SongQuery.equals(""))
    	{
    		// Only with the large ad enabled does clearing the text bring back the placeholder and
    		// hide the results and the small banner.
    		if (Common.g_GlobalSearchIABLargeShow == 1)
    	    {
    			if (Common.g_adFreeMode == false)
    			{
    				// Stops the small banner loop while the large ad loop restarts.
    				UpdateAd.removeCallbacks(mUpdateAdTask);
    				
		    		largeAdv.setVisibility(View.VISIBLE);
		    		largeAdv.removeAllViews();    	
		    		largeAdv.addView(imageViewLarge);
		    	    
		    		adViewLarge.loadAd(Activity_Main.m_AD_Request);
		    		updateAdLarge();
    			}
    			// Hidden even in ad-free mode, so with the large ad enabled the list stays hidden
    			// until the next submit.
    			flippy.setVisibility(View.INVISIBLE);
    	    	smallAdv.setVisibility(View.GONE);
    	    	
    	    }
   	    
    		// Same reset as the search-click listener: counters back to 1, sections empty, and an
    		// empty adapter on a new list.
    		Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
    		Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
    		Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
    		
    		SectionedSearchListAdapter.SearchedSongs.clear();
    		SectionedSearchListAdapter.SearchedAlbums.clear();
    		SectionedSearchListAdapter.SearchedArtists.clear();
    		
	        m_L_ListSearched = new ArrayList<HashMap<String, String>>();
	        m_L_ListSearched.clear();
	        	        	
	        m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListSearched);
	    	m_LV_TopSongsList.setShadowVisible(false);
	    	m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
	    	m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
	  	    m_LV_TopSongsList.setOnLoadMoreListener(null);
	  	    
    	}
    	else
    	{
    		// Suggestions arrive asynchronously. A slow response for an older prefix can still
    		// replace the rows.
    		updateSearchSuggestion(newText);
    	}
      
        // Returning true marks the change as handled by this listener.
        return true;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	mApp.updateSherlockTop(false, getResources().getString(R.string.title_search), "");

	}
    
    /**
     * Cancelling here stops both static ad loops from outliving the fragment's views.
     */
    @Override
    public void onDestroy() {
    	UpdateAd.removeCallbacks(mUpdateAdTask);
    	UpdateAdLarge.removeCallbacks(mUpdateAdTaskLarge);
    	super.onDestroy();         
    }
    
    /**
     * Resumes ads that onAdLeftApplication paused, and restarts the visible-time clock for onStop.
     */
    @Override
    public void onResume() {
    	searchView.clearFocus();
        super.onResume();
        m_enter_time = System.currentTimeMillis();
        mApp.GoogleAnalytics_setScreenName("Search");
        if (adView != null) adView.resume();
        if (adViewLarge != null) adViewLarge.resume();
    }
    
    /**
     * Reports whole seconds since the last resume. For example, 2500 ms gives 2; under one second
     * gives 0 and nothing is reported.
     */
    @Override
    public void onStop() {
      	 super.onStop();
		 int duration = (int)((System.currentTimeMillis() - m_enter_time)/1000);
		 
		 if (m_enter_time > 0 && duration > 0)
			mApp.Mixpanel_Analytics("Search View", "None Mode", duration);
    }
	
    /**
     * _ID is the row id column that cursor adapters need. SUGGEST_COLUMN_TEXT_1 holds the text
     * that onSuggestionClick reads.
     */
    private final String[] SEARCH_SUGGESTION_CURSOR_COLUMNS = {
    	    BaseColumns._ID,
    	    SearchManager.SUGGEST_COLUMN_TEXT_1,
    	    SearchManager.SUGGEST_COLUMN_TEXT_2,
    	};
    /**
     * Created on the first successful suggestion response and then reused through refill.
     */
    private SearchSuggestionAdapter mSearchSuggestionAdapter;
    
    /**
     * Fetches completions for the typed text and puts them into a new cursor. The result then goes
     * to the SearchView through the shared suggestion adapter.
     */
    private void updateSearchSuggestion(final String query) {
        // A blank or whitespace-only query returns early and leaves the previous suggestions in
        // place.
        if (query.trim().isEmpty()) {
            return;
        }
        // A new cursor per call, filled later inside the response callback.
        final MatrixCursor cursor = new MatrixCursor(SEARCH_SUGGESTION_CURSOR_COLUMNS);
        try {
            // The query is URL-encoded as UTF-8. The encoding exception is declared, which is why
            // the try surrounds the request building.
            String uri = "http://suggestqueries.google.com/complete/search?q=" +  URLEncoder.encode(query,"utf-8") + "&client=firefox&hl=en&ds=yt";
            StringRequest req = new StringRequest(uri,new Response.Listener<String>() {

            	@Override
            	public void onResponse(String response) {

            		try {
            			JSONArray obj1 = new JSONArray(response);

            			// Expects a two-element array, the echoed query followed by an array of
            			// suggestion strings. Any other shape is ignored.
            			if (obj1.length() == 2)
            			{
            				JSONArray obj2 = (JSONArray)obj1.get(1);
            	        
            				// Row ids start at 1. For example, three suggestions give rows 1, 2
            				// and 3, each with "SG" in the second text column.
            				for (int i = 0; i < obj2.length(); i++)
            					cursor.addRow(new String[]{"" + (i + 1), obj2.get(i).toString(), "SG" });
            	            
            				if (mSearchSuggestionAdapter == null) {
            					mSearchSuggestionAdapter = new SearchSuggestionAdapter(m_CNT_Context, cursor);
            				} 
            				else 
            				{
            					mSearchSuggestionAdapter.refill(cursor);
            				}
            	
            				// Re-attaching the adapter also undoes the null set in onItemClick.
            				searchView.setSuggestionsAdapter(mSearchSuggestionAdapter);
            			}
            		} 
            		catch (Exception e) 
            		{ 
            			e.printStackTrace(); 
            		}
            	}
            }, new Response.ErrorListener() {

            	// Network failures are ignored, so the last suggestions stay.
            	@Override
            	public void onErrorResponse(VolleyError error) {
            	}
            });
        
            Common.mRequestQueue.add(req);
		}
		catch (Exception e) 
		{
        	// Catches failures while encoding or building the request. The error is printed and no
        	// request is sent.
        	e.printStackTrace(); 
        }
        
   }

    
    /**
     * Shows the given strings with inverted colors: the text uses the background color and each
     * row uses the supplied color.
     */
    class DialogBoxAdapter extends ArrayAdapter<String> {

		int m_color;
		
		/**
		 * The resource ids are passed to the superclass, but getView inflates topic_row itself
		 * through ViewHolder.
		 */
		public DialogBoxAdapter(Context context, int resource, int textViewResourceId, String[] a_items, int a_color) {
			super(context, resource, textViewResourceId);

			m_color = a_color;
			
			for (String a_item : a_items) {
				add(a_item);
			}
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the holder tagged on a recycled row, or inflates a new row when convertView
			// is null.
			ViewHolder vh = ViewHolder.get(convertView, parent);
			String chartItem = getItem(position);
			
			vh.title.setTypeface(Common.FC_PRIMARY_FONT);
			vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
			vh.title.setText(chartItem);
			vh.root.setBackgroundColor(m_color);

			return vh.root;
		}
	}

	/**
	 * Caches the row root and its title view so that recycled rows skip repeated lookups.
	 */
	private static class ViewHolder 
	{
		public final View root;
		public final TextView title;
		
		private ViewHolder(ViewGroup parent) {
			this.root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
			// The tag links the row to its holder, which get() reads back on reuse.
			this.root.setTag(this);
			this.title = (TextView) this.root.findViewById(R.id.childname);
		}

		/**
		 * A non-null convertView must have come from this holder's inflation, since its tag is
		 * cast to ViewHolder.
		 */
		public static ViewHolder get(View convertView, ViewGroup parent) {
			return (convertView == null) ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
		}
	}
		
}
