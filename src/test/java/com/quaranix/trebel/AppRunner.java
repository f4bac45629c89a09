package com.quaranix.trebel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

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
	// how long the device's media player takes each stream and video file to be, in ms
	private static final int MEDIA_LENGTH = 30000;
	private static Object g_App;
	public Activity m_Activity;
	// the last activity the app started, its own or another app's, with its request code
	public ShadowActivity.IntentForResult m_IFR_Started;
	// set once Back closed the app's last screen: no step can follow
	public String m_ST_Closed;
	private ActivityController<? extends Activity> m_AC_Activity;
	// the open screens under m_Activity, each with the request that opened the one above it
	private final ArrayDeque<ActivityController<? extends Activity>> m_DQ_Under = new ArrayDeque<>();
	private final ArrayDeque<ShadowActivity.IntentForResult> m_DQ_Requests = new ArrayDeque<>();
	// what happened beside the screen since it was last printed; the last request answered by the user or another app
	private final List<String> m_L_News = new ArrayList<>();
	private int m_i_Toasts;
	private ShadowActivity.IntentForResult m_IFR_Other;
	// the address each web view last loaded, so that a page loads once
	private final Map<WebView, String> m_M_Pages = new WeakHashMap<>();
	// the device's other apps, each with what it takes: an action and a data type or scheme
	private static final String[][] g_ST_Apps = { { "gallery", Intent.ACTION_PICK, "image/*" }, { "camera", MediaStore.ACTION_IMAGE_CAPTURE, "" },
			{ "crop", "com.android.camera.action.CROP", "image/*" }, { "mail", Intent.ACTION_SENDTO, "mailto" }, { "sms", Intent.ACTION_VIEW, "vnd.android-dir/mms-sms" },
			{ "browser", Intent.ACTION_VIEW, "https" }, { "share", Intent.ACTION_SEND, "text/plain" } };

	/** Points the app's requests at the stand-in server on this machine. */
	public static void startServer() {
		// each test (each new application) meets the server as its data files start it
		if (g_Server == null || g_App != RuntimeEnvironment.getApplication()) {
			if (g_Server != null) {
				g_Server.stop();
			}
			g_Server = StubServer.start(0);
			g_App = RuntimeEnvironment.getApplication();
		}
		// set on each start: a test of its own server clears it
		System.setProperty("trebel.server", g_Server.getUrl());
		// a spinner tells its listener of a choice once laid out, as on a device, not at once without its view
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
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
		// a device with room for downloads, whose media player knows every stream as a 30 s preview (a video file too, see videos())
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
		ShadowMediaPlayer.setMediaInfoProvider(a_DS_Source -> new ShadowMediaPlayer.MediaInfo(MEDIA_LENGTH, 0));
		// a start has no library build going on and no My Music page yet; these statics outlive a test
		Common.setIsScanFinished(true);
		Activity_Tab_Playlists.BrowserPlaylistView = null;
		Activity_Tab_Playlists.BrowserTrackView = null;
		device();
		m_AC_Activity = Robolectric.buildActivity(LauncherActivity.class).setup();
		m_Activity = m_AC_Activity.get();
		return settle(STEP);
	}

	/**
	 * Lets the app's requests and posted work run, and follows the activity it starts; when that
	 * one finishes, the one under it gets its result, if it asked for one, and comes back.
	 */
	public AppRunner settle(long a_l_Millis) {
		// the wait counts from when the screen a tap opens is built
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		long l_l_End = System.currentTimeMillis() + a_l_Millis;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			services();
			pages(m_Activity.getWindow().getDecorView());
			Intent l_I_Next = Shadows.shadowOf(m_Activity).getNextStartedActivity();
			ShadowActivity.IntentForResult l_IFR_Next = Shadows.shadowOf(m_Activity).getNextStartedActivityForResult();
			if (l_IFR_Next != null) {
				m_IFR_Started = l_IFR_Next;
			}
			other(l_IFR_Next);
			allow(l_IFR_Next);
			if (l_I_Next != null && l_I_Next.getComponent() != null && l_I_Next.getComponent().getPackageName().equals(m_Activity.getPackageName())) {
				try {
					Class<? extends Activity> l_C_Class = Class.forName(l_I_Next.getComponent().getClassName()).asSubclass(Activity.class);
					if (!m_Activity.isFinishing()) {
						m_DQ_Under.push(m_AC_Activity.pause());
						m_DQ_Requests.push(l_IFR_Next);
					} else if (!m_DQ_Requests.isEmpty()) {
						// a closing screen that opens another: the new one answers the request
						m_DQ_Requests.pop();
						m_DQ_Requests.push(l_IFR_Next);
					}
					m_AC_Activity = Robolectric.buildActivity(l_C_Class, l_I_Next).setup();
					m_Activity = m_AC_Activity.get();
					l_l_End = System.currentTimeMillis() + a_l_Millis;
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else if (m_Activity.isFinishing() && !m_DQ_Under.isEmpty() && m_Activity.getClass().getName().startsWith(m_Activity.getPackageName())) {
				// the app's own screens that close give way; a library's (Facebook's log-in) waits for Back
				close();
				l_l_End = System.currentTimeMillis() + a_l_Millis;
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
		View l_V_Found = window(a_ST_Target) != null ? window(a_ST_Target) : find(root(), a_ST_Target);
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
				View l_V_Child = l_VG_Group.getChildAt(i);
				if (!shown(l_VG_Group, l_V_Child))
					continue;
				View l_V_Found = find(l_V_Child, a_ST_Target);
				if (l_V_Found != null) {
					return l_V_Found;
				}
			}
		}
		if (a_ST_Target.startsWith("id:")) {
			return a_V_View.getId() > 0 && a_V_View.getId() == m_Activity.getResources().getIdentifier(a_ST_Target.substring(3), "id", m_Activity.getPackageName())
					? a_V_View : null;
		}
		// the words of a text or of one of its lines; a button without text, as the action bar's Home ("Navigate up"), is named by its description
		return a_V_View instanceof TextView && (((TextView) a_V_View).getText().toString().trim().equalsIgnoreCase(a_ST_Target.trim())
				|| ("\n" + ((TextView) a_V_View).getText() + "\n").toLowerCase().contains("\n" + a_ST_Target.trim().toLowerCase() + "\n"))
				|| a_ST_Target.trim().equalsIgnoreCase(String.valueOf(a_V_View.getContentDescription())) ? a_V_View : null;
	}

	/** False for a child beside its parent's shown part, as a pager's other pages. */
	private static boolean shown(ViewGroup a_VG_Parent, View a_V_Child) {
		return a_VG_Parent.getWidth() == 0 || a_V_Child.getWidth() == 0
				|| a_V_Child.getRight() > a_VG_Parent.getScrollX() && a_V_Child.getLeft() < a_VG_Parent.getScrollX() + a_VG_Parent.getWidth();
	}

	/** Taps a view; a list row is tapped through its list; a link in a text by its words. */
	public AppRunner tap(String a_ST_Target) {
		if (find(root(), a_ST_Target) == null && link(root(), a_ST_Target)) {
			return settle(STEP);
		}
		if (find(root(), a_ST_Target) == null && a_ST_Target.contains(" in "))
			return tap(inRow(a_ST_Target));
		return tap(find(a_ST_Target));
	}

	public AppRunner tap(View a_V_View) {
		View l_V_View = a_V_View;
		for (View l_V_Row = l_V_View; l_V_Row.getParent() instanceof View; l_V_Row = (View) l_V_Row.getParent()) {
			if (l_V_Row.getParent() instanceof AdapterView) {
				if (listens(l_V_View, l_V_Row))
					return finger(l_V_Row, l_V_View);
				AdapterView<?> l_AV_List = (AdapterView<?>) l_V_Row.getParent();
				int l_i_Position = l_AV_List.getPositionForView(l_V_Row);
				l_AV_List.performItemClick(l_V_Row, l_i_Position, l_AV_List.getItemIdAtPosition(l_i_Position));
				return settle(STEP);
			}
			if (l_V_Row.isClickable()) {
				break;
			}
		}
		// a touch goes to the view under the finger; one that does not take it leaves it to the view around
		// it, at the same place (a tab strip's title is its strip's to take)
		long l_l_Now = SystemClock.uptimeMillis();
		float l_f_X = 0, l_f_Y = 0;
		while (!l_V_View.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now, MotionEvent.ACTION_DOWN, l_f_X, l_f_Y, 0)) && l_V_View.getParent() instanceof View) {
			View l_V_Parent = (View) l_V_View.getParent();
			l_f_X += l_V_View.getLeft() - l_V_Parent.getScrollX();
			l_f_Y += l_V_View.getTop() - l_V_Parent.getScrollY();
			l_V_View = l_V_Parent;
		}
		l_V_View.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now, MotionEvent.ACTION_UP, l_f_X, l_f_Y, 0));
		// a tapped tab turns its pager as frames are drawn
		while (!(l_V_View instanceof ViewPager) && l_V_View.getParent() instanceof View)
			l_V_View = (View) l_V_View.getParent();
		if (l_V_View instanceof ViewPager)
			frames(l_V_View);
		return settle(STEP);
	}

	private boolean link(View a_V_View, String a_ST_Words) {
		if (a_V_View.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (a_V_View instanceof ViewGroup) {
			for (int i = ((ViewGroup) a_V_View).getChildCount() - 1; i >= 0; i--) {
				if (link(((ViewGroup) a_V_View).getChildAt(i), a_ST_Words)) {
					return true;
				}
			}
		}
		if (a_V_View instanceof TextView && ((TextView) a_V_View).getText() instanceof Spanned) {
			Spanned l_SP_Text = (Spanned) ((TextView) a_V_View).getText();
			for (ClickableSpan l_CS_Link : l_SP_Text.getSpans(0, l_SP_Text.length(), ClickableSpan.class)) {
				if (l_SP_Text.subSequence(l_SP_Text.getSpanStart(l_CS_Link), l_SP_Text.getSpanEnd(l_CS_Link)).toString().equalsIgnoreCase(a_ST_Words.trim())) {
					l_CS_Link.onClick(a_V_View);
					return true;
				}
			}
		}
		return false;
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

	/** Presses the keyboard's action key (search, go, done) in a text field. */
	public AppRunner enter(String a_ST_Target) {
		((TextView) find(a_ST_Target)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return settle(STEP);
	}

	/** Chooses a spinner's item by its position. */
	public AppRunner pick(String a_ST_Target, int a_i_Position) {
		((AdapterView<?>) find(a_ST_Target)).setSelection(a_i_Position);
		return settle(100);
	}

	/** Presses Back; a screen that closes gives way to the one under it (see close()); the last one closes the app. */
	public AppRunner back() {
		m_Activity.onBackPressed();
		settle(1000);
		if (m_Activity.isFinishing() && m_DQ_Under.isEmpty()) {
			m_ST_Closed = "the app closed: Back on its last screen, " + m_Activity.getClass().getSimpleName();
			m_L_News.add(m_ST_Closed);
		} else if (m_Activity.isFinishing()) {
			close();
			settle(1000);
		}
		return this;
	}

	/** The closed screen gives way to the one under it, which gets its result if it asked for one. */
	private void close() {
		if (m_DQ_Under.isEmpty()) {
			return;
		}
		ShadowActivity l_SA_Closed = Shadows.shadowOf(m_Activity);
		ShadowActivity.IntentForResult l_IFR_Request = m_DQ_Requests.pop();
		ActivityController<? extends Activity> l_AC_Closed = m_AC_Activity.pause();
		m_AC_Activity = m_DQ_Under.pop();
		m_Activity = m_AC_Activity.get();
		if (l_IFR_Request.requestCode >= 0) {
			Shadows.shadowOf(m_Activity).receiveResult(l_IFR_Request.intent, l_SA_Closed.getResultCode(), l_SA_Closed.getResultIntent());
		}
		m_AC_Activity.resume();
		l_AC_Closed.stop().destroy();
	}

	/** Whether the text shows on the screen within 15 s: the app's requests may take a while. */
	public boolean shows(String a_ST_Text) {
		for (int i = 0; i < 30 && !text().contains(a_ST_Text); i++) {
			settle(500);
		}
		return text().contains(a_ST_Text);
	}

	/** The visible text on the screen, a line a view. */
	public String text() {
		StringBuilder l_SB_Text = new StringBuilder();
		text(root(), l_SB_Text);
		for (View l_V_Window : windows()) {
			l_SB_Text.append("[window ").append(l_V_Window.getClass().getSimpleName()).append("]\n");
			text(l_V_Window, l_SB_Text);
		}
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
				if (shown((ViewGroup) a_V_View, ((ViewGroup) a_V_View).getChildAt(i)))
					text(((ViewGroup) a_V_View).getChildAt(i), a_SB_Text);
			}
		}
	}

	public void screenshot(File a_F_File) throws Exception {
		View l_V_Root = root();
		Bitmap l_BM_Screen = Bitmap.createBitmap(Math.max(1, l_V_Root.getWidth()), Math.max(1, l_V_Root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas l_C_Screen = new Canvas(l_BM_Screen);
		l_V_Root.draw(l_C_Screen);
		for (View l_V_Window : windows()) {
			// where the window manager puts it: at its x and y, kept on the screen
			WindowManager.LayoutParams l_LP = (WindowManager.LayoutParams) l_V_Window.getLayoutParams();
			l_C_Screen.save();
			l_C_Screen.translate(Math.max(0, Math.min(l_LP.x, l_BM_Screen.getWidth() - l_V_Window.getWidth())), Math.max(0, Math.min(l_LP.y, l_BM_Screen.getHeight() - l_V_Window.getHeight())));
			l_V_Window.draw(l_C_Screen);
			l_C_Screen.restore();
		}
		a_F_File.getParentFile().mkdirs();
		FileOutputStream l_FOS_Out = new FileOutputStream(a_F_File);
		l_BM_Screen.compress(Bitmap.CompressFormat.PNG, 100, l_FOS_Out);
		l_FOS_Out.close();
	}

	/** "TARGET in ROW TEXT": the target inside the list row that shows the text. */
	private View inRow(String a_ST_Target) {
		int l_i_In = a_ST_Target.indexOf(" in ");
		View l_V_Row = find(a_ST_Target.substring(l_i_In + 4));
		while (l_V_Row.getParent() instanceof View && !(l_V_Row.getParent() instanceof AdapterView || l_V_Row.getParent() instanceof RecyclerView))
			l_V_Row = (View) l_V_Row.getParent();
		View l_V_Found = find(l_V_Row, a_ST_Target.substring(0, l_i_In));
		if (l_V_Found == null)
			throw new AssertionError("not on screen: " + a_ST_Target + "\n" + text());
		return l_V_Found;
	}

	/** Whether a view in a row, or one around it in the row, reacts to a touch itself (as a row's menu button). */
	private static boolean listens(View a_V_View, View a_V_Row) {
		for (View l_V = a_V_View; l_V != a_V_Row; l_V = (View) l_V.getParent()) {
			Object l_O_Info = ReflectionHelpers.getField(l_V, "mListenerInfo");
			if (l_O_Info != null && ReflectionHelpers.getField(l_O_Info, "mOnTouchListener") != null)
				return true;
		}
		return false;
	}

	/** A finger's touch on the row at the view's middle: the row hands it to what lies there. */
	private AppRunner finger(View a_V_Row, View a_V_View) {
		float l_f_X = a_V_View.getWidth() / 2f, l_f_Y = a_V_View.getHeight() / 2f;
		for (View l_V = a_V_View; l_V != a_V_Row; l_V = (View) l_V.getParent()) {
			l_f_X += l_V.getLeft() - ((View) l_V.getParent()).getScrollX();
			l_f_Y += l_V.getTop() - ((View) l_V.getParent()).getScrollY();
		}
		long l_l_Now = SystemClock.uptimeMillis();
		a_V_Row.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now, MotionEvent.ACTION_DOWN, l_f_X, l_f_Y, 0));
		a_V_Row.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now, MotionEvent.ACTION_UP, l_f_X, l_f_Y, 0));
		return settle(STEP);
	}

	/**
	 * The device's part: it grants the manifest's install-time permissions, has a location fix
	 * (-Dlocation=LAT,LONG), an address book (TestContacts), the other apps the app asks for and an accelerometer.
	 */
	private void device() {
		Application l_A_App = RuntimeEnvironment.getApplication();
		PackageManager l_PM = l_A_App.getPackageManager();
		try {
			// all but the runtime ones, which the user allows when asked, and the special window one
			for (String l_ST_Permission : l_PM.getPackageInfo(l_A_App.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
				if (!l_ST_Permission.matches(".*(LOCATION|CAMERA|CONTACTS|CALENDAR|SMS|PHONE|CALL_LOG|STORAGE|AUDIO|SENSORS|ACCOUNTS|ALERT_WINDOW).*"))
					Shadows.shadowOf(l_A_App).grantPermissions(l_ST_Permission);
			for (String[] l_ST_App : g_ST_Apps) {
				ComponentName l_CN = new ComponentName("org.example." + l_ST_App[0], "org.example." + l_ST_App[0] + ".Main");
				IntentFilter l_IF = new IntentFilter(l_ST_App[1]);
				l_IF.addCategory(Intent.CATEGORY_DEFAULT);
				if (l_ST_App[2].contains("/"))
					l_IF.addDataType(l_ST_App[2]);
				else if (!l_ST_App[2].isEmpty())
					l_IF.addDataScheme(l_ST_App[2]);
				Shadows.shadowOf(l_PM).addActivityIfNotPresent(l_CN);
				Shadows.shadowOf(l_PM).addIntentFilterForActivity(l_CN, l_IF);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		String[] l_ST_Fix = System.getProperty("location", "34.0626,-118.4469").split(",");
		location(Double.parseDouble(l_ST_Fix[0]), Double.parseDouble(l_ST_Fix[1]));
		TestContacts.install();
		// an accelerometer; the manifest's receivers noted
		Shadows.shadowOf((SensorManager) l_A_App.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (ShadowApplication.Wrapper l_W_Receiver : Shadows.shadowOf(l_A_App).getRegisteredReceivers())
			m_AL_Manifest.add(l_W_Receiver.broadcastReceiver);
	}

	/** The device's location fix from now on. */
	public AppRunner location(double a_d_Latitude, double a_d_Longitude) {
		LocationManager l_LM = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l_Location = new Location(LocationManager.GPS_PROVIDER);
		l_Location.setLatitude(a_d_Latitude);
		l_Location.setLongitude(a_d_Longitude);
		l_Location.setTime(System.currentTimeMillis());
		Shadows.shadowOf(l_LM).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(l_LM).simulateLocation(l_Location);
		return this;
	}

	/**
	 * Answers the app's permission request as a user who allows it, through the platform's own path: the
	 * activity's result for the request clears its pending request and hands the answer on (to a fragment too).
	 */
	private void allow(ShadowActivity.IntentForResult a_IFR) {
		if (a_IFR == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(a_IFR.intent.getAction()))
			return;
		String[] l_ST_Asked = a_IFR.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(l_ST_Asked);
		m_L_News.add("allowed: " + String.join(", ", l_ST_Asked));
		Shadows.shadowOf(m_Activity).receiveResult(a_IFR.intent, Activity.RESULT_OK, new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, l_ST_Asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[l_ST_Asked.length]));
	}

	/** Notes a request the app makes of another app (a chooser's by the one it holds); one for a result waits for answer(). */
	private void other(ShadowActivity.IntentForResult a_IFR) {
		// the app's own screens, and the system's permission question, which allow() answers
		if (a_IFR == null || a_IFR.intent.getComponent() != null && a_IFR.intent.getComponent().getPackageName().equals(m_Activity.getPackageName())
				|| PackageManager.ACTION_REQUEST_PERMISSIONS.equals(a_IFR.intent.getAction()))
			return;
		Intent l_I = Intent.ACTION_CHOOSER.equals(a_IFR.intent.getAction()) ? (Intent) a_IFR.intent.getParcelableExtra(Intent.EXTRA_INTENT) : a_IFR.intent;
		StringBuilder l_SB = new StringBuilder("another app: ").append(l_I.getAction());
		if (l_I.getData() != null)
			l_SB.append(' ').append(Uri.decode(l_I.getDataString()));
		if (l_I.getType() != null)
			l_SB.append(' ').append(l_I.getType());
		for (String l_ST_Key : l_I.getExtras() == null ? new String[0] : l_I.getExtras().keySet().toArray(new String[0]))
			if (l_I.getExtras().get(l_ST_Key) instanceof CharSequence || l_I.getExtras().get(l_ST_Key) instanceof Uri)
				l_SB.append(' ').append(l_ST_Key.substring(l_ST_Key.lastIndexOf('.') + 1)).append('=').append(l_I.getExtras().get(l_ST_Key));
		m_L_News.add(l_SB.toString());
		if (a_IFR.requestCode >= 0)
			m_IFR_Other = a_IFR;
	}

	/**
	 * Answers the app's last request for a result of another app as that app does with a picture:
	 * a gallery gives it, a camera or crop writes it where it is told (a crop at its size).
	 */
	public AppRunner answer(File a_F_Picture) throws Exception {
		Intent l_I_Asked = m_IFR_Other.intent, l_I_Data = new Intent();
		Uri l_U_Out = l_I_Asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File l_F_Out = l_U_Out != null ? new File(l_U_Out.getPath()) : File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		byte[] l_B_Picture = Files.readAllBytes(a_F_Picture.toPath());
		Bitmap l_BM = BitmapFactory.decodeByteArray(l_B_Picture, 0, l_B_Picture.length);
		if (l_I_Asked.getIntExtra("outputX", 0) > 0)
			l_BM = Bitmap.createScaledBitmap(l_BM, l_I_Asked.getIntExtra("outputX", 0), l_I_Asked.getIntExtra("outputY", 0), true);
		try (FileOutputStream l_FOS = new FileOutputStream(l_F_Out)) {
			l_BM.compress(Bitmap.CompressFormat.PNG, 100, l_FOS);
		}
		if (l_U_Out == null)
			l_I_Data.setData(Uri.fromFile(l_F_Out));
		m_IFR_Other = null;
		Shadows.shadowOf(m_Activity).receiveResult(l_I_Asked, Activity.RESULT_OK, l_I_Data);
		return settle(STEP);
	}

	/** What happened beside the screen since the last call: toasts, permissions allowed, other apps' requests. */
	public String news() {
		List<Toast> l_L_Toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; m_i_Toasts < l_L_Toasts.size(); m_i_Toasts++) {
			String l_ST_Text = ReflectionHelpers.getField(Shadow.extract(l_L_Toasts.get(m_i_Toasts)), "text");
			m_L_News.add("toast: " + (l_ST_Text != null ? l_ST_Text : l_L_Toasts.get(m_i_Toasts).getView() == null ? "" : textOf(l_L_Toasts.get(m_i_Toasts).getView())).trim());
		}
		StringBuilder l_SB = new StringBuilder();
		for (String l_ST : m_L_News)
			l_SB.append("[").append(l_ST).append("]\n");
		m_L_News.clear();
		return l_SB.toString();
	}

	private String textOf(View a_V_View) {
		StringBuilder l_SB = new StringBuilder();
		text(a_V_View, l_SB);
		return l_SB.toString();
	}

	// What the device does beside the screen: its services, its clock, sensor, network, headset and notification.

	// the services the app runs, by class name
	private final HashMap<String, ServiceController<? extends Service>> m_HM_Services = new HashMap<>();
	private int m_i_StartId;
	private final Set<Intent> m_HS_Started = Collections.newSetFromMap(new IdentityHashMap<>());
	// the manifest's receivers, which Robolectric registers at the start: the platform's device
	// broadcasts reach only the receivers the app registers while it runs
	private final ArrayList<BroadcastReceiver> m_AL_Manifest = new ArrayList<>();

	/** As the system does: each service the app starts is created and gets its start command; one stopped ends. */
	private void services() {
		ShadowApplication l_SA_App = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (String l_ST_Name : new ArrayList<>(m_HM_Services.keySet())) {
			if (Shadows.shadowOf(m_HM_Services.get(l_ST_Name).get()).isStoppedBySelf())
				m_HM_Services.remove(l_ST_Name).destroy();
		}
		for (Intent l_I_Stop; (l_I_Stop = l_SA_App.getNextStoppedService()) != null; ) {
			if (l_I_Stop.getComponent() != null && m_HM_Services.containsKey(l_I_Stop.getComponent().getClassName()))
				m_HM_Services.remove(l_I_Stop.getComponent().getClassName()).destroy();
		}
		for (Intent l_I_Start : l_SA_App.getAllStartedServices()) {
			// the starts stay listed for the tests that read them
			if (!m_HS_Started.add(l_I_Start))
				continue;
			String l_ST_Name = l_I_Start.getComponent().getClassName();
			try {
				if (!m_HM_Services.containsKey(l_ST_Name))
					m_HM_Services.put(l_ST_Name, Robolectric.buildService(Class.forName(l_ST_Name).asSubclass(Service.class), l_I_Start).create());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			m_HM_Services.get(l_ST_Name).withIntent(l_I_Start).startCommand(0, ++m_i_StartId);
		}
	}

	/** The running service of that class, or null. */
	public <T extends Service> T service(Class<T> a_C_Service) {
		settle(0);
		ServiceController<? extends Service> l_SC_Service = m_HM_Services.get(a_C_Service.getName());
		return l_SC_Service == null ? null : a_C_Service.cast(l_SC_Service.get());
	}

	/** Lets a_l_Millis pass on the app's clock too, as fast as the real one: what the app put off runs as it falls due. */
	public AppRunner pass(long a_l_Millis) {
		long l_l_Start = System.currentTimeMillis();
		for (long l_l_Passed = 0; l_l_Passed < a_l_Millis; ) {
			long l_l_Step = Math.min(a_l_Millis - l_l_Passed, Math.max(10, System.currentTimeMillis() - l_l_Start - l_l_Passed));
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(l_l_Step));
			videos(m_Activity.getWindow().getDecorView(), l_l_Step);
			l_l_Passed += l_l_Step;
			settle(0);
		}
		return this;
	}

	/** The shown videos that play run on for the time passed and complete at their length; one whose file is not there fails, as on a device. */
	private void videos(View a_V_View, long a_l_Millis) {
		for (int i = 0; a_V_View instanceof ViewGroup && i < ((ViewGroup) a_V_View).getChildCount(); i++)
			videos(((ViewGroup) a_V_View).getChildAt(i), a_l_Millis);
		if (!(a_V_View instanceof VideoView) || !((VideoView) a_V_View).isPlaying())
			return;
		VideoView l_VV = (VideoView) a_V_View;
		ShadowVideoView l_SVV = Shadows.shadowOf(l_VV);
		if (l_SVV.getVideoPath() != null && !new File(l_SVV.getVideoPath()).isFile()) {
			l_VV.stopPlayback();
			if (l_SVV.getOnErrorListener() != null)
				l_SVV.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} else if (l_VV.getCurrentPosition() + a_l_Millis < MEDIA_LENGTH) {
			l_VV.seekTo((int) (l_VV.getCurrentPosition() + a_l_Millis));
		} else {
			l_VV.seekTo(MEDIA_LENGTH);
			l_VV.pause();
			if (l_SVV.getOnCompletionListener() != null)
				l_SVV.getOnCompletionListener().onCompletion(null);
		}
	}

	/**
	 * Swipes a pager (the target or the one around it) to its next page: a finger drawn from its right to its
	 * left, across the target (a page strip's drag is the strip's). The pager moves as frames are drawn,
	 * which Robolectric does not draw by itself: a frame each 16 ms until it rests on its page.
	 */
	public AppRunner swipe(String a_ST_Target) {
		View l_V_Target = find(a_ST_Target), l_V_Pager = l_V_Target;
		float l_f_Y = l_V_Target.getHeight() / 2f;
		for (; !(l_V_Pager instanceof ViewPager) && l_V_Pager.getParent() instanceof View; l_V_Pager = (View) l_V_Pager.getParent())
			l_f_Y += l_V_Pager.getTop() - ((View) l_V_Pager.getParent()).getScrollY();
		float l_f_Width = l_V_Pager.getWidth();
		long l_l_Down = SystemClock.uptimeMillis();
		l_V_Pager.dispatchTouchEvent(MotionEvent.obtain(l_l_Down, l_l_Down, MotionEvent.ACTION_DOWN, l_f_Width * 0.9f, l_f_Y, 0));
		for (int i = 1; i <= 8; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			l_V_Pager.dispatchTouchEvent(MotionEvent.obtain(l_l_Down, SystemClock.uptimeMillis(), i < 8 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					l_f_Width * (0.9f - i * 0.1f), l_f_Y, 0));
		}
		frames(l_V_Pager);
		return pass(1000);
	}

	/** Draws a frame each 16 ms of the app's time until the pager rests on its page. */
	private void frames(View a_V_Pager) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View l_V_Root = m_Activity.getWindow().getDecorView();
		Canvas l_C_Frame = new Canvas(Bitmap.createBitmap(Math.max(1, l_V_Root.getWidth()), Math.max(1, l_V_Root.getHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 120 && (int) ReflectionHelpers.getField(a_V_Pager, "mScrollState") != ViewPager.SCROLL_STATE_IDLE; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			l_V_Root.draw(l_C_Frame);
		}
	}

	/** Shakes the phone: the accelerometer reads hard jolts, then calm once the shake is over. */
	public AppRunner shake() {
		SensorManager l_SM_Sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor l_S_Accelerometer = l_SM_Sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 6; i++) {
			Shadows.shadowOf(l_SM_Sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(l_S_Accelerometer, new float[] { i % 2 == 0 ? 25 : -25, 0, 9.81f }).build());
			pass(100);
		}
		pass(2500);
		Shadows.shadowOf(l_SM_Sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(l_S_Accelerometer, new float[] { 0, 0, 9.81f }).build());
		return settle(STEP);
	}

	/** Turns the network off or on: the connection changes, and the platform says so to the receivers the app registered. */
	public AppRunner network(boolean a_b_On) {
		ConnectivityManager l_CM_Network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(l_CM_Network).setActiveNetworkInfo(a_b_On
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return settle(STEP);
	}

	/** Pulls out the headset's plug. */
	public AppRunner unplug() {
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		return settle(STEP);
	}

	/** A platform broadcast: it reaches the receivers the app registered while it runs, not the manifest's. */
	private void broadcast(Intent a_I_Intent) {
		for (ShadowApplication.Wrapper l_W_Receiver : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (!m_AL_Manifest.contains(l_W_Receiver.broadcastReceiver) && l_W_Receiver.intentFilter.matchAction(a_I_Intent.getAction()))
				l_W_Receiver.broadcastReceiver.onReceive(l_W_Receiver.context, a_I_Intent);
		}
	}

	/** Presses a headset's media button: its press and release go to the receiver the app registered with AudioManager. */
	public AppRunner button(int a_i_KeyCode) throws Exception {
		Object l_O_Helper = ReflectionHelpers.callStaticMethod(Class.forName("android.media.session.MediaSessionLegacyHelper"), "getHelper",
				ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
		Map<PendingIntent, ?> l_M_Receivers = ReflectionHelpers.getField(l_O_Helper, "mSessions");
		HashSet<ComponentName> l_HS_Receivers = new HashSet<>();
		for (PendingIntent l_PI_Receiver : l_M_Receivers.keySet())
			l_HS_Receivers.add(Shadows.shadowOf(l_PI_Receiver).getSavedIntent().getComponent());
		for (ComponentName l_CN_Receiver : l_HS_Receivers) {
			for (int l_i_Action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(l_CN_Receiver)
						.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(l_i_Action, a_i_KeyCode)));
			}
		}
		return settle(STEP);
	}

	/** Taps a button of the app's notifications by its title (Pause, Next, ...): its PendingIntent is sent. */
	public AppRunner notification(String a_ST_Button) throws Exception {
		NotificationManager l_NM_Manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification l_N_Shown : Shadows.shadowOf(l_NM_Manager).getAllNotifications()) {
			for (Notification.Action l_A_Button : l_N_Shown.actions == null ? new Notification.Action[0] : l_N_Shown.actions) {
				if (a_ST_Button.trim().equalsIgnoreCase(String.valueOf(l_A_Button.title))) {
					l_A_Button.actionIntent.send();
					return settle(STEP);
				}
			}
		}
		throw new AssertionError("no notification button: " + a_ST_Button);
	}

	// The device's web views and the windows the app adds beside its screens.

	/**
	 * As a web view does: the page it was told to load comes from the stand-in server, or fails as
	 * offline for a host the server does not stand in for, and its client hears the page start and finish.
	 */
	private void pages(View a_V_View) {
		if (a_V_View instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) a_V_View).getChildCount(); i++)
				pages(((ViewGroup) a_V_View).getChildAt(i));
		if (!(a_V_View instanceof WebView))
			return;
		WebView l_WV = (WebView) a_V_View;
		String l_ST_Url = Shadows.shadowOf(l_WV).getLastLoadedUrl();
		if (l_ST_Url == null || !l_ST_Url.startsWith("http") || l_ST_Url.equals(m_M_Pages.put(l_WV, l_ST_Url)))
			return;
		String l_ST_Fetch = Common.rewriteUrl(l_ST_Url), l_ST_Address = l_ST_Fetch.substring(g_Server.getUrl().length() + 1);
		WebViewClient l_WVC = Shadows.shadowOf(l_WV).getWebViewClient() != null ? Shadows.shadowOf(l_WV).getWebViewClient() : new WebViewClient();
		l_WVC.onPageStarted(l_WV, l_ST_Url, null);
		if (!g_Server.serves(l_ST_Address.split("[/?]")[0])) {
			l_WVC.onReceivedError(l_WV, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", l_ST_Url);
			m_L_News.add("page " + l_ST_Address + ": not loaded, no connection");
		} else {
			try {
				HttpURLConnection l_HUC = (HttpURLConnection) new URL(l_ST_Fetch).openConnection();
				int l_i_Status = l_HUC.getResponseCode();
				try (InputStream l_IS = l_i_Status < 400 ? l_HUC.getInputStream() : l_HUC.getErrorStream()) {
					String l_ST_Page = new String(l_IS.readAllBytes(), StandardCharsets.UTF_8);
					l_WV.loadDataWithBaseURL(l_ST_Url, l_ST_Page, l_HUC.getContentType(), "utf-8", l_ST_Url);
					m_L_News.add("page " + l_ST_Address + (l_i_Status < 400 ? "" : " (" + l_i_Status + ")") + ": "
							+ l_ST_Page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		l_WVC.onPageFinished(l_WV, l_ST_Url);
	}

	/** The windows the app adds through the window manager beside its screens' and dialogs' (the chat head), the last added on top. */
	private List<View> windows() {
		List<View> l_L_Windows = new ArrayList<>();
		WindowManager l_WM = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View l_V_Window : ((ShadowWindowManagerImpl) Shadow.extract(l_WM)).getViews())
			if (l_V_Window.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) l_V_Window.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && l_V_Window.getVisibility() == View.VISIBLE)
				l_L_Windows.add(0, l_V_Window);
		return l_L_Windows;
	}

	/** The target in the windows the app adds, the top one first; a window is also named by its view's class, as printed. */
	private View window(String a_ST_Target) {
		for (View l_V_Window : windows()) {
			View l_V_Found = a_ST_Target.trim().equals(l_V_Window.getClass().getSimpleName()) ? l_V_Window : find(l_V_Window, a_ST_Target);
			if (l_V_Found != null)
				return l_V_Found;
		}
		return null;
	}
}
