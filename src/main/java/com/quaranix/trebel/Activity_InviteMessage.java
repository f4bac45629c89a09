/*
 * Hosts a two-tab screen for composing an invite by text or by email, inside a custom toolbar with
 * DONE and SEND buttons. Both tabs share the same content view. The tab change listener swaps in
 * the matching fragment through pushFragments while showing a loading dialog held in the
 * application object. The current tab tag is saved and restored so onResume can reselect it.
 * Several views, the tab host and two pieces of invite state are public static fields, so other
 * classes can reach them; the static state is set in onResume and reset in onDestroy.
 */
package com.quaranix.trebel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;

public class Activity_InviteMessage extends AppCompatActivity {
	
	private Common mApp;	
	private Context  m_CNT_Context; 
	/**
	 * These public static view references are reassigned on every onCreate, so they point at the
	 * most recently created instance.
	 */
	public static TextView abTitle;
	public static Button btnSend;
	public static Button  btnDone;	
	TabHost    mTabHostLayout;
	public static TabHost mTabHost;
 	public static final String  TAB_TEXT            = "TAB_TEXT";
	public static final String  TAB_EMAIL           = "TAB_EMAIL";
	public static final String  M_CURRENT_TAB       = "M_CURRENT_TAB";	 
	private String     mCurrentTab;
 	/**
 	 * Set true on each resume and reset together with the checked map on destroy, so both reflect
 	 * only a live instance of this screen.
 	 */
 	public static boolean  m_b_cretePlaylist = false;
	public static HashMap<Long, Long> m_L_Checked_Songs = new HashMap<Long, Long>();

 
	  @Override
	  public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);

	    setContentView(R.layout.activity_tab_inavite_message);
	    m_CNT_Context = this;

	    mApp = (Common) m_CNT_Context.getApplicationContext();	     
	    Toolbar abs = (Toolbar) findViewById(R.id.abs_layout_invite);	     
	    abTitle = (TextView) abs.findViewById(R.id.mytext);
	    btnDone = (Button) abs.findViewById(R.id.buttonDone);
	    btnSend   = (Button) abs.findViewById(R.id.buttonSend);	    

	    btnSend.setText("SEND");
	    btnSend.setTextColor(Common.FC_SECONDARY_COLOR);
	    btnSend.setTypeface(Common.FC_MENU_MIDDLE_FONT);

	    abTitle.setText(getResources().getString(R.string.title_invite_friends));
	    abTitle.setTextSize(14);
	    abTitle.setTextColor(Common.FC_BACKGROUND_COLOR);
	    abTitle.setTypeface(Common.FC_SECONDARY_FONT);
	    
	    btnDone.setText("DONE");
	    btnDone.setTextColor(Common.FC_SECONDARY_COLOR);
	    btnDone.setTypeface(Common.FC_HUD_FONT);
	    // DONE only finishes the activity, returning to the screen that started it.
	    btnDone.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}	    	
	    });
	    
	    TypedValue tv = new TypedValue();
	    // Falls back to 50 pixels when the theme defines no action bar size; otherwise the theme
	    // dimension is converted to pixels for the current display.
	    int actionBarHeight = 50;
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    	actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	    // The cast assumes the toolbar's parent is a LinearLayout; the height is fixed before the
	    // toolbar becomes the support action bar.
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) abs.getLayoutParams();
	    params.height = actionBarHeight;
	    abs.setLayoutParams(params);	    
	    setSupportActionBar(abs);

	    android.support.v7.app.ActionBar ab = getSupportActionBar();
	    if (ab != null) {
	    		ab.setBackgroundDrawable(new ColorDrawable(Common.FC_PRIMARY_COLOR));
	    		ab.setDisplayShowHomeEnabled(false);
	    		ab.setDisplayShowTitleEnabled(true);
	    		ab.setDisplayHomeAsUpEnabled(false);
	    		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    }	     
 
	    // Set up the TabHost 
	    mTabHostLayout = (TabHost)findViewById(android.R.id.tabhost);
	    mTabHost = mTabHostLayout;
	    mTabHost.setup(); // you must call this before adding your tabs!

	    // The order matters. On a fresh start the listener is attached before the tabs, so adding
	    // the first tab selects it, fires the listener and loads the text fragment. On recreation
	    // the tabs are added first, so that selection pushes no new fragment over the ones the
	    // FragmentManager restores, and onResume reselects the saved tab.
	    if (icicle != null) {
	    	// Restore current tab...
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
	  	super.onActivityResult(requestCode, resultCode, data);
	    // Closes any loading dialog once a launched activity returns.
	    mApp.dismissProgressDialog();
	  }
	  
	  TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
	        public void onTabChanged(String tabId) {
	            //Ensures tab is correct when we rotate and FragmentManager restores all fragments
	            mCurrentTab = tabId;
	            // Each branch first dismisses any earlier loading dialog and shows a new one
	            // unless the activity is finishing. It then replaces the content with the tab's
	            // fragment class, looked up by name; other tags are ignored.
	            if(tabId.equals(TAB_TEXT)) {
  	                mApp.dismissProgressDialog();
		            if (!isFinishing()) {
		                mApp.g_ProgressDialog = ProgressDialog.show(m_CNT_Context, "", m_CNT_Context.getResources().getString(R.string.loading)); 
		            }
	            	pushFragments(Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Tab_Invite_Message_Text"), true, false, null);
	            }
	            else if(tabId.equals(TAB_EMAIL)) {
	                mApp.dismissProgressDialog();
		            if (!isFinishing()) {
		                mApp.g_ProgressDialog = ProgressDialog.show(m_CNT_Context, "", m_CNT_Context.getResources().getString(R.string.loading)); 
		            }
	                pushFragments(Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Tab_Invite_Message_Email"), true, false, null);
	            }	            
	        }
	  };
	  
	  /**
	   * Builds the label view for a tab indicator; its colour depends on whether the default theme
	   * is active, and the later setTextSize call leaves the final size at 16.
	   */
	  private View createTabView(String name) {
		  TextView txtTabInfo = new TextView(this);
		  txtTabInfo.setId(R.id.tabs);
		  txtTabInfo.setText(name);
		  txtTabInfo.setTextSize(11);
		  if (Common.isDefaultTheme)
			  txtTabInfo.setTextColor(Common.FC_DETAIL_COLOR);
		  else
			  txtTabInfo.setTextColor(Common.FC_BACKGROUND_COLOR);
		  txtTabInfo.setGravity(Gravity.CENTER);
		  txtTabInfo.setTypeface(Common.FC_SECONDARY_FONT);
		  txtTabInfo.setTextSize(16.0f);
		  txtTabInfo.setHeight(30);
		  return txtTabInfo; 
	  }
	  
	  public void initializeTabs(){
	       // Create   tabs for the TabHost one by one, and set the content
		  TabHost.TabSpec spec = mTabHost.newTabSpec(TAB_TEXT);
		  // Both tabs return the same realtabcontent view, so the tab host only switches
		  // indicators, and the visible content comes from the fragments that pushFragments places
		  // there.
		  spec.setContent(new TabHost.TabContentFactory() {
			  public View createTabContent(String tag) {
				  return mTabHostLayout.findViewById(R.id.realtabcontent);
			  }
		  });
		  spec.setIndicator(createTabView(getResources().getString(R.string.text)));
		  mTabHost.addTab(spec);
		  
		  spec = mTabHost.newTabSpec(TAB_EMAIL);
		  spec.setContent(new TabHost.TabContentFactory() {
			  public View createTabContent(String tag) {
				  return mTabHostLayout.findViewById(R.id.realtabcontent);
			  }
		  });
		  spec.setIndicator(createTabView(getResources().getString(R.string.email)) );
		  mTabHost.addTab(spec);

	    }  
	  
	 
	  /*
	   *Replaces the tab content with a new fragment. The last
	   *parameter is the tag given to the fragment.
	   */
	  public void pushFragments(Fragment fragment, boolean shouldAnimate, boolean shouldAdd, String tag){
	        // When shouldAdd is false the whole back stack is popped, so a tab switch leaves no
	        // back entries; when true, Back can undo the replacement. The callers shown pass
	        // animate true, add false and a null tag.
	        FragmentManager manager = getSupportFragmentManager();
	        
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        if(shouldAnimate){
	        	ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
	        }
	        ft.replace(R.id.realtabcontent, fragment, tag);	 
	        if(shouldAdd){
	        		ft.addToBackStack(null);
	        } else {
	        		// clear all backStack off screen
	        		manager.popBackStack(null, manager.POP_BACK_STACK_INCLUSIVE ); 
	        }
	        ft.commit();
	    }

	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	    // Saves the tab tag kept by the listener so onCreate can restore it.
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
		public void onDestroy() {
			// Static state outlives the activity object, so it is reset here before another
			// instance starts.
			m_b_cretePlaylist = false;
        	m_L_Checked_Songs.clear();
			super.onDestroy();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			m_b_cretePlaylist = true;
	        // Reselects the saved tab; if it is already the current tab nothing changes, and
	        // otherwise the listener fires and loads that tab's fragment.
	        mTabHost.setCurrentTabByTag(mCurrentTab);
	        
		}
}
