package com.quaranix.trebel.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads an ad's file, given its link and id, and records where it is in the ads table.
 */
public class AdDownloadTask extends AsyncTask<String, Void, Void> {

	private Common mApp;

	public AdDownloadTask(Context a_CNT_Context) {
		mApp = (Common) a_CNT_Context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... a_ST_Params) {
		long l_l_AdId = Long.parseLong(a_ST_Params[1]);
		// Kept beside the songs: external files when mounted, else internal
		File l_F_Dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? mApp.getExternalFilesDir(null) : null;
		File l_F_File = new File(l_F_Dir != null ? l_F_Dir : mApp.getFilesDir(), "ad_" + l_l_AdId);
		HttpURLConnection l_HUC_Connection = null;
		try {
			l_HUC_Connection = (HttpURLConnection) new URL(Common.rewriteUrl(a_ST_Params[0])).openConnection();
			l_HUC_Connection.setConnectTimeout(10000);
			l_HUC_Connection.setReadTimeout(10000);
			if (l_HUC_Connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				FileUtils.copyInputStreamToFile(l_HUC_Connection.getInputStream(), l_F_File);
				mApp.getDBAccessHelper().dbAds.putAdsPath(l_l_AdId, l_F_File.getAbsolutePath());
			}
		} catch (IOException e) {
			// A partial file is no use to the ad player
			e.printStackTrace();
			l_F_File.delete();
		} finally {
			if (l_HUC_Connection != null) {
				l_HUC_Connection.disconnect();
			}
		}
		return null;
	}
}
