package com.quaranix.trebel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaranix.trebel.utils.CustomViewPager;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.listadapters.ViewPagerAdapterProfile;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.List;

public class Activity_Preview_Profile extends Fragment { // previews the profiles of friends
	// Variables
	private static CustomViewPager mViewPager;
	/**
	 * Static, so every instance shares it. The most recently created view owns the strip and the
	 * pager.
	 */
	public static PagerTitleStrip pagerTabStrip;
	private Common mApp;
	DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
	private Context m_CNT_Context;

	// title strip children
	View nextChildActivity;
	View nextChildFollowers;
	View nextChildFollowing;
	View nextChildSongs;

	private ViewPager m_ViewPager_VP = null; //holds the view
	private ViewPagerAdapterProfile m_ViewPagerAdapter_VPA = null; //holds the adapter data for above
	private long m_enter_time = 0; // time at initial launch
	private int m_view_count = 0; // which follower tabs are shown: 0 none, 1 followers, 2 following, 12 both

	// Here we store list of friends of current user
	public List<friendInfo> m_L_ListFriends = new ArrayList<friendInfo>();

    boolean isPageChanged = false;

    // before changing the current position stored
    int m_int_CurrentPosition = 0;

    // dimensions
    int small = 16;
    int large = 18;

    // when closing the fragment
    public boolean closePreviewFragment()
    {
        // remove old fragment
        ( (FragmentActivity) m_CNT_Context).getSupportFragmentManager().popBackStack();

        // need to pop out the activity after executing
        Common.iCurrentActivity.pop();

        // if connected to internet then switch title
        if(Common.internetON())
            Activity_Main.setTitle();

       // Always true. The back stack and iCurrentActivity are popped together so they stay in
       // step.
       return true;
    }

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
	}

	// ===========================================================
	// CREATE AND CLOSE
	// ===========================================================
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater,	ViewGroup a_VG_Container, Bundle savedInstanceState) {
		FrameLayout m_RL_View_RL = (FrameLayout) a_LI_Inflater.inflate(R.layout.activity_preview_profile, a_VG_Container, false);
        setHasOptionsMenu(true);

        // Setup the Mixed Profile Tabs
        pagerTabStrip = (PagerTitleStrip)m_RL_View_RL.findViewById(R.id.pager_title_strip);
        if(Common.isDefaultTheme)  pagerTabStrip.setBackgroundColor(Common.FC_DETAIL_COLOR);
        else  pagerTabStrip.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        // custom view pager with disabled swipe options
        mViewPager = (CustomViewPager) m_RL_View_RL.findViewById(R.id.pager);

        // Context and Application class
		m_CNT_Context = getActivity();
		mApp = (Common) m_CNT_Context.getApplicationContext();

		//is there internet connection
		if(Common.internetON())
		{
			// set the time entering
			m_enter_time = System.currentTimeMillis();

			// Get the current context of the action bar
			ActionBar ab = ((AppCompatActivity)Activity_Main.m_CNT_Context).getSupportActionBar();

			// Enabling Up Button
			if (ab != null) ab.setHomeButtonEnabled(true);

			// Get the arguments
			Bundle bundle = this.getArguments();

			if (bundle != null)
			{
				// Get the current position
				m_int_CurrentPosition  = bundle.getInt("position", 0);

				// Selected users for playing
				m_L_ListFriends = MediaItem.getUsers( bundle.getString("m_L_ListFriends"), true, m_L_ListFriends);
			}

			// Initialize the PagerAdapter
			m_ViewPagerAdapter_VPA = new ViewPagerAdapterProfile(m_CNT_Context, m_L_ListFriends);

			// Get the view pager
			m_ViewPager_VP = (ViewPager) m_RL_View_RL.findViewById(R.id.view_pager);

			// Remove all previous entries
			while(m_ViewPagerAdapter_VPA.getCount() > 0)
				m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);

			// Update the view pager Adapter
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();

			// The adapter was emptied just above, so each friend gets exactly one page view even
			// when the view is created again.
			for(int ii=0; ii < m_L_ListFriends.size(); ii++)
				m_ViewPagerAdapter_VPA.addView(View.inflate(m_CNT_Context, R.layout.activity_preview_profile_pager, null), ii);

			// Set default Adapter and update
			m_ViewPager_VP.setAdapter(m_ViewPagerAdapter_VPA);
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();

			// jump to the position without smooth scrolling
			m_ViewPager_VP.setCurrentItem(m_int_CurrentPosition, false);

			// reloads the profile tabs when another friend has been selected
			ViewPager.OnPageChangeListener pageclick = new ViewPager.OnPageChangeListener() {

				// when scrolling over
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel){
					// keep the parent from intercepting the touch events
					m_ViewPager_VP.getParent().requestDisallowInterceptTouchEvent(true);
				}

				// when page has been selected
				public void onPageSelected(int position) {
                    // show progress while the new profile is loaded
                    mApp.customizeProgressDialog( (Activity)Activity_Main.m_CNT_Context);

                    // the update will be done via scrollstate changed listener
                    isPageChanged = true;
                    // The reload is deferred. Selection only sets the flag and the position. The
                    // profile loads once the pager settles.
                    m_int_CurrentPosition = position;

                }

				public void onPageScrollStateChanged(int state) {
					// 0 is the idle state and 1 is dragging. Loading on idle means one reload per
					// finished swipe, not one per page passed.
					switch (state) {
						case 0:
                            // notice that the onpage selected changes
                            if(isPageChanged) {
                                if (Common.internetON())
                                    new updateUIInitAsync().execute(m_int_CurrentPosition);
                                else{
                                    // If the connection drops between swipes, the preview is
                                    // closed, with the progress that the page selection showed.
                                    mApp.dismissProgressDialog();
                                    closePreviewFragment();
                                    mApp.NoInternetWarning();
                                }

                                // set false
                                isPageChanged = false;
                            }
                            break;
						case 1:// Child view holding and changing
							break;
					}
				}
			};

			// Add the click listener
			m_ViewPager_VP.addOnPageChangeListener(pageclick);

            FrameLayout m_RelativeLayout_Background = (FrameLayout) m_RL_View_RL.findViewById(R.id.background);
            // Setting even a null listener makes the background clickable. Taps on it are consumed
            // instead of reaching views beneath.
            m_RelativeLayout_Background.setOnClickListener(null);

            // First load for the starting friend. Later loads come from the scroll state listener.
            new updateUIInitAsync().execute(m_int_CurrentPosition);
		}
		else {
			// Internet warning
			mApp.NoInternetWarning();
            // The view is still inflated and returned after the fragment is popped.
            closePreviewFragment();
		}

		return m_RL_View_RL;
	}

	void updateUI(final int currentposition)
	{
        // calling on the UI Thread
        ((Activity)m_CNT_Context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Bundle bundle = Activity_Preview_Profile.this.getArguments();
                // Writes the position back into the arguments, so a recreated view reopens on the
                // same friend.
                if (bundle != null) bundle.putInt("position", currentposition);

                // title strip
                nextChildActivity = pagerTabStrip.getChildAt(0);
                // getChildAt returns null for an index with no child. The instanceof checks then
                // skip that child. Index 1 gets the larger size.
                nextChildSongs = pagerTabStrip.getChildAt(1);
                nextChildFollowers = pagerTabStrip.getChildAt(2);
                nextChildFollowing = pagerTabStrip.getChildAt(3);
                TextView textViewToConvert;
                if (nextChildActivity instanceof TextView) {
                    textViewToConvert = (TextView) nextChildActivity;
                    textViewToConvert.setTextSize(small);
                    textViewToConvert.setTypeface(Common.FC_SECONDARY_FONT);
                    if(Common.isDefaultTheme) textViewToConvert.setTextColor(Common.FC_PRIMARY_COLOR);
                    else textViewToConvert.setTextColor(Common.FC_BACKGROUND_COLOR);

                }
                if (nextChildSongs instanceof TextView) {
                    textViewToConvert = (TextView) nextChildSongs;
                    textViewToConvert.setTextSize(large);
                    textViewToConvert.setTypeface(Common.FC_PRIMARY_FONT);
                    if(Common.isDefaultTheme) textViewToConvert.setTextColor(Common.FC_PRIMARY_COLOR);
                    else textViewToConvert.setTextColor(Common.FC_BACKGROUND_COLOR);

                }

                if (nextChildFollowers instanceof TextView) {
                    textViewToConvert = (TextView) nextChildFollowers;
                    textViewToConvert.setTextSize(small);
                    textViewToConvert.setTypeface(Common.FC_SECONDARY_FONT);
                    if(Common.isDefaultTheme) textViewToConvert.setTextColor(Common.FC_PRIMARY_COLOR);
                    else textViewToConvert.setTextColor(Common.FC_BACKGROUND_COLOR);
                    textViewToConvert.invalidate();
                }
                if (nextChildFollowing instanceof TextView) {
                    textViewToConvert = (TextView) nextChildFollowing;
                    textViewToConvert.setTextSize(small);
                    textViewToConvert.setTypeface(Common.FC_SECONDARY_FONT);
                    if(Common.isDefaultTheme) textViewToConvert.setTextColor(Common.FC_PRIMARY_COLOR);
                    else textViewToConvert.setTextColor(Common.FC_BACKGROUND_COLOR);
                    textViewToConvert.invalidate();
                }

                // Locate whether followers or following will be shown as tab 3 or tab 4
                m_view_count = 0;
                String followers_ = "0";
                // An empty friend list leaves both counts at "0". That gives m_view_count 0 and
                // two tabs.
                if(m_L_ListFriends.size() > 0)
                    followers_ = m_L_ListFriends.get(currentposition).friend.get("followers");
                String following_ = "0";
                if(m_L_ListFriends.size() > 0)
                    following_ = m_L_ListFriends.get(currentposition).friend.get("followings");

                // Encodes which follower tabs exist: followers only gives 1, followings only gives
                // 2, both give 12. Example: followers "5" and followings "0" give 1; "5" and "3"
                // give 12. The 12 step needs the followers check to run first.
                if(!followers_.trim().equals("0")) m_view_count  = 1;
                if(!following_.trim().equals("0")){
                    if(m_view_count == 1) m_view_count  = 12;
                    else m_view_count = 2;
                }

                //  ViewPager and its adapters use support library
                mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter( getChildFragmentManager(), currentposition);
                mViewPager.setAdapter(mDemoCollectionPagerAdapter);

                // set background
                mViewPager.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

                // set the current item
                mViewPager.setCurrentItem(0);

                // invalidate the title strip
                pagerTabStrip.invalidate();

                // reduce progress dialog
                mApp.dismissProgressDialog();
            }
        });

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Capitalize first letter
		if(Common.iCurrentActivity.peek() == 19)
			mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_preview_profile),
                    m_CNT_Context.getResources().getString(R.string.title_social).substring(0, 1).toUpperCase()+ m_CNT_Context.getResources().getString(R.string.title_social).toLowerCase().substring(1));
			// This runs on every resume, whatever the check above says, because the if covers only
			// the preceding statement. It restarts the timer so that onPause reports only the
			// visible span.
			m_enter_time = (System.currentTimeMillis());
	}

	@Override
	public void onPause() {

		// Whole seconds, truncated. Example: 2500 ms gives 2. Under one second gives 0 and nothing
		// is reported. m_enter_time stays 0 when the view was created offline.
		int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
		if(m_enter_time > 0 && duration > 0)
		{
			//Mixpanel Analytics
			mApp.Mixpanel_Analytics("Preview View", "None Mode", duration);
		}
		super.onPause();
	}

    @Override
    public void onStop() {
        super.onStop();
    }

	// When exiting the fragment remove the views we don't need
	@Override
	public void onDestroy() {
        // portrait orientation
        ( (Activity)m_CNT_Context ).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Remove all previous entries
		if(m_ViewPagerAdapter_VPA != null && m_ViewPagerAdapter_VPA.getCount() > 0)
		{
			// Pages are removed one by one from index 0 until the adapter is empty.
			while(m_ViewPagerAdapter_VPA.getCount() > 0)
				m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);

			// Update the view pager Adapter
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();
		}

        // current select theme
        mApp.getDBAccessHelper().dbColors.getDefaultColor();

		super.onDestroy();
	}

	// ===========================================================
	// Subclasses, overridden methods
	// ===========================================================

    public class DemoCollectionPagerAdapter extends  FragmentStatePagerAdapter{

        // internal position for transiting between the two pagers
        int m_int_CurrentPosition = 0;
        /**
         * The friend index is fixed at construction. Every tab fragment gets a bundle for this
         * same friend, so a friend change needs a new adapter.
         */
        public DemoCollectionPagerAdapter(FragmentManager fm, int curpos) {
            super(fm);
            m_int_CurrentPosition = curpos;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putString("userID", m_L_ListFriends.get(m_int_CurrentPosition).friend.get("id"));
            bundle.putInt("position", m_int_CurrentPosition);
            // Uses the same key and JSON form that onCreateView reads back with
            // MediaItem.getUsers. Change the two together.
            bundle.putString("m_L_ListFriends", MediaItem.getUsersJSON(m_L_ListFriends));
            // default fragment
            fragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Friends_Activity");
            // contingent on the selected tab

            if(i==0)
                fragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Friends_Activity");
            else if(i == 1) fragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Friends_Playlists");
            else if(i == 2) {
                // Tab 2 depends on which counts are non-zero. Tab 3 exists only when m_view_count
                // is 12.
                if (m_view_count == 1 || m_view_count == 12)
                    fragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Friends_Followers");
                if (m_view_count == 2)
                    fragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Friends_Following");
            }else if (i == 3){
                if (m_view_count == 12)
                    fragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Friends_Following");
            }

            // pass the user data to the fragment
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Tab count follows m_view_count: 0 gives 2 tabs, 1 or 2 gives 3, and 12 gives 4. Keep
            // this in step with getItem and getPageTitle, or the pager asks for tabs that have no
            // fragment.
            int ret = 2;
            if(m_view_count == 1 || m_view_count == 2) ret = 3;
            if(m_view_count == 12) ret = 4;
            return ret;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position not covered by the switches below falls back to this title.
            String ret = m_CNT_Context.getResources().getString(R.string.title_activity);

            if(m_view_count == 0){
                switch(position){
                    case 0: ret = m_CNT_Context.getResources().getString(R.string.title_activity); break;
                    case 1: ret = m_CNT_Context.getResources().getString(R.string.title_songs); break;
                }
            }

            // one view at the third position
            else if(m_view_count == 1){

                switch(position){
                    case 0: ret = m_CNT_Context.getResources().getString(R.string.title_activity); break;
                    case 1: ret = m_CNT_Context.getResources().getString(R.string.title_songs); break;
                    case 2: ret = m_CNT_Context.getResources().getString(R.string.title_following_); break;
                }
            }
            // one view at the third position
            else if(m_view_count == 2){
                switch(position){
                    case 0: ret = m_CNT_Context.getResources().getString(R.string.title_activity); break;
                    case 1: ret = m_CNT_Context.getResources().getString(R.string.title_songs); break;
                    case 2: ret = m_CNT_Context.getResources().getString(R.string.title_followers); break;
                }
            }
           // four views on four positions
            else if(m_view_count == 12){
                switch(position){
                    case 0: ret = m_CNT_Context.getResources().getString(R.string.title_activity); break;
                    case 1: ret = m_CNT_Context.getResources().getString(R.string.title_songs); break;
                    case 2: ret = m_CNT_Context.getResources().getString(R.string.title_following_); break;
                    case 3: ret = m_CNT_Context.getResources().getString(R.string.title_followers); break;
                }
            }

            return ret;
        }
    }

	// =========================================================================
	// Private ASYNC classes
	// =========================================================================
	private class updateUIInitAsync extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground( Integer... position) {

            // updateUI posts its work to the UI thread, so the background thread only hands it
            // over.
            updateUI(position[0]);

            return null;
		}

        protected void onPostExecute() {
            mApp.dismissProgressDialog();
        }
	}
}
