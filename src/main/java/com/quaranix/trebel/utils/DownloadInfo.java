/*
 * Bundles the views, song list and counters of one download screen into a single object with
 * public mutable fields. The constructor only stores the references it is given, so the list and
 * views are shared with the caller rather than copied. A change made through these fields is
 * therefore seen by every holder of the same objects. The download state lives in a volatile
 * field, so a write on one thread is visible to reads on another.
 */
package com.quaranix.trebel.utils;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class DownloadInfo {

    /**
     * Four states, and a new instance starts at NOT_STARTED.
     */
    public static enum DownloadState {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE;
    }

    /**
     * volatile makes each read see the latest write, but a read followed by a write is not atomic.
     */
    public volatile DownloadState mDownloadState = DownloadState.NOT_STARTED;

    public TextView m_TextView_DownloadingSong;
    public TextView m_TextView_DownloadingSong_ad;
    public ViewPager m_ViewPager_VP;
    public ProgressBar mProgressBar;
    public ProgressBar mProgressBar_ad;
    public ListView m_ListView_ReleaseSongsListView;
    public LinearLayout m_LinearLayout_Buttons_Download;
    public LinearLayout m_LinearLayout_Buttons_Play;
    public RelativeLayout m_RelativeLayout_ProgressView;
    public RelativeLayout m_RelativeLayout_ProgressView_ad;
    public LinearLayout m_RelativeLayout_ProgressView1;
    public LinearLayout m_LinearLayout_VideoLayout;
    public LinearLayout m_LinearLayout_BannerLayout;
    

    public Button m_Button_Download;
    public List<HashMap<String, String>> m_L_ListNewReleasesSongsItems;
    public int m_int_CurrentDownloadSong;
    public boolean m_boolean_ContinueDownload;
    
   

    /**
     * Several neighbouring parameters share a type: two TextViews, two ProgressBars, two
     * LinearLayouts and two RelativeLayouts. A swapped pair still compiles, so callers must follow
     * this exact order, in which the LinearLayout progress view comes before the two
     * RelativeLayout ones.
     */
    public DownloadInfo(ViewPager a_ViewPager_VP, TextView a_TextView_DownloadingSong,
    		TextView a_TextView_DownloadingSong_ad, ProgressBar a_ProgressBar, 
    		ProgressBar a_ProgressBar_ad,ListView a_ListView_ReleaseSongsListView,
            LinearLayout a_LinearLayout_Buttons_Download, LinearLayout a_LinearLayout_Buttons_Play,LinearLayout a_RelativeLayout_ProgressView1 ,
            RelativeLayout a_RelativeLayout_ProgressView,RelativeLayout a_RelativeLayout_ProgressView_ad,LinearLayout a_LinearLayout_VideoLayout,LinearLayout a_LinearLayout_BannerLayout,
            Button a_Button_Download,
            List<HashMap<String, String>> a_L_ListNewReleasesSongsItems, int a_int_CurrentDownloadSong,
            boolean a_boolean_ContinueDownload) {

    	m_TextView_DownloadingSong = a_TextView_DownloadingSong;
    	m_TextView_DownloadingSong_ad = a_TextView_DownloadingSong_ad;
    	m_ViewPager_VP  = a_ViewPager_VP;
        mProgressBar = a_ProgressBar;
        mProgressBar_ad = a_ProgressBar_ad;
        m_ListView_ReleaseSongsListView = a_ListView_ReleaseSongsListView;
        m_LinearLayout_Buttons_Download = a_LinearLayout_Buttons_Download;
        m_LinearLayout_Buttons_Play = a_LinearLayout_Buttons_Play;
        m_RelativeLayout_ProgressView = a_RelativeLayout_ProgressView;
        m_RelativeLayout_ProgressView1 = a_RelativeLayout_ProgressView1;
        m_RelativeLayout_ProgressView_ad = a_RelativeLayout_ProgressView_ad;
        m_LinearLayout_VideoLayout = a_LinearLayout_VideoLayout;
        m_LinearLayout_BannerLayout = a_LinearLayout_BannerLayout;
        m_Button_Download = a_Button_Download;
        m_L_ListNewReleasesSongsItems = a_L_ListNewReleasesSongsItems;
        // Stored as given. Nothing here checks it against the size of the song list.
        m_int_CurrentDownloadSong = a_int_CurrentDownloadSong;
        m_boolean_ContinueDownload = a_boolean_ContinueDownload;
        

    }

}
