/*
 * Lets the user pick songs for a named playlist, switching between four tabs: songs, albums,
 * artists and genres. onCreate styles the toolbar and search view and preloads the ids already in
 * the playlist into the static checked-song map. It then builds a TabHost whose tab changes
 * replace a fragment in one shared content frame. Search text is routed, by the current tab tag,
 * to static handlers on the matching fragment class. Static fields expose the views and selection
 * state; onResume sets the create flag, and onDestroy clears the flag and the selection and
 * releases the static views.
 */
package com.quaranix.trebel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;

public class Activity_Tab_Playlists_Create_New extends AppCompatActivity
implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {	
	
	/**
	 * Static views, reachable without a reference to this activity; onDestroy sets them to null
	 * only while this instance still owns mTabHost.
	 */
	public static TextView abTitle;
	public static 	SearchView		searchView;
	public static 	Button								btnDone;
	/**
	 * True from onResume until onDestroy of this screen, false otherwise.
	 */
	public static 	boolean						m_b_cretePlaylist = false;
	/**
	 * Set of checked song ids: every key put here maps to 1L, so only the keys carry meaning.
	 * Being static, it outlives the instance and is emptied in onDestroy.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Long, Long> m_L_Checked_Songs = new HashMap<Long, Long>();		
	/**
	 * Name read from the "playlistName" intent extra; null when the extra is absent.
	 */
	public static 	String 					playlistName;
	
    /**
     * Instance copy of the tab host; onDestroy compares it with the static mTabHost to see whether
     * a newer instance has replaced the static reference.
     */
    TabHost 							mTabHostLayout;
    public static TabHost 	mTabHost;
    /**
     * Tag of the selected tab, set by the tab listener, saved in onSaveInstanceState and restored
     * in onCreate. onResume applies it, and the search callbacks read it, so it must be non-null
     * by then.
     */
    private String 						mCurrentTab;
    private Common 						mApp;
    private Context     				m_CNT_Context;
    
    /**
     * Tab tags, used both as TabSpec ids and in the dispatch chains below; M_CURRENT_TAB is the
     * saved-state bundle key.
     */
    public static final String TAB_SONGS = "TAB_SONGS";
    public static final String TAB_ALBUMS = "TAB_ALBUMS";
    public static final String TAB_ARTISTS = "TAB_ARTISTS";
    public static final String TAB_GENRES = "TAB_GENRES";
    public static final String M_CURRENT_TAB = "M_CURRENT_TAB";
   
   
	@Override 
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_tab_playslists_create_new);

		m_CNT_Context = this;
		// The cast requires the application object to be a Common; otherwise it throws
		// ClassCastException.
		mApp = (Common) m_CNT_Context.getApplicationContext();
		
		//_______ customise ActionBar title ______________________
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.abs_layout);
		abTitle = (TextView) toolbar.findViewById(R.id.mytext);
		btnDone = (Button) toolbar.findViewById(R.id.buttonDone);
		
		abTitle.setText("SELECT SONGS");
		abTitle.setTextSize(20);
		abTitle.setTextColor(Common.FC_BACKGROUND_COLOR);
		abTitle.setTypeface(Common.FC_SECONDARY_FONT);
		
		btnDone.setText("DONE");
		btnDone.setTextColor(Common.FC_SECONDARY_COLOR);
		btnDone.setTypeface(Common.FC_HUD_FONT);
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Done publishes the playlists first and then refreshes the playlist screen, but
				// only when its static adapter and list view both exist.
				mApp.publishPlaylists();
				
				if (Activity_Tab_Playlists_Playlist.m_PlaylistListAdapter != null && Activity_Tab_Playlists_Playlist.m_LV_Playlists != null) {
					Activity_Tab_Playlists_Playlist.initPlaylists();
		        }
				
				// Finishing leads to onDestroy, which empties the checked-song map, so the
				// selection must be published before this call.
				finish();
				
			}
		});

        // detect actionBar height
        int actionBarHeight = 50;
        // actionBarHeight keeps its 50 px fallback unless the theme resolves actionBarSize. For
        // example, 56dp on a density-2.0 screen becomes 112 px.
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
        	actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
		      
        // The cast assumes the toolbar's parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        params.height = actionBarHeight;
        toolbar.setLayoutParams(params);
		      
		//_______ customise SearchView _____________________________
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Common.FC_PRIMARY_COLOR));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// setDisplayOptions replaces every flag, so after this call only DISPLAY_SHOW_CUSTOM is
		// set and the three calls above no longer apply.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		searchView.setFocusable(false);
		// Expanded from the start, so the text field shows without tapping the search icon.
		searchView.setIconified(false);
		searchView.setFocusableInTouchMode(true);
		searchView.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		
        searchView.setQueryHint(getResources().getString(R.string.enter_artist_song_album));
        
        // changing close Icon
		
		int searchIconCloseId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		// SearchView's inner views have no public id constants, so each one is found by its
		// platform resource name.
		ImageView searchCloseIcon = (ImageView) searchView.findViewById(searchIconCloseId);
		
		Drawable closeIconDrawable = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_close);
		// The cast requires t_close to be a bitmap drawable; the bitmap is then scaled to a fixed
		// 24 by 24 pixels.
		Bitmap bitmap = ((BitmapDrawable) closeIconDrawable).getBitmap();
		Drawable scaledCloseIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 24, 24, true));
		
		searchCloseIcon.setImageDrawable(scaledCloseIcon);
		searchCloseIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
		
		// changing search Icon
		
		int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
		
		Drawable searchIconDrawable = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);

		searchIcon.setImageDrawable(searchIconDrawable);
		searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
		
		// changing Mag Icon
		
		int searchIconMagId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
		ImageView searchMagIcon = (ImageView) searchView.findViewById(searchIconMagId);
		
		Drawable magIconDrawable = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);

		searchMagIcon.setImageDrawable(magIconDrawable);
		searchMagIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
		
		// changing font
		
        AutoCompleteTextView	search_text = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        // The text size is given in sp, so it scales with the user's font setting.
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        search_text.setGravity(Gravity.CENTER);
        
        searchView.setOnSearchClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        playlistName = this.getIntent().getStringExtra("playlistName");

		// Each id already in the playlist is marked as checked. For example, members {5, 9} give
		// the entries 5→1 and 9→1. A null result leaves the map as it is.
		long[] list = mApp.getDBAccessHelper().dbPlaylistsMembers.getAllSongsIdByPlaylistName(playlistName);
		if (list != null) {
			for (int a =0;a<list.length;a++){
				m_L_Checked_Songs.put(list[a], 1L);
			}
		}
		
		//___________ customise TabHost _____________________

        mTabHostLayout = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost = mTabHostLayout;
        // setup() must run before tabs are added, because this TabHost is not hosted by a
        // TabActivity.
        mTabHost.setup();
        // Order matters: adding the first tab makes TabHost select index 0 and call any listener
        // already set. On restore, the listener is attached afterwards, so the saved mCurrentTab
        // is not overwritten; onResume then switches to it. On a fresh start, the listener is
        // attached first, so adding the first tab loads the songs fragment and sets mCurrentTab.
        if (icicle != null) {
	    	 mCurrentTab = icicle.getString(M_CURRENT_TAB);
	    	 initializeTabs();
			 mTabHost.setOnTabChangedListener(listener);
        } else {
			mTabHost.setOnTabChangedListener(listener);
			initializeTabs();
        }
	}	

	 @Override  
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {	 
		 // Only delegates to the superclass.
		 super.onActivityResult(requestCode, resultCode, data);			 		 
	 }
	 
	/**
	 * Builds a tab label whose R.id.tabs id lets updatePlaylistTabView find it again. The second
	 * setTextSize wins, so labels are 16 sp, and the height is 30 px.
	 */
	private View createTabView(String a_name) {

		TextView	txtTabInfo = new TextView(this);
		
		txtTabInfo.setId(R.id.tabs);
		txtTabInfo.setText(a_name);
		txtTabInfo.setTextSize(11);
		txtTabInfo.setGravity(Gravity.CENTER);
		txtTabInfo.setTypeface(Common.FC_SECONDARY_FONT);
		txtTabInfo.setTextSize(16);
		txtTabInfo.setHeight(30);

		return txtTabInfo;
	}

    /**
     * Each tab change creates a new fragment by class name and swaps it into realtabcontent.
     * Because shouldAdd is false, the back stack is emptied, so Back does not step through earlier
     * tabs.
     */
    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
		  @Override
		  public void onTabChanged(String tabId) {
		      mCurrentTab = tabId;
		      if (tabId.equals(TAB_SONGS)) {
		    	  pushFragments(Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Tab_Playlists_Create_New_Track"), true, false, null);
		      } else if (tabId.equals(TAB_ALBUMS)) {
		    	  pushFragments(Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Tab_Playlists_Create_New_Album"), true, false, null);
		      } else if (tabId.equals(TAB_ARTISTS)) {
		    	  pushFragments(Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Tab_Playlists_Create_New_Artist"), true, false, null);
		      } else if (tabId.equals(TAB_GENRES)) {
		    	  pushFragments(Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Tab_Playlists_Create_New_Genres"), true, false, null);
		      }
    } };
    
    /** Initialize the tabs */
    public void initializeTabs() {
        // All four tabs return the same realtabcontent view; the visible content comes from the
        // fragment placed there. The order of addTab fixes indexes 0 to 3, which
        // updatePlaylistTabView relies on.
        TabHost.TabSpec spec = mTabHost.newTabSpec(TAB_SONGS);
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return mTabHostLayout.findViewById(R.id.realtabcontent);
            }
        });
        spec.setIndicator(createTabView(getResources().getString(R.string.title_songs)));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec(TAB_ALBUMS);
        spec.setContent(new TabHost.TabContentFactory() {
             @Override
             public View createTabContent(String tag) {
                 return mTabHostLayout.findViewById(R.id.realtabcontent);
             }
         });
        spec.setIndicator(createTabView(getResources().getString(R.string.title_albums)));
        mTabHost.addTab(spec);
        
        spec = mTabHost.newTabSpec(TAB_ARTISTS);
        spec.setContent(new TabHost.TabContentFactory() {
             @Override
             public View createTabContent(String tag) {
                 return mTabHostLayout.findViewById(R.id.realtabcontent);
             }
         });
        spec.setIndicator(createTabView(getResources().getString(R.string.title_artists)));
        mTabHost.addTab(spec);
        
        spec = mTabHost.newTabSpec(TAB_GENRES);
        spec.setContent(new TabHost.TabContentFactory() {
             @Override
             public View createTabContent(String tag) {
                 return mTabHostLayout.findViewById(R.id.realtabcontent);
             }
         });
        spec.setIndicator(createTabView(getResources().getString(R.string.title_genres)));
        mTabHost.addTab(spec);
    }

    /**
     * Replaces whatever fragment is in realtabcontent, with an optional tag that may be null. It
     * then either records the transaction on the back stack or pops the whole stack.
     */
    public void pushFragments(Fragment fragment, boolean shouldAnimate,
            boolean shouldAdd, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        
        ft.replace(R.id.realtabcontent, fragment,  tag);
        if (shouldAdd) {
            ft.addToBackStack(null);
        } else {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The pop is
            // asynchronous, like the commit that follows.
            manager.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commit();
    }

    /**
     * Restyles the four tab indicators and marks the selected one by typeface. It requires the
     * static mTabHost to be non-null and to hold the four tabs from initializeTabs.
     */
    public static void updatePlaylistTabView(Context a_CNT_Context, int currentTabView) {
		
		mTabHost.getTabWidget().setDividerDrawable(null);
		TextView tabLabel0 = (TextView) mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabs);
		TextView tabLabel1 = (TextView) mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabs);
		TextView tabLabel2 = (TextView) mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tabs);
		TextView tabLabel3 = (TextView) mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tabs);
		
	    mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(ContextCompat.getColor(a_CNT_Context, R.color.transparent));
	    mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(ContextCompat.getColor(a_CNT_Context, R.color.transparent));
	    mTabHost.getTabWidget().getChildAt(2).setBackgroundColor(ContextCompat.getColor(a_CNT_Context, R.color.transparent));
	    mTabHost.getTabWidget().getChildAt(3).setBackgroundColor(ContextCompat.getColor(a_CNT_Context, R.color.transparent));
	    
	    // These backgrounds replace the transparent colours set just above: left shape for the
	    // first tab, middle for tabs two and three, right for the last.
	    mTabHost.getTabWidget().getChildAt(0).setBackground( ContextCompat.getDrawable(a_CNT_Context, R.drawable.tab_left_button));
	    mTabHost.getTabWidget().getChildAt(1).setBackground( ContextCompat.getDrawable(a_CNT_Context, R.drawable.tab_middle_button));
	    mTabHost.getTabWidget().getChildAt(2).setBackground( ContextCompat.getDrawable(a_CNT_Context, R.drawable.tab_middle_button));
	    mTabHost.getTabWidget().getChildAt(3).setBackground( ContextCompat.getDrawable(a_CNT_Context, R.drawable.tab_right_button));
	    
		Drawable tabBackground0  = mTabHost.getTabWidget().getChildTabViewAt(0).getBackground();
		Drawable tabBackground1  = mTabHost.getTabWidget().getChildTabViewAt(1).getBackground();
		Drawable tabBackground2  = mTabHost.getTabWidget().getChildTabViewAt(2).getBackground();
		Drawable tabBackground3  = mTabHost.getTabWidget().getChildTabViewAt(3).getBackground();
		
		// The casts require each tab drawable to be a shape, which inflates as a GradientDrawable;
		// anything else throws ClassCastException.
		GradientDrawable tabGradient0 = (GradientDrawable) tabBackground0;
		GradientDrawable tabGradient1 = (GradientDrawable) tabBackground1;
		GradientDrawable tabGradient2 = (GradientDrawable) tabBackground2;
		GradientDrawable tabGradient3 = (GradientDrawable) tabBackground3;
		
		tabGradient0.setStroke(2, Common.FC_DETAIL_COLOR); //2 px border 
		tabGradient1.setStroke(2, Common.FC_DETAIL_COLOR); //2 px border
		tabGradient2.setStroke(2, Common.FC_DETAIL_COLOR); //2 px border
		tabGradient3.setStroke(2, Common.FC_DETAIL_COLOR); //2 px border

		tabGradient0.setColor(Common.FC_DETAIL_COLOR);
		
		tabLabel0.setTextColor(Common.FC_PRIMARY_COLOR);
		tabLabel1.setTextColor(Common.FC_PRIMARY_COLOR);
		tabLabel2.setTextColor(Common.FC_PRIMARY_COLOR);
		tabLabel3.setTextColor(Common.FC_PRIMARY_COLOR);
		
		// All four tabs get the same fill and stroke, so only the typeface in the switch below
		// tells the selected tab apart.
		tabGradient0.setColor(Common.FC_DETAIL_COLOR);
		tabGradient1.setColor(Common.FC_DETAIL_COLOR);
		tabGradient2.setColor(Common.FC_DETAIL_COLOR);
		tabGradient3.setColor(Common.FC_DETAIL_COLOR);

		// The selected index gets the primary font and the others the secondary font. For example,
		// 2 highlights the artists label.
		switch (currentTabView) {
			case 0: 
		
				tabLabel0.setTypeface(Common.FC_PRIMARY_FONT);
				tabLabel1.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel2.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel3.setTypeface(Common.FC_SECONDARY_FONT);
			break;
	
			case 1:
				
				tabLabel0.setTypeface(Common.FC_SECONDARY_FONT); 
				tabLabel1.setTypeface(Common.FC_PRIMARY_FONT);
				tabLabel2.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel3.setTypeface(Common.FC_SECONDARY_FONT);

			break;

			case 2: 

				tabLabel0.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel1.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel2.setTypeface(Common.FC_PRIMARY_FONT);
				tabLabel3.setTypeface(Common.FC_SECONDARY_FONT);
			break;
	
			case 3: 

				tabLabel0.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel1.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel2.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel3.setTypeface(Common.FC_PRIMARY_FONT);
			break;
			
			// Any index outside 0 to 3 is styled like index 0.
			default:
				
				tabLabel0.setTypeface(Common.FC_PRIMARY_FONT);
				tabLabel1.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel2.setTypeface(Common.FC_SECONDARY_FONT);
				tabLabel3.setTypeface(Common.FC_SECONDARY_FONT);
			}
       }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
      // Saved before super so the tag travels in the same bundle that onCreate receives back.
      outState.putString(M_CURRENT_TAB, mCurrentTab);
      super.onSaveInstanceState(outState);
    }	
	
	@Override
	public void onStop() {
		super.onStop();
	}	

	@Override
	public void onStart() {
		super.onStart();
	}
		
	@Override
	public void onDestroy() 
	{

		// Shared static state is reset even when another instance still exists, because both the
		// flag and the map are static.
		m_b_cretePlaylist = false;
		m_L_Checked_Songs.clear();
	
		super.onDestroy();
		
		// The static views are released only if they still belong to this instance.
		if (mTabHost == mTabHostLayout) {
			// Views are released here so the static fields do not keep a destroyed activity's
			// views alive.
			abTitle = null;
			searchView = null;
			btnDone = null;
			mTabHost = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		m_b_cretePlaylist = true;
		
		// After a restore, this is the call that actually switches to the saved tab; an unchanged
		// index does not fire the listener again.
		mTabHost.setCurrentTabByTag(mCurrentTab);

        // Clears focus so resuming does not put the cursor in the search field.
        searchView.clearFocus();
        
        mApp.GoogleAnalytics_setScreenName("My Music - Select Songs");
	}

	@Override
	public boolean onClose() {
        // Returning false lets SearchView run its default close handling after focus is cleared.
        searchView.clearFocus();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
        // The query goes to the static handler of the current tab's fragment class. An unknown tag
        // matches no branch and is ignored.
        searchView.clearFocus();
        
        if(mCurrentTab.equals(TAB_SONGS)) {
    		Activity_Tab_Playlists_Create_New_Track.onQueryTextSubmit();
        } else if(mCurrentTab.equals(TAB_ALBUMS)) {
        	Activity_Tab_Playlists_Create_New_Album.onQueryTextSubmit();
    	} else if(mCurrentTab.equals(TAB_ARTISTS)) {
    		Activity_Tab_Playlists_Create_New_Artist.onQueryTextSubmit();
    	} else if(mCurrentTab.equals(TAB_GENRES)) {
    		Activity_Tab_Playlists_Create_New_Genres.onQueryTextSubmit();
    	} 
		
		// Returning false leaves the default submit handling to SearchView.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
        
        // Every text change is forwarded to the current tab's fragment class; mCurrentTab must
        // already be set, or equals throws NullPointerException.
        if(mCurrentTab.equals(TAB_SONGS)) {
    		Activity_Tab_Playlists_Create_New_Track.onQueryTextChange(newText);
        } else if(mCurrentTab.equals(TAB_ALBUMS))
        {
			Activity_Tab_Playlists_Create_New_Album.onQueryTextChange(newText);
		}
        else if(mCurrentTab.equals(TAB_ARTISTS))
        {
			Activity_Tab_Playlists_Create_New_Artist.onQueryTextChange(newText);
		} else if(mCurrentTab.equals(TAB_GENRES)) {
			Activity_Tab_Playlists_Create_New_Genres.onQueryTextChange(newText);
		} 
		return false;
	}
}
