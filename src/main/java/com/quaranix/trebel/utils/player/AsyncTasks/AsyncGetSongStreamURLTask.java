/*
 * The boolean from doInBackground carries the outcome of setting the path to onPostExecute, which
 * picks between starting playback and skipping ahead. Both steps go through the service reached
 * from the application object.
 */
package com.quaranix.trebel.utils.player.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quaranix.trebel.utils.player.Utils.Common;

/*
 *  Points the current song at the given stream URL and starts playback,
 *  skipping to the next track if that fails.
 */
public class AsyncGetSongStreamURLTask extends AsyncTask<String, Void, Boolean> {
    private Context mContext;
    private String mUrl;
    private Common mApp;

    public AsyncGetSongStreamURLTask(Context context, String url) {
        mContext = context;
        // The context is cast straight to Common, so callers must pass the application object
        // itself.
        mApp = (Common) mContext;
        mUrl = url;
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            mApp.getService().getCurrentSong().setFilePath(mUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Exceptions from startPlayback or skipToNextTrack are swallowed, so neither ends the task
        // with an error.
        try {
            if (result) {
                mApp.getService().startPlayback();
            } else {
                if (!result) {
                    mApp.getService().skipToNextTrack();
                    Toast.makeText(mContext, "Failed to load", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
        }
    }
}
