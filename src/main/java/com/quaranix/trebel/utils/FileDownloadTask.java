/*
 * Downloads one song from the list held in a DownloadInfo and drives the progress UI of whichever
 * preview, album or playlist screen is on top of Common.iCurrentActivity. doInBackground checks
 * free space and licences. When an audio licence exists it fetches the audio over HTTP into
 * DatabaseTrackFile chunks. It then loops, publishing a percentage that grows with elapsed time
 * and, when ads are on, with ad play time counted by a Handler tick. Aborts go through
 * interupt_process, which raises the static cancel_download flag that onPostExecute reads; on
 * success onPostExecute calls updateMedia, which writes track flags on a worker thread and, on the
 * UI thread, either finishes the screen or starts the next song through downloadAlbumNextSong or
 * downloadPlaylistNextSong.
 */
package com.quaranix.trebel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.quaranix.trebel.Activity_Preview;
import com.quaranix.trebel.Activity_Preview_Collection;
import com.quaranix.trebel.Activity_Tab_Friend_Tab_Store_Playlists;
import com.quaranix.trebel.R;
import com.quaranix.trebel.WakeLocker;
import com.quaranix.trebel.utils.DownloadInfo.DownloadState;
import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.AsyncTasks.AsyncAddTrebelSongTask;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Long result is the highest percentage the wait loop published, or 0 when the task aborts
 * early; onPostExecute only passes it on to the superclass.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, Long>{
	/**
	 * Static, so each task built later replaces the context that all running tasks use; it must be
	 * an Activity, since it is cast to one for runOnUiThread and window calls.
	 */
	private static Context m_CNT_Context;
	private DownloadInfo mInfo;
	private Common mApp;
	/**
	 * Static and shared by all instances; doInBackground sets it when the song goes by its fcyt
	 * value instead of the licensed audio file, onProgressUpdate reads it to pick the stage text
	 * and updateMedia reads it to pick the analytics event name.
	 */
	private static boolean is_youtube = false;
	/**
	 * Static flag that is reset to false near the start of each doInBackground and raised by any
	 * abort; onPostExecute uses it to choose between the success path and the next-song calls
	 * alone.
	 */
	private static boolean cancel_download = false;
	/**
	 * Static byte count taken from the HTTP Content-Length, and 0 when no licensed file was
	 * fetched; updateMedia marks the track as downloaded only when this value is above 0.
	 */
	private static int downloaded_file_size = 0;
	/**
	 * Set once the wait loop exits, whether by reaching 100 or by a cancel break; onPostExecute
	 * calls updateMedia only when it is true.
	 */
	private boolean downloaded = false;
	/**
	 * Milliseconds of ad time credited by the runnable, 1000 per tick while Common.activityVisible
	 * is true; both the worker thread and the Handler's thread write it.
	 */
	private int updateDelta = 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the task, so the
	 * reposted ticks run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Reposts itself every second until handler.removeCallbacks is called, which doInBackground
	 * does when no ad is playing and again after its loop ends.
	 */
	private Runnable runnable = new Runnable(){
	   public void run() {
		   if (Common.activityVisible)
		   {
	       		updateDelta += 1000;
		   }
	       handler.postDelayed(this, 1000);
	  }
	};
	
	/**
	 * Also replaces the static context that all tasks share; mApp is the application context cast
	 * to Common, so any other Application class throws ClassCastException.
	 */
	public FileDownloadTask(final DownloadInfo info, Context cnt) {
		this.mInfo = info; 
		m_CNT_Context = cnt;
		this.mApp = (Common) cnt.getApplicationContext();
	}
	
    /**
     * Copies the percentage in values[0] to both progress bars when they exist. Only on the fcyt
     * path does it also change the stage text, one resource string per quarter; for example, 30
     * falls in the band above 25 up to 50 and shows R.string.m2.
     */
    @Override  
    protected void onProgressUpdate( Integer... values ){ 
    	if(this.mInfo.mProgressBar!=null)
    	{
    		this.mInfo.mProgressBar.setProgress(values[ 0 ]);  
    		this.mInfo.mProgressBar.invalidate();
    	}
    	if(this.mInfo.mProgressBar_ad!=null)
    	{
    		this.mInfo.mProgressBar_ad.setProgress(values[ 0 ]);  
    		this.mInfo.mProgressBar_ad.invalidate();
    	}
    	if(is_youtube)
    	{
    		if(this.mInfo.m_TextView_DownloadingSong!=null)
    		{
    	        if(values[ 0 ]>=0 && values[ 0 ]<=25)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong.setText(m_CNT_Context.getResources().getString(R.string.m1));
    	        }
    	        if(values[ 0 ]>25 && values[ 0 ]<=50)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong.setText(m_CNT_Context.getResources().getString(R.string.m2));
    	        }
    	        if(values[ 0 ]>50 && values[ 0 ]<=75)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong.setText(m_CNT_Context.getResources().getString(R.string.m3));
    	        }
    	        if(values[ 0 ]>75 && values[ 0 ]<=100)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong.setText(m_CNT_Context.getResources().getString(R.string.m4));
    	        }
    	        this.mInfo.m_TextView_DownloadingSong.invalidate();
    		}
    		if(this.mInfo.m_TextView_DownloadingSong_ad!=null)
    		{
    			if(values[ 0 ]>=0 && values[ 0 ]<=25)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong_ad.setText(m_CNT_Context.getResources().getString(R.string.m1));
    	        }
    	        if(values[ 0 ]>25 && values[ 0 ]<=50)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong_ad.setText(m_CNT_Context.getResources().getString(R.string.m2));
    	        }
    	        if(values[ 0 ]>50 && values[ 0 ]<=75)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong_ad.setText(m_CNT_Context.getResources().getString(R.string.m3));
    	        }
    	        if(values[ 0 ]>75 && values[ 0 ]<=100)
    	        {
    	        	this.mInfo.m_TextView_DownloadingSong_ad.setText(m_CNT_Context.getResources().getString(R.string.m4));
    	        }
    			this.mInfo.m_TextView_DownloadingSong_ad.invalidate();
    		}
    	}
    }  
  
    /**
     * Runs on the worker thread. The wake lock taken first is released before each return, either
     * in interupt_process or after the loop. Song-list taps do nothing until a click listener is
     * set again.
     */
    @Override  
    protected Long doInBackground(String... params) {
    	WakeLocker.acquire(m_CNT_Context);
		// Each check reads the top of Common.iCurrentActivity and is skipped when the stack is
		// empty; the listener is cleared through runOnUiThread because views may be touched only
		// on the UI thread.
		if(Common.iCurrentActivity.size()>0)
		{
    		if(Common.iCurrentActivity.peek()==13||Common.iCurrentActivity.peek()==23)
    		{
		    	((Activity)m_CNT_Context).runOnUiThread(new Runnable() {
					public void run() {
						Activity_Preview.m_LV_TopSongsList.setOnItemClickListener(null);
					}
				});
			}
		}
		if(Common.iCurrentActivity.size()>0)
		{
			if(Common.iCurrentActivity.peek()==15)
			{
		    	((Activity)m_CNT_Context).runOnUiThread(new Runnable() {
					public void run() {
						Activity_Preview_Collection.m_ListView_ReleaseSongsListView.setOnItemClickListener(null);
					}
				});
			}
		}
		if(Common.iCurrentActivity.size()>0)
		{
			if(Common.iCurrentActivity.peek()==20)
			{
		    	((Activity)m_CNT_Context).runOnUiThread(new Runnable() {
					public void run() {
						Activity_Tab_Friend_Tab_Store_Playlists.m_ListView_ReleaseSongsListView.setOnItemClickListener(null);
					}
				});
			}
		}
		mInfo.mDownloadState = DownloadState.DOWNLOADING;
		// The item must hold the fcyt, audio_licensed and video_licensed keys; calling isEmpty or
		// equals on a missing one throws NullPointerException.
		String fcyt = mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("fcyt");
		boolean youtube_is_empty = fcyt.isEmpty();
		boolean have_license = false;
		boolean have_video_license = false;
		have_license = mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("audio_licensed").equals("1");
		have_video_license = mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("video_licensed").equals("1");
		cancel_download = false;
		
		// Three gates are checked in order: free space, then a usable licence, then a missing
		// downloadUrl, which is filled in from the trackId rather than rejected. Audio 0 with
		// video 1 and an empty fcyt fails the second gate, as does audio 0 with video 0; audio 0
		// with video 1 and fcyt set passes.
		if(!mApp.canDownloadNewFile()) {
			cancel_download = true;
			mApp.NoEnoughSpaceToDownload(5);
			interupt_process();
			return (long) 0;
		}
		else if(!have_license && !(have_video_license && !youtube_is_empty))
		{
			cancel_download = true;
			interupt_process();
			return (long) 0;
		}
		
		
		else if(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("downloadUrl")==null)
		{
			mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).put("downloadUrl", Common.TrebelUrl.getAAC160(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId")));
		}

		// The path starts in internal storage and moves to the app's external files directory only
		// when external media is mounted and that directory resolves; in both cases the file name
		// is the trackId.
		String filePath = m_CNT_Context.getFilesDir() + File.separator + mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId");
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			File dir = m_CNT_Context.getExternalFilesDir(null);
			if (null != dir) {
				filePath = dir.getAbsolutePath() + File.separator + mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId");
			}
		}

		// Any file already at that path is removed first; the cancel branch of the loop below uses
		// the same File object again.
		File databaseFile = new File(filePath);
		if(databaseFile.exists()) {
			databaseFile.delete();
		}

		downloaded_file_size = 0;
		// Only a licensed song is fetched over HTTP; an unlicensed song that passed the gates goes
		// straight to the timed loop with downloaded_file_size still 0.
		if(have_license)
		{
			try {  
			    URL url = null;
			    InputStream is = null;
			    DataInputStream dis = null; 
			    is_youtube=false;
			    String downloadUrl = mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("downloadUrl");
				// The key and secret from shared preferences are appended as query parameters, and
				// each is an empty string when unset; the whole URL then passes through
				// Common.rewriteUrl.
				downloadUrl = downloadUrl + "?key=" + mApp.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + mApp.mSharedPreferences.getString("TrebelSecret", "");
			    url = new URL(Common.rewriteUrl(downloadUrl));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.getHeaderFields();
				conn.setInstanceFollowRedirects(true);   //you still need to handle redirect manully. 
				boolean redirect = false;
				// Only 301, 302 and 303 count as redirects; any other status other than 200
				// carries on with the first connection.
				int status = conn.getResponseCode();
		        if (status != HttpURLConnection.HTTP_OK) {                	
		            if (status == HttpURLConnection.HTTP_MOVED_TEMP
		                || status == HttpURLConnection.HTTP_MOVED_PERM
		                    || status == HttpURLConnection.HTTP_SEE_OTHER)
		            redirect = true;
		        }
		        // A redirect is followed once. url is replaced as well, so the later openStream
		        // reads from the Location target.
		        if (redirect) {		
		            // get redirect url from "location" header field
		            String newUrl = conn.getHeaderField("Location");
		            url = new URL(newUrl);
		            conn = (HttpURLConnection) new URL(newUrl).openConnection();
		        }
		      	// If the final URL's query contains errorCode, the download is treated as failed
		      	// and aborted through interupt_process.
		      	String query = conn.getURL().getQuery().toString();
	            if(query.contains("errorCode"))
	            {
	            	conn.disconnect();
		        	cancel_download = true;
		        	interupt_process();
		        	return (long) 0;
	            }
		      	// The Content-Length becomes the byte count to read. The connection is then
		      	// closed, and the body is fetched by a second request through url.openStream. A
		      	// length of 0 or below skips the fetch, so updateMedia stores downloaded as 0.
		      	downloaded_file_size = conn.getContentLength();
				conn.disconnect();
			    
			    if(downloaded_file_size>0)
			    {
			    	DatabaseTrackFile m_DB_TrackDBHandler = DatabaseTrackFile.getHelper(m_CNT_Context,mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"));				    
				    is = url.openStream();
				    dis = new DataInputStream(is);
		            // Full chunks of 1048320 bytes come first, then one remainder chunk. For
		            // example, 2,500,000 bytes gives 2 full chunks at indices 0 and 2 and a
		            // 403,360-byte chunk at index 4.
		            int cikli_canak=downloaded_file_size/1048320;
		            int cikli_mnacord=downloaded_file_size%1048320;
		            int cikli = 0;
		            // chunks are stored under every second index
		            while(cikli_canak>0)
		            {
		            	byte[] buffer=new byte[1048320];
		            	// readFully blocks until the whole chunk arrives. If the stream ends early
		            	// it throws EOFException, an IOException, which lands in the abort handler
		            	// below.
		            	dis.readFully(buffer, 0, 1048320);
		            	m_DB_TrackDBHandler.addProduct(m_CNT_Context,mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),buffer,1048320,cikli);
		            	cikli_canak--;
		            	cikli += 2;
		            }
		            if(cikli_mnacord>0)
		            {
			            byte[] buffer=new byte[cikli_mnacord];
			            dis.readFully(buffer, 0, cikli_mnacord);
			            m_DB_TrackDBHandler.addProduct(m_CNT_Context,mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),buffer,cikli_mnacord,cikli);
		            }
				    dis.close();
				    m_DB_TrackDBHandler.close();				    
				}
			} 
		    catch (MalformedURLException mue) {  
		        mue.printStackTrace();  
		    	interupt_process();
		    	return (long) 0;
		    }
		    catch (IOException ioe) {  
		        ioe.printStackTrace();  
		    	interupt_process();
		    	return (long) 0;
		    }
		}
	
		
		boolean is_playing = false;
		// The fcyt path is taken when fcyt is set and either there is no audio licence or the HTTP
		// fetch reported a length of exactly 0.
		is_youtube = (!fcyt.isEmpty() && (!have_license || downloaded_file_size==0))?true:false;
		long start = System.currentTimeMillis();

		updateDelta=0; long ret = 0;
		int pr = -1;
		long requiredTimeToStayHere = 0; boolean is_timer_handle_running = false;
		// Loops until the computed percentage reaches 100 or a cancel breaks out. Each pass
		// recomputes both factors from scratch rather than adding to the last value.
		while(pr < 100 ) 
		{
			requiredTimeToStayHere = System.currentTimeMillis() - start;
			if(!Common.g_adFreeMode && Common.internetON())
			{
				if(mApp.mVideoPlayerController!=null)
				{
					is_playing = mApp.mVideoPlayerController.mIsAdPlaying;
				}
				// While an ad plays, the time factor is pinned to the full duration, so only ad
				// ticks move the bar. The timer is started once and is stopped whenever no ad is
				// playing.
				if(is_playing)
				{
					requiredTimeToStayHere = Common.g_av_download_min_duration;
					if(!is_timer_handle_running)
					{
						runnable.run();
						is_timer_handle_running=true;
					}
				}
				else
				{
					handler.removeCallbacks(runnable);
					is_timer_handle_running=false;
				}
			}
			else
			{
				// Reached when ad-free or offline; in ad mode while offline this makes the ad
				// factor full, so progress then follows wall time alone.
				updateDelta = Common.g_av_download_min_duration;
			}
			if(!Common.g_adFreeMode)
			{
				// Example with a 30000 ms duration: while an ad plays, 15000 ms of ticks gives
				// ceil(100 × 0.5 × 1) = 50. After the ad stops, the same 15000 ms with 45000 ms
				// elapsed gives ceil(100 × 0.5 × 1.5) = 75.
				pr = (int) Math.ceil(100 * ((updateDelta*1.0)/Common.g_av_download_min_duration) * (requiredTimeToStayHere*1.0/Common.g_av_download_min_duration));
			}
			else
			{
				// When ad-free, progress is wall time alone: 7500 ms elapsed of a 30000 ms
				// duration gives ceil(25.0) = 25.
				pr = (int) Math.ceil(100 * (requiredTimeToStayHere*1.0)/Common.g_av_download_min_duration);
			}
			// ret keeps the highest percentage so far, so a lower value is neither published nor
			// returned. This happens when an ad stops early and the time factor falls below 1, for
			// example 15000 ms of ticks with 20000 ms elapsed gives 34.
			if (ret <= pr)
			{
				ret = pr;
				publishProgress(pr);
			}
			// In album or playlist mode the worker blocks in the top screen's waitIfPaused and
			// leaves the loop when that control is cancelled; an InterruptedException only ends
			// the wait.
			if(mInfo.m_boolean_ContinueDownload)
			{
				try { 
					if(Common.iCurrentActivity.size()>0)
					{
						if(Common.iCurrentActivity.peek()==15)
						{
							Activity_Preview_Collection.m_TC_ThreadControl.waitIfPaused(); 
						}
					}
					if(Common.iCurrentActivity.size()>0)
					{
						if(Common.iCurrentActivity.peek()==20)
						{
							Activity_Tab_Friend_Tab_Store_Playlists.m_TC_ThreadControl.waitIfPaused(); 
						}
					}
				} 
				catch (InterruptedException e) { 
				    e.printStackTrace(); 
				}
				if((Common.iCurrentActivity.size()>0 && (Common.iCurrentActivity.peek()==15) && Activity_Preview_Collection.m_TC_ThreadControl.isCancelled())
						|| (Common.iCurrentActivity.size()>0 && (Common.iCurrentActivity.peek()==20) && Activity_Tab_Friend_Tab_Store_Playlists.m_TC_ThreadControl.isCancelled()))
				{
					break;
				}
			}
			else
			{
				// Single-song mode pauses on the preview's control only when 13 or 23 is on top.
				if(Common.iCurrentActivity.size()>0 && (Common.iCurrentActivity.peek()==13||Common.iCurrentActivity.peek()==23))
				{
					try { 
				    	Activity_Preview.m_TC_ThreadControl.waitIfPaused(); 
				    } 
				    catch (InterruptedException e) { 
						e.printStackTrace(); 
				    }
				}
				// a download cancelled on the preview ends whichever screen is on top by then, and
				// the file it wrote after the cancel took its song away goes too
				if(Activity_Preview.m_TC_ThreadControl.isCancelled())
				{
					if(mApp.getDBAccessHelper().dbTrack.findProduct(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"))==null)
						databaseFile.delete();
					break;
				}
			}
			
		}
		// Reached after a full 100 or after a cancel break, so downloaded becomes true in both
		// cases. The timer is then stopped and the wake lock released, and a failing release is
		// only logged.
		this.downloaded = true;
		this.updateDelta = 0;
		handler.removeCallbacks(runnable);
		try{
			WakeLocker.release();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
    }  

	/**
	 * Undoes a started download. It frees the wake lock and raises cancel_download. For the screen
	 * on top it cancels the screen's thread control, calls deleteUnloadedContent and sets the
	 * screen's IsSongDownloaded flag true. In single-song mode only 13 or 23 on top is handled;
	 * when nothing matches, only the flag is raised.
	 */
	private void interupt_process() {
		WakeLocker.release();
		cancel_download = true;
		
		if(mInfo.m_boolean_ContinueDownload)
		{
			if(Common.iCurrentActivity.size()>0)
			{
				if(Common.iCurrentActivity.peek()==15)
				{
					Activity_Preview_Collection.m_TC_ThreadControl.cancel();
					Activity_Preview_Collection.deleteUnloadedContent();
					Activity_Preview_Collection.m_boolean_IsSongDownloaded = true;
				}
			}
			if(Common.iCurrentActivity.size()>0)
			{
				if(Common.iCurrentActivity.peek()==20)
				{
					Activity_Tab_Friend_Tab_Store_Playlists.m_TC_ThreadControl.cancel();
					Activity_Tab_Friend_Tab_Store_Playlists.deleteUnloadedContent();
					Activity_Tab_Friend_Tab_Store_Playlists.m_boolean_IsSongDownloaded = true;
				}
			}
		}
		else
		{
			if(Common.iCurrentActivity.size()>0 && (Common.iCurrentActivity.peek()==13 || Common.iCurrentActivity.peek()==23))
			{
				Activity_Preview.m_TC_ThreadControl.cancel();
				Activity_Preview.deleteUnloadedContent();
				Activity_Preview.m_boolean_IsSongDownloaded = true;
			}
		}
	}

    /**
     * Runs on the UI thread. A run that was not cancelled clears the top screen's IsSongDownloaded
     * flag, which updateMedia sets again. A cancelled run goes only to both next-song methods, so
     * in continue mode the next song still starts after an abort.
     */
    @Override
    protected void onPostExecute(final Long result) {
    	if(!cancel_download)
    	{
	    	if(mInfo.m_boolean_ContinueDownload)
	    	{
				if(Common.iCurrentActivity.size()>0)
				{
					if(Common.iCurrentActivity.peek()==15)
					{
						Activity_Preview_Collection.m_boolean_IsSongDownloaded = false;
					}
				}
				if(Common.iCurrentActivity.size()>0)
				{
					if(Common.iCurrentActivity.peek()==20)
					{
						Activity_Tab_Friend_Tab_Store_Playlists.m_boolean_IsSongDownloaded = false;
					}
				}
	    	}
	    	else
	    	{
				if(Common.iCurrentActivity.size()>0 && (Common.iCurrentActivity.peek()==13 || Common.iCurrentActivity.peek()==23))
				{
			    	Activity_Preview.m_boolean_IsSongDownloaded = false;
				}
	    	}
			// By operator precedence this reads as (not cancel_download and preview not cancelled)
			// or collection not cancelled or playlists not cancelled, so one uncancelled control
			// on either list screen is enough.
			if(!cancel_download && !Activity_Preview.m_TC_ThreadControl.isCancelled() 
					|| !Activity_Preview_Collection.m_TC_ThreadControl.isCancelled()
					|| !Activity_Tab_Friend_Tab_Store_Playlists.m_TC_ThreadControl.isCancelled())
			{
				if(downloaded==true)
				{
					updateMedia();
				}
			}
			mInfo.mDownloadState = DownloadState.COMPLETE;
		}
		else
		{
			downloadPlaylistNextSong();
			downloadAlbumNextSong();
		}
        super.onPostExecute(result);
    }

	/**
	 * Runs on the UI thread before doInBackground, which sets DOWNLOADING again.
	 */
	@Override
	protected void onPreExecute() {
		mInfo.mDownloadState = DownloadState.DOWNLOADING;
	}
	
	/**
	 * Called from onPostExecute on the UI thread. The database writes and the library add run on a
	 * new plain Thread, while the screen update is posted through runOnUiThread, so the two
	 * proceed independently and the UI does not wait for the writes.
	 */
	protected void updateMedia() 
	{
    	if(mInfo.m_boolean_ContinueDownload)
    	{
			if(Common.iCurrentActivity.size()>0)
			{
				if(Common.iCurrentActivity.peek()==15)
				{
					Activity_Preview_Collection.m_boolean_IsSongDownloaded = true;
				}
			}
			if(Common.iCurrentActivity.size()>0)
			{
				if(Common.iCurrentActivity.peek()==20)
				{
					Activity_Tab_Friend_Tab_Store_Playlists.m_boolean_IsSongDownloaded = true;
				}
			}
    	}
    	else
    	{
			if(Common.iCurrentActivity.size()>0 && (Common.iCurrentActivity.peek()==13 || Common.iCurrentActivity.peek()==23))
			{
		    	Activity_Preview.m_boolean_IsSongDownloaded = true;
			}
    	}
		Thread th = new Thread() {
		public void run() {
			// Each run writes locked 1 and firstTime 1. downloaded is 1 only for an audio-licensed
			// song whose fetch had a positive length, so a song taken by the fcyt path is stored
			// with 0.
			mApp.getDBAccessHelper().dbTrack.updateTrackInfo(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),"locked","1");
			mApp.getDBAccessHelper().dbTrack.updateTrackInfo(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),"firstTime","1");
			if(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("audio_licensed").equals("1"))
			{
				if(downloaded_file_size>0) //Downloaded file contains something? DownloadedByYoutube-0 OR Trebel-1
				{
					mApp.getDBAccessHelper().dbTrack.updateTrackInfo(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),"downloaded","1");
				}
				else
				{
					mApp.getDBAccessHelper().dbTrack.updateTrackInfo(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),"downloaded","0");
				}
			}
			else
			{
				mApp.getDBAccessHelper().dbTrack.updateTrackInfo(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),"downloaded","0");
			}
			InfoTrack1 track = mApp.getDBAccessHelper().dbTrack.findProduct(mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"));
			// A download cancelled on its way left no row to put in the library
			if (track == null)
				return;
			// The add task goes to the shared pool executor, so it does not queue behind other
			// AsyncTasks on the default serial executor.
			final AsyncAddTrebelSongTask taskAdd = new AsyncAddTrebelSongTask(mApp, track);
			taskAdd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			
			/*
			*Mixpanel Implementation
			* */
			if(is_youtube){
				mApp.Mixpanel_Analytics_Track_Action("Video link Downloaded",mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackName"),
						mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("collectionName"),mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("artistName"),
						mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("rights"),
						mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("primaryGenreName"),0,"NONE", "0");
			}else{
				mApp.Mixpanel_Analytics_Track_Action("Track Downloaded",mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackName"),
						mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("collectionName"),mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("artistName"),
						mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("trackId"),mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("rights"),
						mInfo.m_L_ListNewReleasesSongsItems.get(mInfo.m_int_CurrentDownloadSong).get("primaryGenreName"),0,"NONE", "0");
			}
		}};
		th.start();
		((Activity)m_CNT_Context).runOnUiThread(new Runnable() {
			public void run() {						
				if(Common.iCurrentActivity.size()>0)
				{
		    		if(Common.iCurrentActivity.peek()==20)
		    		{
		    		}
				}
		    	// Continue mode hands off to both next-song methods, and each acts only when its
		    	// own screen is on top. Single-song mode finishes the screen here, restores the
		    	// preview list listener cleared in doInBackground and swaps the download buttons
		    	// for play.
		    	if(mInfo.m_boolean_ContinueDownload)
		    	{
		    		downloadAlbumNextSong();
		    		downloadPlaylistNextSong();
		    	}
		    	else
		    	{
					mInfo.mDownloadState = DownloadState.COMPLETE;
					if(Common.iCurrentActivity.size()>0 && (Common.iCurrentActivity.peek()==13 || Common.iCurrentActivity.peek()==23))
					{
						Activity_Preview.m_boolean_IsSongDownloaded = true;
						Activity_Preview.m_LV_TopSongsList.setOnItemClickListener(Activity_Preview.artststopsongslistviewclicklistener);
					}
					mInfo.m_LinearLayout_Buttons_Download.setVisibility(View.GONE);
					mInfo.m_LinearLayout_Buttons_Play.setVisibility(View.VISIBLE);
					mInfo.m_RelativeLayout_ProgressView1.setVisibility(View.GONE);
					mInfo.m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
					if(!Common.g_adFreeMode)
					{
						mInfo.m_LinearLayout_VideoLayout.setVisibility(View.VISIBLE);	    				
						mInfo.m_LinearLayout_BannerLayout.setVisibility(View.GONE);
					}
		    	}
				// The ViewPager touch listener is cleared in both modes.
				mInfo.m_ViewPager_VP.setOnTouchListener(null);
			}
		});			

    }
	
    /**
     * Acts only in continue mode with 20 on top. It advances the screen's own static index and
     * compares it with the size of mInfo's list. It then either starts the next song through
     * downloadSong or, past the end, steps the index back and shows the finished layout. For
     * example, with 8 songs, finishing index 6 starts index 7, and finishing index 7 rolls back
     * from 8 to 7.
     */
    void downloadPlaylistNextSong()
    {
    	/* Download next song is available */
    	if(mInfo.m_boolean_ContinueDownload)
    	{
			if(Common.iCurrentActivity.size()>0)
			{
				if(Common.iCurrentActivity.peek()==20)
				{
	    			Activity_Tab_Friend_Tab_Store_Playlists.m_int_CurrentDownloadSong++;
		    		if(Activity_Tab_Friend_Tab_Store_Playlists.m_int_CurrentDownloadSong<mInfo.m_L_ListNewReleasesSongsItems.size())
		    		{
						mInfo.mDownloadState = DownloadState.COMPLETE;
						Activity_Tab_Friend_Tab_Store_Playlists.m_boolean_IsSongDownloaded = true;
						mInfo.m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.get_next_track));						mInfo.m_LinearLayout_Buttons_Play.setVisibility(View.GONE);
						// Outside portrait the window enters sticky immersive mode and the overlay
						// download button is shown as well.
						if(m_CNT_Context.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT)
						{	    				
							((Activity)m_CNT_Context).getWindow().getDecorView().setSystemUiVisibility(
							                      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
							Activity_Tab_Friend_Tab_Store_Playlists.m_Button_Download_ad.setVisibility(View.VISIBLE);
						}
						Activity_Tab_Friend_Tab_Store_Playlists.downloadSong();	
		    		}
		    		else
		    		{
		    			Activity_Tab_Friend_Tab_Store_Playlists.m_int_CurrentDownloadSong--;
						mInfo.mDownloadState = DownloadState.COMPLETE;
						Activity_Tab_Friend_Tab_Store_Playlists.m_boolean_IsSongDownloaded = true;
						mInfo.m_LinearLayout_Buttons_Download.setVisibility(View.GONE);
						mInfo.m_LinearLayout_Buttons_Play.setVisibility(View.VISIBLE);
						mInfo.m_RelativeLayout_ProgressView1.setVisibility(View.GONE);
						mInfo.m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
						if(!Common.g_adFreeMode)
						{
							mInfo.m_LinearLayout_VideoLayout.setVisibility(View.VISIBLE);	    				
							mInfo.m_LinearLayout_BannerLayout.setVisibility(View.GONE);
						}
		    		}
		    		// The list click listener cleared in doInBackground is restored on both
		    		// branches.
		    		Activity_Tab_Friend_Tab_Store_Playlists.m_ListView_ReleaseSongsListView.setOnItemClickListener(Activity_Tab_Friend_Tab_Store_Playlists.releasesonglistviewlistener);
				}
			}
    	}
    }
    
    /**
     * Same flow as downloadPlaylistNextSong for the screen with 15 on top, with two differences.
     * downloadSong is guarded by m_boolean_IsSongDownloaded, which was set true just above. The
     * end-of-list branch also hides mInfo's song list.
     */
    void downloadAlbumNextSong()
    {
    	/* Download next song is available */
    	if(mInfo.m_boolean_ContinueDownload)
    	{
			if(Common.iCurrentActivity.size()>0)
			{
				if(Common.iCurrentActivity.peek()==15)
				{
	    			Activity_Preview_Collection.m_int_CurrentDownloadSong++;
		    		if(Activity_Preview_Collection.m_int_CurrentDownloadSong<mInfo.m_L_ListNewReleasesSongsItems.size())
		    		{
						mInfo.mDownloadState = DownloadState.COMPLETE;
						Activity_Preview_Collection.m_boolean_IsSongDownloaded = true;
						mInfo.m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.get_next_track));						mInfo.m_LinearLayout_Buttons_Play.setVisibility(View.GONE);
						if(m_CNT_Context.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT)
						{	    				
							((Activity)m_CNT_Context).getWindow().getDecorView().setSystemUiVisibility(
							                      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
							Activity_Preview_Collection.m_Button_Download_ad.setVisibility(View.VISIBLE);
						}
						if(Activity_Preview_Collection.m_boolean_IsSongDownloaded){
							Activity_Preview_Collection.downloadSong();	
						}
		    		}
		    		else
		    		{
		    			Activity_Preview_Collection.m_int_CurrentDownloadSong--;
						mInfo.mDownloadState = DownloadState.COMPLETE;
						Activity_Preview_Collection.m_boolean_IsSongDownloaded = true;
						mInfo.m_LinearLayout_Buttons_Download.setVisibility(View.GONE);
						mInfo.m_LinearLayout_Buttons_Play.setVisibility(View.VISIBLE);
						mInfo.m_RelativeLayout_ProgressView1.setVisibility(View.GONE);
						mInfo.m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
						if(!Common.g_adFreeMode)
						{
							mInfo.m_LinearLayout_VideoLayout.setVisibility(View.VISIBLE);	    				
							mInfo.m_LinearLayout_BannerLayout.setVisibility(View.GONE);
						}
		    			mInfo.m_ListView_ReleaseSongsListView.setVisibility(View.GONE);
		    		}
		    		Activity_Preview_Collection.m_ListView_ReleaseSongsListView.setOnItemClickListener(Activity_Preview_Collection.releasesonglistviewlistener);
				}
			}
    	}
    }
}
