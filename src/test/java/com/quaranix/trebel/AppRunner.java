package com.quaranix.trebel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Runs the app as its user does, under Robolectric, against the stand-in server: starts at the
 * manifest's launcher, follows the activities it starts, and taps, types and reads the screen by
 * view id name ("id:name") or visible text.
 */
public class AppRunner {

	// The screens ignore taps in the first two seconds after they open, as a person would not tap sooner.
	public static final long STEP = 2100;
	public static StubServer g_Server;
	public Activity m_Activity;
	private ActivityController<? extends Activity> m_AC_Activity;
	private int m_i_RequestCode = -1;
	// The activities under the one on show, with the request codes they were started with
	private final Stack<ActivityController<? extends Activity>> m_S_Below = new Stack<>();
	private final Stack<Integer> m_S_RequestCodes = new Stack<>();

	/** Points the app's requests at the stand-in server on this machine. */
	public static void startServer() {
		if (g_Server == null) {
			g_Server = StubServer.start(0);
			System.setProperty("trebel.server", g_Server.getUrl());
		}
	}

	/** A new stand-in server, with its data files' state: what earlier tests changed there is gone. */
	public static void restartServer() {
		if (g_Server != null)
			g_Server.stop();
		g_Server = null;
		startServer();
	}

	public AppRunner launch() {
		startServer();
		// a device without Google Play services: the advertising id service is not there to bind
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// a start has no library build going on; the flag is a static, which outlives a test
		Common.setIsScanFinished(true);
		m_AC_Activity = Robolectric.buildActivity(LauncherActivity.class).setup();
		m_Activity = m_AC_Activity.get();
		return settle(STEP);
	}

	/**
	 * Lets the app's requests and posted work run, and follows the activity it starts; when that
	 * one finishes, the one under it gets its result and comes back.
	 */
	public AppRunner settle(long a_l_Millis) {
		long l_l_End = System.currentTimeMillis() + a_l_Millis;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult l_IFR_Next = Shadows.shadowOf(m_Activity).getNextStartedActivityForResult();
			Intent l_I_Next = Shadows.shadowOf(m_Activity).getNextStartedActivity();
			if (l_I_Next != null && l_I_Next.getComponent() != null && l_I_Next.getComponent().getPackageName().equals(m_Activity.getPackageName())) {
				try {
					Class<? extends Activity> l_C_Class = Class.forName(l_I_Next.getComponent().getClassName()).asSubclass(Activity.class);
					if (!m_Activity.isFinishing()) {
						m_S_Below.push(m_AC_Activity.pause());
						m_S_RequestCodes.push(m_i_RequestCode);
					}
					m_i_RequestCode = l_IFR_Next.requestCode;
					m_AC_Activity = Robolectric.buildActivity(l_C_Class, l_I_Next).setup();
					m_Activity = m_AC_Activity.get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else if (m_Activity.isFinishing() && !m_S_Below.isEmpty()) {
				ShadowActivity l_SA_Done = Shadows.shadowOf(m_Activity);
				ActivityController<? extends Activity> l_AC_Done = m_AC_Activity.pause();
				int l_i_RequestCode = m_i_RequestCode;
				m_AC_Activity = m_S_Below.pop();
				m_i_RequestCode = m_S_RequestCodes.pop();
				m_Activity = m_AC_Activity.get();
				if (l_i_RequestCode >= 0)
					Shadows.shadowOf(m_Activity).callOnActivityResult(l_i_RequestCode, l_SA_Done.getResultCode(), l_SA_Done.getResultIntent());
				m_AC_Activity.resume();
				l_AC_Done.stop().destroy();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return this;
			}
		} while (System.currentTimeMillis() < l_l_End);
		return this;
	}

	/** The open dialog's view or the activity's, the one on top. */
	public View root() {
		Dialog l_D_Dialog = ShadowDialog.getLatestDialog();
		if (l_D_Dialog != null && l_D_Dialog.isShowing()) {
			return l_D_Dialog.getWindow().getDecorView();
		}
		return m_Activity.getWindow().getDecorView();
	}

	/** The shown view that a target names, searched from the top: the last drawn child first. */
	public View find(String a_ST_Target) {
		View l_V_Found = find(root(), a_ST_Target);
		if (l_V_Found == null) {
			throw new AssertionError("not on screen: " + a_ST_Target + "\n" + text());
		}
		return l_V_Found;
	}

	private View find(View a_V_View, String a_ST_Target) {
		if (a_V_View.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (a_V_View instanceof ViewGroup) {
			ViewGroup l_VG_Group = (ViewGroup) a_V_View;
			for (int i = l_VG_Group.getChildCount() - 1; i >= 0; i--) {
				View l_V_Found = find(l_VG_Group.getChildAt(i), a_ST_Target);
				if (l_V_Found != null) {
					return l_V_Found;
				}
			}
		}
		if (a_ST_Target.startsWith("id:")) {
			return a_V_View.getId() > 0 && a_V_View.getId() == m_Activity.getResources().getIdentifier(a_ST_Target.substring(3), "id", m_Activity.getPackageName())
					? a_V_View : null;
		}
		return a_V_View instanceof TextView && ((TextView) a_V_View).getText().toString().trim().equalsIgnoreCase(a_ST_Target.trim()) ? a_V_View : null;
	}

	/** Taps a view; a list row is tapped through its list. */
	public AppRunner tap(String a_ST_Target) {
		View l_V_View = find(a_ST_Target);
		for (View l_V_Row = l_V_View; l_V_Row.getParent() instanceof View; l_V_Row = (View) l_V_Row.getParent()) {
			if (l_V_Row.getParent() instanceof AdapterView) {
				AdapterView<?> l_AV_List = (AdapterView<?>) l_V_Row.getParent();
				int l_i_Position = l_AV_List.getPositionForView(l_V_Row);
				l_AV_List.performItemClick(l_V_Row, l_i_Position, l_AV_List.getItemIdAtPosition(l_i_Position));
				return settle(STEP);
			}
			if (l_V_Row.isClickable()) {
				break;
			}
		}
		while (!l_V_View.isClickable() && l_V_View.getParent() instanceof View) {
			l_V_View = (View) l_V_View.getParent();
		}
		l_V_View.performClick();
		return settle(STEP);
	}

	/** Presses a view whose touch listener acts on the press, as the menus' buttons do. */
	public AppRunner press(View a_V_View) {
		long l_l_Now = SystemClock.uptimeMillis();
		a_V_View.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		a_V_View.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now, MotionEvent.ACTION_UP, 0, 0, 0));
		return settle(STEP);
	}

	public AppRunner press(String a_ST_Target) {
		return press(find(a_ST_Target));
	}

	public AppRunner type(String a_ST_Target, String a_ST_Text) {
		((EditText) find(a_ST_Target)).setText(a_ST_Text);
		return settle(100);
	}

	/** Chooses a spinner's item by its position. */
	public AppRunner pick(String a_ST_Target, int a_i_Position) {
		((AdapterView<?>) find(a_ST_Target)).setSelection(a_i_Position);
		return settle(100);
	}

	public AppRunner back() {
		m_Activity.onBackPressed();
		return settle(1000);
	}

	/** The visible text on the screen, a line a view. */
	public String text() {
		StringBuilder l_SB_Text = new StringBuilder();
		text(root(), l_SB_Text);
		return l_SB_Text.toString();
	}

	private void text(View a_V_View, StringBuilder a_SB_Text) {
		if (a_V_View.getVisibility() != View.VISIBLE) {
			return;
		}
		if (a_V_View instanceof TextView && ((TextView) a_V_View).getText().length() > 0) {
			a_SB_Text.append(((TextView) a_V_View).getText()).append('\n');
		}
		if (a_V_View instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) a_V_View).getChildCount(); i++) {
				text(((ViewGroup) a_V_View).getChildAt(i), a_SB_Text);
			}
		}
	}

	public void screenshot(File a_F_File) throws Exception {
		View l_V_Root = root();
		Bitmap l_BM_Screen = Bitmap.createBitmap(Math.max(1, l_V_Root.getWidth()), Math.max(1, l_V_Root.getHeight()), Bitmap.Config.ARGB_8888);
		l_V_Root.draw(new Canvas(l_BM_Screen));
		a_F_File.getParentFile().mkdirs();
		FileOutputStream l_FOS_Out = new FileOutputStream(a_F_File);
		l_BM_Screen.compress(Bitmap.CompressFormat.PNG, 100, l_FOS_Out);
		l_FOS_Out.close();
	}
}
