package com.quaranix.trebel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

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
	private final ArrayDeque<Activity> m_AD_Below = new ArrayDeque<Activity>();
	private final ArrayDeque<Integer> m_AD_Codes = new ArrayDeque<Integer>();

	/** Points the app's requests at the stand-in server on this machine. */
	public static void startServer() {
		if (g_Server == null) {
			g_Server = StubServer.start(0);
			System.setProperty("trebel.server", g_Server.getUrl());
		}
	}

	public AppRunner launch() {
		startServer();
		// a device without Google Play services: the advertising id service is not there to bind
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// with room for downloads (1 GB free)
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 262144, 262144, 262144);
		m_Activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		return settle(STEP);
	}

	/**
	 * Lets the app's requests and posted work run, follows the activity it starts, and goes back to
	 * the one below when it finishes, with its result where one was asked for.
	 */
	public AppRunner settle(long a_l_Millis) {
		long l_l_End = System.currentTimeMillis() + a_l_Millis;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			IntentForResult l_IFR_Next = Shadows.shadowOf(m_Activity).getNextStartedActivityForResult();
			if (l_IFR_Next != null && l_IFR_Next.intent.getComponent() != null && l_IFR_Next.intent.getComponent().getPackageName().equals(m_Activity.getPackageName())) {
				try {
					Class<? extends Activity> l_C_Class = Class.forName(l_IFR_Next.intent.getComponent().getClassName()).asSubclass(Activity.class);
					if (!m_Activity.isFinishing()) {
						m_AD_Below.push(m_Activity);
						m_AD_Codes.push(l_IFR_Next.requestCode);
					}
					m_Activity = Robolectric.buildActivity(l_C_Class, l_IFR_Next.intent).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else if (m_Activity.isFinishing() && !m_AD_Below.isEmpty()) {
				Activity l_A_Done = m_Activity;
				m_Activity = m_AD_Below.pop();
				if (m_AD_Codes.pop() >= 0)
					Shadows.shadowOf(m_Activity).receiveResult(l_A_Done.getIntent(), Shadows.shadowOf(l_A_Done).getResultCode(), Shadows.shadowOf(l_A_Done).getResultIntent());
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

	/**
	 * The shown view that a target names, searched from the top: the last drawn child first; one
	 * within the screen before one outside it (a pager's next page).
	 */
	public View find(String a_ST_Target) {
		View l_V_Found = find(root(), a_ST_Target, true);
		if (l_V_Found == null) {
			l_V_Found = find(root(), a_ST_Target, false);
		}
		if (l_V_Found == null) {
			throw new AssertionError("not on screen: " + a_ST_Target + "\n" + text());
		}
		return l_V_Found;
	}

	private View find(View a_V_View, String a_ST_Target, boolean a_b_OnScreen) {
		if (a_V_View.getVisibility() != View.VISIBLE || a_b_OnScreen && !a_V_View.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (a_V_View instanceof ViewGroup) {
			ViewGroup l_VG_Group = (ViewGroup) a_V_View;
			for (int i = l_VG_Group.getChildCount() - 1; i >= 0; i--) {
				View l_V_Found = find(l_VG_Group.getChildAt(i), a_ST_Target, a_b_OnScreen);
				if (l_V_Found != null) {
					return l_V_Found;
				}
			}
		}
		if (a_ST_Target.startsWith("id:")) {
			return a_V_View.getId() > 0 && a_V_View.getId() == m_Activity.getResources().getIdentifier(a_ST_Target.substring(3), "id", m_Activity.getPackageName())
					? a_V_View : null;
		}
		// an icon button is named by its description (the action bar's menu button: "Navigate up")
		CharSequence l_CS_Text = a_V_View instanceof TextView ? ((TextView) a_V_View).getText() : a_V_View.getContentDescription();
		return l_CS_Text != null && l_CS_Text.toString().trim().equalsIgnoreCase(a_ST_Target.trim()) ? a_V_View : null;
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
		// a finger's press and release on the view, or on the screen where it is (a tab strip's title)
		int[] l_i_At = { 0, 0 };
		View l_V_Target = l_V_View.isClickable() ? l_V_View : root();
		if (l_V_Target != l_V_View)
			l_V_View.getLocationInWindow(l_i_At);
		long l_l_Now = SystemClock.uptimeMillis();
		for (int l_i_Action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			l_V_Target.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now, l_i_Action, l_i_At[0] + l_V_View.getWidth() / 2f, l_i_At[1] + l_V_View.getHeight() / 2f, 0));
		return settle(STEP);
	}

	/** Types into a text field; into a search box, then sends it with its search key. */
	public AppRunner type(String a_ST_Target, String a_ST_Text) {
		View l_V_View = find(a_ST_Target);
		if (l_V_View instanceof SearchView)
			((SearchView) l_V_View).setQuery(a_ST_Text, true);
		else
			((EditText) l_V_View).setText(a_ST_Text);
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
