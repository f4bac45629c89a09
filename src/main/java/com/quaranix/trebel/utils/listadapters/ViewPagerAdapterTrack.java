package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaranix.trebel.Activity_Preview;
import com.quaranix.trebel.Activity_Tab_Store;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.ProgressWheel;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ViewPagerAdapterTrack extends PagerAdapter {

	/**
	 * Both fields are static, so every adapter instance and the static getView share one page
	 * list. A new instance does not clear pages added by an earlier one, and each constructor
	 * overwrites the shared context.
	 */
	private static ArrayList<View> views = new ArrayList<View>();
	private static Context m_CNT_Context;
	private Common mApp;
	/**
	 * Create ViewPagerAdapter
	 * @param cnt Android context
	 */
	public ViewPagerAdapterTrack(Context cnt) {
		m_CNT_Context = cnt;
		mApp = (Common)m_CNT_Context.getApplicationContext();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position){
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container,int position, Object object){
		container.removeView(views.get(position));
	}
	public int getCount(){
		return views.size();
	}
	public boolean isViewFromObject(View view, Object object){
		return (view == object);
	}

	public int addView(View v){
		return addView(v, views.size());
	}

	/**
	 * Add view to ViewPadapter at the given position and fill it with the track at that position.
	 * @param v View instance
	 * @param position Position of view
	 * @return position
	 */
	public int addView(View v, int position){

		// The page at position is filled from Activity_Preview.m_L_ListSongs at the same index, so
		// that list must hold an entry here and stay in the same order as views.
		views.add(position, v);

		// BUTTON FUNCTIONS
		final ProgressWheel m_PB_ProgressBar = (ProgressWheel)views.get(position).findViewById(R.id.progressBarTwo);
		m_PB_ProgressBar.setVisibility(View.INVISIBLE);
		final ImageView m_IV_Play = (ImageView)views.get(position).findViewById(R.id.imageViewPlay);
		final ImageView m_IV_Pause = (ImageView)views.get(position).findViewById(R.id.imageViewPause);
		// Each page starts in the stopped state, with play shown and pause and the spinner hidden.
		m_IV_Play.setVisibility(View.VISIBLE);
		m_IV_Pause.setVisibility(View.INVISIBLE);

		// LABEL FOR SHOWING THE EXPLICIT
		TextView l_TV_lblExplicit = (TextView)views.get(position).findViewById(R.id.explicity);
		//LABEL FOR SHOWING THE TITLE
		TextView l_TV_lblTitle = (TextView)views.get(position).findViewById(R.id.title);
		//LABEL FOR SHOWING THE ARTIST
		TextView l_TV_lblArtist = (TextView)views.get(position).findViewById(R.id.artist);
		//LABEL FOR SHOWING THE COLLECTION
		TextView l_TV_lblCollection = (TextView)views.get(position).findViewById(R.id.collection);
		//LABEL FOR SHOWING THE LICENSOR
		TextView l_TV_lblLicensor = (TextView)views.get(position).findViewById(R.id.genre);
		//LABEL FOR SHOWING THE RELEASED DATE
		TextView l_TV_lblReleaseDate = (TextView)views.get(position).findViewById(R.id.released);
		
		// Set type of fonts
		l_TV_lblExplicit.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblTitle.setTypeface(Common.FC_PRIMARY_FONT);
        l_TV_lblArtist.setTypeface(Common.FC_MENU_RIGHT_FONT);
		l_TV_lblCollection.setTypeface(Common.FC_MENU_RIGHT_FONT);
        l_TV_lblLicensor.setTypeface(Common.FC_SECONDARY_FONT);
        l_TV_lblReleaseDate.setTypeface(Common.FC_MENU_RIGHT_FONT);
		// BUTTONS PLAY & PAUSE
        m_IV_Play.setOnTouchListener(new View.OnTouchListener() {
            // Play and pause run identical logic. The action depends on the main player's state,
            // not on which button was tapped.
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_UP:
                        //remove the control from my service
                        mApp.stopPlayingAndMyService();
                        // The service is stopped on every tap before this check, so without a
                        // connection the tap only stops it.
                        if (Common.internetON()){
                            //init progressbar to 0
                            m_PB_ProgressBar.setProgress(0);
                            try{
                                // The preview starts when the main player is null or idle.
                                // Otherwise the main player is paused and this page returns to the
                                // stopped state. The stream loaded is the one at the position
                                // getView last marked current, which need not be this page.
                                if (Activity_Tab_Store.m_MediaPlayer_MP == null ||
                                        !Activity_Tab_Store.m_MediaPlayer_MP.isPlaying()){
                                    //start playing new music
                                    Activity_Preview.m_boolean_IsPreviewPlaying = true;
                                    //stop main player if play
                                    if (Activity_Tab_Store.m_MediaPlayer_MP != null &&
                                            Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
                                        Activity_Tab_Store.m_MediaPlayer_MP.pause();
                                    //load music
                                    Activity_Preview.loadStream(Activity_Preview.m_int_CurrentPosition);
                                    //show the pause button
                                    m_IV_Pause.setVisibility(View.VISIBLE);
                                    //show progressbar & set it initial position
                                    m_PB_ProgressBar.setVisibility(View.VISIBLE);
                                    //hide play button
                                    m_IV_Play.setVisibility(View.INVISIBLE);

                                }
                                else {
                                    //stop the preview
                                    Activity_Preview.m_boolean_IsPreviewPlaying = false;
                                    //hide RadialProgressView
                                    m_PB_ProgressBar.stopSpinning();
                                    m_PB_ProgressBar.resetCount();
                                    m_PB_ProgressBar.setVisibility(View.INVISIBLE);
                                    //show play button
                                    m_IV_Play.setVisibility(View.VISIBLE);
                                    //hide pause button
                                    m_IV_Pause.setVisibility(View.INVISIBLE);
                                    //pause current player
                                    Activity_Tab_Store.m_MediaPlayer_MP.pause();
                                }
                            }
                            catch(Exception e){
                                // A failure is only printed, and visibility changes made before it
                                // stay as they are.
                                e.printStackTrace();
                            }
                        }
                        // performClick keeps accessibility services and click listeners informed,
                        // because this handler consumes the touch.
                        arg0.performClick();
                        break;

                }
                // Returning true for ACTION_DOWN as well is what makes ACTION_UP arrive here.
                return true;
            }
        });
		m_IV_Pause.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_UP:
                        //remove the control from my service
                        mApp.stopPlayingAndMyService();
                        if (Common.internetON()){
                            //init progressbar to 0
                            m_PB_ProgressBar.setProgress(0);
                            try{
                                if (Activity_Tab_Store.m_MediaPlayer_MP == null ||
                                        !Activity_Tab_Store.m_MediaPlayer_MP.isPlaying()){
                                    //start playing new music
                                    Activity_Preview.m_boolean_IsPreviewPlaying = true;
                                    //stop main player if play
                                    if (Activity_Tab_Store.m_MediaPlayer_MP != null &&
                                            Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
                                        Activity_Tab_Store.m_MediaPlayer_MP.pause();
                                    //load music
                                    Activity_Preview.loadStream(Activity_Preview.m_int_CurrentPosition);
                                    //show the pause button
                                    m_IV_Pause.setVisibility(View.VISIBLE);
                                    //show progressbar & set it initial position
                                    m_PB_ProgressBar.setVisibility(View.VISIBLE);
                                    //hide play button
                                    m_IV_Play.setVisibility(View.INVISIBLE);

                                }
                                else {
                                    //stop the preview
                                    Activity_Preview.m_boolean_IsPreviewPlaying = false;
                                    //hide RadialProgressView
                                    m_PB_ProgressBar.stopSpinning();
                                    m_PB_ProgressBar.resetCount();
                                    m_PB_ProgressBar.setVisibility(View.INVISIBLE);
                                    //show play button
                                    m_IV_Play.setVisibility(View.VISIBLE);
                                    //hide pause button
                                    m_IV_Pause.setVisibility(View.INVISIBLE);
                                    //pause current player
                                    Activity_Tab_Store.m_MediaPlayer_MP.pause();
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        arg0.performClick();
                        break;

                }
                return true;
            }
        });

		/*TextView
		-----------------------------------------------------------
		*/

		//EXPLICIT

		String explicit = Activity_Preview.m_L_ListSongs.get(position).get("trackExplicitness");
		l_TV_lblTitle.setText(Activity_Preview.m_L_ListSongs.get(position).get("trackName"));
		//SHOW THE ARTIST
		l_TV_lblArtist.setText(Activity_Preview.m_L_ListSongs.get(position).get("artistName"));
		//SHOW THE COLLECTION
		l_TV_lblCollection.setText(Activity_Preview.m_L_ListSongs.get(position).get("collectionName"));
        //we format our date and time
        String strCurrentDate = Activity_Preview.m_L_ListSongs.get(position).get("releaseDate");
        // hh is the 12-hour field. The source is read as year-month-day plus time and shown as
        // abbreviated month, day and year in the default locale. An empty, null or unparsable
        // value leaves the label blank.
        SimpleDateFormat old_format  = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        SimpleDateFormat new_format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        String newDate = "";
        try {
            if (strCurrentDate != null && !strCurrentDate.isEmpty())
            {
                Date date = old_format.parse(strCurrentDate);
                newDate = new_format.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        l_TV_lblReleaseDate.setText(newDate);
		// Only "1" shows the label. INVISIBLE keeps its space, so the other labels do not move. A
		// null value throws here.
		if (explicit.equals("1"))
			l_TV_lblExplicit.setVisibility(View.VISIBLE);
		else
			l_TV_lblExplicit.setVisibility(View.INVISIBLE);
		
		/*IMAGE 
		-----------------------------------------------------------
		*/
		//IMAGE
		ImageView l_IV_lblImage;
		l_IV_lblImage = (ImageView)views.get(position).findViewById(R.id.image);
		String imageURL = Activity_Preview.m_L_ListSongs.get(position).get("artworkUrl100");
    	
    	// ALL keeps both the downloaded artwork and the resized result in the disk cache.
    	Glide.with(m_CNT_Context).load(imageURL)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(l_IV_lblImage);

		return position;
	}

	// To remove a View from the adapter, we need to pass it a ViewPager object
	// so that setAdapter can be called on the ViewPager

	/**
	 * Remove view
	 * @param pager ViewPager instance
	 * @param v View instance
	 * @return Position of removed view
	 */
	public int removeView(ViewPager pager, View v){
		// v must be in the list. Otherwise indexOf gives -1 and remove(-1) throws.
		return removeView(pager, views.indexOf(v));
	}

	/**
	 * Remove view
	 * @param pager ViewPager instance
	 * @param position Position of removed view
	 * @return Position of removed view
	 */
	public int removeView(ViewPager pager, int position){
		// ViewPager has no delete method: detach the adapter, remove the view
		// from the list, then attach the adapter again.

		pager.setAdapter(null);
		// Removing only after the detach lets the pager call destroyItem while positions still
		// match the list, and it never sees the count change under it. The second setAdapter
		// rebuilds the pages and returns the pager to the first item.
		views.remove(position);
		pager.setAdapter(this);
		return position;
	}

	/**
	 * Get view from ViewPadapter
	 * @param position Position of requested view
	 * @return requested view
	 */
	public static View getView(int position){
		// Fetching a view also makes its position the current one, which is the index the play and
		// pause buttons load.
		Activity_Preview.m_int_CurrentPosition = position;
		return views.get(position);
	}

	public int getItemPosition(Object object){
		// indexOf gives -1 for a page no longer in the list. It is mapped to -2,
		// PagerAdapter.POSITION_NONE, so the pager drops the page; -1 would mean
		// POSITION_UNCHANGED and keep it.
		int index = views.indexOf(object);
		if (index == -1)
			index = -2;
		return index;
	}
}
