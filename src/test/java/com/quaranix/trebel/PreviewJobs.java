package com.quaranix.trebel;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the preview and download tests share: Ann's session, a swipe, and the server's file of a track. */
final class PreviewJobs {

	static Common app() {
		return (Common) RuntimeEnvironment.getApplication();
	}

	/** Ann logged in as the login screens leave her, on Get Music's songs with its first-load dialogs closed. */
	static AppRunner start() {
		Common.mSharedPreferences.edit().putString("LoggedIn", "1").putString("TrebelKey", "k1001ann").putString("TrebelSecret", "s1001ann")
				.putString("userID", "1001").putString("email", "ann@example.com").commit();
		Common.g_ST_UserLoggedIn = "1";
		AppRunner l_App = new AppRunner().launch();
		for (long l_l_End = System.currentTimeMillis() + 10000; System.currentTimeMillis() < l_l_End && !l_App.text().matches("(?s).*(Paper Moon|Night Market).*");)
			closeDialog(l_App);
		// Get Music opens on the list it showed last in this process
		return l_App.text().contains("Paper Moon") ? l_App : closeDialog(l_App.tap("id:buttonName").tap("Top Songs"));
	}

	/** Lets the app work until the text shows, as a download's end. */
	static AppRunner waitFor(AppRunner a_App, String a_ST_Text) {
		for (long l_l_End = System.currentTimeMillis() + 30000; System.currentTimeMillis() < l_l_End && !("\n" + a_App.text()).contains("\n" + a_ST_Text + "\n");)
			a_App.settle(200);
		return a_App;
	}

	/** Get Music's own dialogs (promo code, bonus) are no part of these jobs. */
	static AppRunner closeDialog(AppRunner a_App) {
		Dialog l_D_Dialog = ShadowDialog.getLatestDialog();
		if (l_D_Dialog != null && l_D_Dialog.isShowing())
			l_D_Dialog.dismiss();
		return a_App.settle(200);
	}

	/** Get Music's Top Albums. */
	static AppRunner albums(AppRunner a_App) {
		return a_App.text().contains("Night Market") ? a_App : closeDialog(a_App.tap("id:buttonName").tap("Top Albums"));
	}

	/** A finger drawn from right to left across the view, as to the next page. */
	static AppRunner swipe(AppRunner a_App, View a_V_Pager) {
		int[] l_i_At = new int[2];
		a_V_Pager.getLocationInWindow(l_i_At);
		float l_f_Y = l_i_At[1] + a_V_Pager.getHeight() * 0.9f;
		long l_l_Down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int l_i_Action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent l_ME_Event = MotionEvent.obtain(l_l_Down, l_l_Down + i * 20, l_i_Action, l_i_At[0] + a_V_Pager.getWidth() * (0.9f - 0.08f * i), l_f_Y, 0);
			a_V_Pager.getRootView().dispatchTouchEvent(l_ME_Event);
			l_ME_Event.recycle();
		}
		return a_App.settle(AppRunner.STEP);
	}

	/** A track's own database file, where the app keeps it. */
	static File trackFile(String a_ST_TrackId) {
		File l_F_Dir = app().getExternalFilesDir(null);
		return new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && l_F_Dir != null ? l_F_Dir : app().getFilesDir(), a_ST_TrackId);
	}

	/** The file the server hands Ann for a track's download link. */
	static byte[] serverFile(String a_ST_TrackId) throws Exception {
		try (InputStream l_IS_In = new URL(Common.rewriteUrl(Common.TrebelUrl.getAAC160(a_ST_TrackId))).openStream()) {
			return l_IS_In.readAllBytes();
		}
	}
}
