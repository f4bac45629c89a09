/*
 * Shows the user's profile screen: a header with name, avatar and follower labels above a two-page
 * pager, plus static helpers that PUT profile fields, sharing flags and a new or removed avatar to
 * a web API through the Volley queue. Edited values live in static fields of
 * Activity_Settings_Profile and are read from there only when a request builds its parameters. A
 * successful profile PUT leads to Update_User_Info, which copies the same values into the local
 * user row, preferences and analytics. Avatar changes flow from selectImage to a picker or camera,
 * then to a crop activity, then through onActivityResult_ to onCropSucceed, which shows, saves and
 * uploads the cropped bitmap. The context, app object and views are static fields first set in
 * onCreateView, so the static helpers need a view to have been created.
 */
package com.quaranix.trebel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTitleStrip;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.utils.CustomViewPager;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.volley.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also takes the camera permission result. Most of its state is static and shared by
 * every instance, and each new onCreateView overwrites it.
 */
public class Activity_Profile extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
	/** Request code for launching the camera. */
	private static final int REQUEST_CAMERA = 0;
	/** Request code for launching the image gallery. */
	private static final int REQUEST_GALLERY = REQUEST_CAMERA + 1;
	/** Request code for cropping the selected or captured image. */
	private static final int REQUEST_CROP = REQUEST_CAMERA + 2;

	/**
	 * Header labels bound in onCreateView. Update_User_Info and onCropSucceed show
	 * l_TV_lblImageName only while the stored avatar is blank and hide it once an avatar exists.
	 */
	static TextView l_TV_lblImageName, l_TV_lblName, l_TV_lblAddress,
			l_TV_lblGroup, l_TV_lblAgeGender, l_TV_lblFollowersCount,
			l_TV_lblLastSeen;

	public static TextView l_TV_lblFollowers;

	/**
	 * Avatar view. Touching it opens the photo menu, and sendImage reads its drawable as the
	 * upload body, so it must hold a BitmapDrawable by the time that request is sent.
	 */
	public static ImageView imageView;

	/**
	 * Avatar side in pixels: 180 scaled by the density and truncated. With density 2.0 this is
	 * 360, and with 1.5 it is 270. It is computed once when the class is initialised, so
	 * Common.g_fDensity must already be set by then.
	 */
	private static final int AVATAR_SIZE = (int) (180 * Common.g_fDensity);

	public PagerTitleStrip pagerTabStrip;

	/**
	 * The last photo menu shown, kept so that its Cancel entry can dismiss it.
	 */
	private static AlertDialog m_AlertDialog_photo;

	private CustomViewPager mViewPager;

	/**
	 * Application object cast to Common. It supplies the progress dialog, database access, cache
	 * folders and error dialogs for every request here.
	 */
	private static Common mApp;

	/**
	 * The first two children of the title strip, read again on each updateUI call.
	 */
	static View nextChildActivity;
	static View nextChildSongs;
	/**
	 * Time in milliseconds when the screen was last shown. It is set in onCreateView and onResume
	 * and read in onStop.
	 */
	private long m_enter_time = 0;
	/**
	 * Host activity saved in onCreateView. It is used both as a Context and, by casting, as the
	 * FragmentActivity that starts pickers.
	 */
	private static Context m_CNT_Context;

	/**
	 * Entries of the last photo menu: three without an avatar and four with one. The click handler
	 * relies on this order.
	 */
	static String items[] = null;
	/**
	 * Both sizes are 18, so the two page titles differ only in font.
	 */
	static int small = 18;
	static int large = 18;

	DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On Up/home, the edited profile and the sharing flags are sent before the action bar is
		// reset. The item still goes to super afterwards.
		if (item.getItemId() == android.R.id.home) {
			sendData();
			sendShareFileds();
			Activity_Main
					.initActionBar((FragmentActivity) m_CNT_Context, true);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restyles the first two title views and installs a new adapter on each call. currentposition
	 * only reaches the adapter, and the pager always returns to page 0.
	 */
	void updateUI(int currentposition) {

		nextChildActivity = pagerTabStrip.getChildAt(0);
		nextChildSongs = pagerTabStrip.getChildAt(1);

		TextView textViewToConvert;
		// A strip child that is not a TextView is left unstyled.
		if (nextChildActivity instanceof TextView) {
			textViewToConvert = (TextView) nextChildActivity;
			textViewToConvert.setTextSize(small);
			textViewToConvert.setTypeface(Common.FC_SECONDARY_FONT);
			if (Common.isDefaultTheme)
				textViewToConvert.setTextColor(Common.FC_PRIMARY_COLOR);
			else
				textViewToConvert.setTextColor(Common.FC_BACKGROUND_COLOR);
		}

		if (nextChildSongs instanceof TextView) {
			textViewToConvert = (TextView) nextChildSongs;
			textViewToConvert.setTextSize(large);
			textViewToConvert.setTypeface(Common.FC_PRIMARY_FONT);

			if (Common.isDefaultTheme)
				textViewToConvert.setTextColor(Common.FC_PRIMARY_COLOR);
			else
				textViewToConvert.setTextColor(Common.FC_BACKGROUND_COLOR);
		}

		// The child fragment manager keeps the two pages nested under this fragment rather than in
		// the activity.
		FragmentManager fm = getChildFragmentManager();
		mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(fm,
				currentposition);
		mViewPager.setAdapter(mDemoCollectionPagerAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		// Forces the strip to redraw with the new typefaces and colours.
		pagerTabStrip.invalidate();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		LinearLayout mLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_profile_main, container, false);
		// Needed so that onOptionsItemSelected receives the home item.
		setHasOptionsMenu(true);
		m_enter_time = System.currentTimeMillis();

		// These two statics must be set before any static helper in this class runs, since every
		// one of them reaches m_CNT_Context or mApp.
		m_CNT_Context = getActivity();
		mApp = ((Common) m_CNT_Context.getApplicationContext());

		pagerTabStrip = (PagerTitleStrip) mLayout
				.findViewById(R.id.pager_title_strip);
		// The default theme uses the detail colour for the strip and any other theme uses the
		// secondary colour.
		if (Common.isDefaultTheme)
			pagerTabStrip.setBackgroundColor(Common.FC_DETAIL_COLOR);
		else
			pagerTabStrip.setBackgroundColor(Common.FC_SECONDARY_COLOR);
		mViewPager = (CustomViewPager) mLayout.findViewById(R.id.pager);

		l_TV_lblImageName = (TextView) mLayout.findViewById(R.id.textViewName);
		l_TV_lblName = (TextView) mLayout
				.findViewById(R.id.textFirstLastName);
		l_TV_lblAddress = (TextView) mLayout
				.findViewById(R.id.textAddress);
		l_TV_lblGroup = (TextView) mLayout.findViewById(R.id.textGroup);
		l_TV_lblAgeGender = (TextView) mLayout
				.findViewById(R.id.textAgeSex);
		l_TV_lblFollowers = (TextView) mLayout.findViewById(R.id.textFollowers);
		l_TV_lblFollowersCount = (TextView) mLayout
				.findViewById(R.id.textFollowersCount);
		l_TV_lblLastSeen = (TextView) mLayout.findViewById(R.id.textLastSeen);
		imageView = (ImageView) mLayout.findViewById(R.id.imageView1);
		mLayout.findViewById(R.id.Background).setBackgroundColor(
				Common.FC_BACKGROUND_COLOR);
		mLayout.findViewById(R.id.mainBackground).setBackgroundColor(
				Common.FC_BACKGROUND_COLOR);
		l_TV_lblImageName.setTypeface(Common.FC_SECONDARY_FONT);
		l_TV_lblImageName.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblName.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblName.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblAddress.setTypeface(Common.FC_SECONDARY_FONT);
		l_TV_lblAddress.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblAgeGender.setTypeface(Common.FC_SECONDARY_FONT);
		l_TV_lblAgeGender.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblFollowers.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblFollowers.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblFollowersCount.setTypeface(Common.FC_PRIMARY_FONT);
		l_TV_lblFollowersCount.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblLastSeen.setTextColor(Common.FC_PRIMARY_COLOR);
		l_TV_lblGroup.setTypeface(Common.FC_SECONDARY_FONT);
		l_TV_lblGroup.setTextColor(Common.FC_PRIMARY_COLOR);

		// Only ACTION_UP opens the menu. Returning true consumes every touch event, and
		// performClick still reports the click for accessibility.
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					selectImage();
					v.performClick();
					break;
				}
				return true;
			}
		});

		// Builds the pager once the views above exist, since updateUI reads pagerTabStrip and
		// mViewPager.
		updateUI(0);

		return mLayout;
	}

	/**
	 * Uploads the shown avatar with PUT. The key and secret of the stored product go in the query
	 * string, so product must not be null. The success reply is ignored, and an error closes the
	 * progress dialog and shows the network error.
	 */
	private static void sendImage() {
		StringRequest jsonObjReq = new StringRequest(Request.Method.PUT,
				"https://api.musicservice.example/me/image?key="
						+ Activity_Settings_Profile.product.COLUMN_KEY
						+ "&secret="
						+ Activity_Settings_Profile.product.COLUMN_SECRET,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mApp.dismissProgressDialog();
						mApp.NoInternetError(m_CNT_Context);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// No extra headers are added.
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// The body is built only when Volley sends the request, from whatever bitmap
				// imageView holds at that moment. It is PNG (the quality 100 is ignored for this
				// lossless format) and then Base64 with DEFAULT flags, which inserts line breaks.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bmp = ((BitmapDrawable) (imageView.getDrawable()))
						.getBitmap();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				return Base64.encode(baos.toByteArray(), Base64.DEFAULT);
			}
		};
		// Adding request to request queue
		VolleySingleton.getInstance(m_CNT_Context).addToRequestQueue(
				jsonObjReq, TrebelURL.tag_string_req);
	}

	/**
	 * Does nothing without a stored product or when offline. Otherwise it PUTs the profile fields
	 * as form parameters, and a success runs Update_User_Info to copy the same values locally.
	 */
	public static void sendData() {
		if (Activity_Settings_Profile.product == null || !Common.internetON())
			return;

		StringRequest jsonObjReq = new StringRequest(Request.Method.PUT,
				"https://api.musicservice.example/2.0/me?key="
						+ Activity_Settings_Profile.product.COLUMN_KEY
						+ "&secret="
						+ Activity_Settings_Profile.product.COLUMN_SECRET,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Update_User_Info();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mApp.NoInternetError(m_CNT_Context);
					}
				}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				// A coordinate of exactly 0 counts as unknown and is left out of the request.
				if (Common.mLongitude != (double) 0)
					params.put("longitude", "" + Common.mLongitude);
				if (Common.mLatitude != (double) 0)
					params.put("latitude", "" + Common.mLatitude);

				// These three values are read from the settings page's edit texts when the request
				// body is built, not when sendData is called.
				params.put("screenName", Activity_Settings_Profile.met_ScreenName
						.getText().toString());
				params.put("firstname", Activity_Settings_Profile.met_FirstName
						.getText().toString());
				params.put("lastname", Activity_Settings_Profile.met_LastName.getText()
						.toString());

				// The campus is sent only when an id has been set.
				if (!Common.g_ST_Campus_id.isEmpty())
					params.put("campus", Common.g_ST_Campus_id);

				// The age spinner's position 0 is the "not set" entry, so one is subtracted to
				// line up with the cases. Position 2 gives selection 1 and sends "18-20". Position
				// 0 gives -1 and sends no age, as Update_User_Info stores it; -1 gives -2 and "21".
				int selection = Activity_Settings_Profile.met_AgeGroup.getSelectedItemPosition() - 1;

				switch (selection) {
				case 0: // < 17
					params.put("ageGroup", "<17");
					break;
				case 1: // 18-20
					params.put("ageGroup", "18-20");
					break;
				case 2: // 21 +
					params.put("ageGroup", "21");
					break;
				case -1: // Not Set
					params.put("ageGroup", "");
					break;
				default:
					params.put("ageGroup", "21");
					break;
				}

				// Gender positions are used as they are: 1 gives M, 2 gives F, and 0, -1 (no
				// selection) or any other value sends an empty string.
				selection = Activity_Settings_Profile.met_Gender.getSelectedItemPosition();

				switch (selection) {
				case 1: // M
					params.put("gender", "M");
					break;
				case 2: // F
					params.put("gender", "F");
					break;
				case 0: // Not Set
					params.put("gender", "");
					break;
				case -1: // Not Set
					params.put("gender", "");
					break;
				default:
					params.put("gender", "");
					break;
				}

				return params;
			}
		};
		// Adding request to request queue
		VolleySingleton.getInstance(m_CNT_Context).addToRequestQueue(
				jsonObjReq, TrebelURL.tag_string_req);
	}

	/**
	 * Clears the avatar on the server by PUTting avatar as an empty value. It does not check
	 * product itself, so the caller must.
	 */
	private static void deleteAvatar() {
		StringRequest jsonObjReq = new StringRequest(Request.Method.PUT,
				"https://api.musicservice.example/2.0/me?key="
						+ Activity_Settings_Profile.product.COLUMN_KEY
						+ "&secret="
						+ Activity_Settings_Profile.product.COLUMN_SECRET,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// On success, both cached avatar files are removed before the profile is
						// reloaded.
						File avatar = new File(mApp.getCacheDirectory(),
								"avatar");
						if (avatar.exists())
							avatar.delete();

						File imag = new File(mApp.getCacheDirectory(), "image");
						if (imag.exists())
							imag.delete();

						// The caller already blanked the avatar column before sending, so
						// Update_User_Info sees no avatar and shows the placeholder label.
						Update_User_Info();
						mApp.getDBAccessHelper().dbUser.updateUserInfo(
								"avatar", "");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mApp.dismissProgressDialog();
						mApp.NoInternetError(m_CNT_Context);
					}
				}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("avatar", "");
				return params;
			}
		};
		// Adding request to request queue
		VolleySingleton.getInstance(m_CNT_Context).addToRequestQueue(
				jsonObjReq, TrebelURL.tag_string_req);
	}

	/**
	 * Closes any progress dialog, then, given a product and a connection, PUTs each sharing toggle
	 * as 1 or 0. On success it refreshes the settings header.
	 */
	public static void sendShareFileds() {
		mApp.dismissProgressDialog();
		if (Activity_Settings_Profile.product == null || !Common.internetON())
			return;

		StringRequest jsonObjReq = new StringRequest(Request.Method.PUT,
				"https://api.musicservice.example/share?key="
						+ Activity_Settings_Profile.product.COLUMN_KEY
						+ "&secret="
						+ Activity_Settings_Profile.product.COLUMN_SECRET,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mApp.dismissProgressDialog();
						Activity_Settings_Profile.updateTop();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mApp.dismissProgressDialog();
						mApp.NoInternetError(m_CNT_Context);
					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				// Each flag is 1 when its toggle is checked and 0 otherwise.
				params.put("firstname", Activity_Settings_Profile.mtb_FirstName.isChecked() ? "1" : "0");
				params.put("lastname", Activity_Settings_Profile.mtb_LastName.isChecked() ? "1" : "0");
				params.put("avatar", Activity_Settings_Profile.mtb_Photo.isChecked() ? "1" : "0");
				params.put("ageGroup", Activity_Settings_Profile.mtb_AgeGroup.isChecked() ? "1" : "0");
				params.put("gender", Activity_Settings_Profile.mtb_Gender.isChecked() ? "1" : "0");
				params.put("annonymous", Activity_Settings_Profile.mtb_Annonymus.isChecked() ? "1" : "0");
				// The two playlist flags are whatever isPlaylistShared returns for the playlists
				// named by these string resources.
				params.put("downloaded", mApp.getDBAccessHelper().dbPlaylists
								.isPlaylistShared(m_CNT_Context.getResources().getString(R.string.downloads)));
				params.put("played", mApp.getDBAccessHelper().dbPlaylists
								.isPlaylistShared(m_CNT_Context.getResources().getString(R.string.profile_top_played)));
				// Runs whenever Volley builds this request's parameters, which is when the request
				// is sent rather than when it is queued.
				mApp.publishPlaylists();

				return params;
			}
		};
		// Adding request to request queue
		VolleySingleton.getInstance(m_CNT_Context).addToRequestQueue(
				jsonObjReq, TrebelURL.tag_string_req);
	}

	/**
	 * Reloads the user row, writes the form values into it, and then feeds the stored row to
	 * analytics. It ends with updateTop in every case, even when no product is found.
	 */
	private static void Update_User_Info() {
		Activity_Settings_Profile.product = mApp.getDBAccessHelper().dbUser.findProduct();

		if (Activity_Settings_Profile.product != null) {
			// A blank avatar shows the placeholder label. Otherwise, the avatar column is
			// rewritten with the address derived from the user id.
			if (Activity_Settings_Profile.product.COLUMN_AVATAR.trim().isEmpty())
				l_TV_lblImageName.setVisibility(View.VISIBLE);
			else {
				mApp.getDBAccessHelper().dbUser.updateUserInfo("avatar",
								Common.TrebelUrl
										.getAvatar(Activity_Settings_Profile.product.COLUMN_USERID));
				l_TV_lblImageName.setVisibility(View.GONE);
			}

			mApp.getDBAccessHelper().dbUser.updateUserInfo("group_",
					Common.g_ST_Campus);
			mApp.getDBAccessHelper().dbUser.updateUserInfo("firstname",
					Activity_Settings_Profile.met_FirstName.getText().toString());
			mApp.getDBAccessHelper().dbUser.updateUserInfo("lastname",
					Activity_Settings_Profile.met_LastName.getText().toString());
			// The user row has no screen name, so the one sent is kept for the next opening
			Common.mSharedPreferences.edit().putString("screenName", Activity_Settings_Profile.met_ScreenName.getText().toString()).apply();
			// The age is stored by raw spinner position: 0 stores "", 1 "< 17", 2 "18-20" and 3
			// "21 +". Any other position leaves the column as it was. For example, position 3
			// stores "21 +" while sendData sends "21".
			int position = Activity_Settings_Profile.met_AgeGroup.getSelectedItemPosition();
			switch (position) {
			case 0:
				mApp.getDBAccessHelper().dbUser.updateUserInfo("ageGroup", "");
				break;
			case 1:
				mApp.getDBAccessHelper().dbUser.updateUserInfo("ageGroup", "< 17");
				break;
			case 2:
				mApp.getDBAccessHelper().dbUser.updateUserInfo("ageGroup", "18-20");
				break;
			case 3:
				mApp.getDBAccessHelper().dbUser.updateUserInfo("ageGroup", "21 +");
				break;
			}
			// Gender positions 0, 1 and 2 store "", M and F, and any other position leaves the
			// column unchanged.
			position = Activity_Settings_Profile.met_Gender.getSelectedItemPosition();
			switch (position) {
			case 0:
				mApp.getDBAccessHelper().dbUser.updateUserInfo("gender", "");
				break;
			case 1:
				mApp.getDBAccessHelper().dbUser.updateUserInfo("gender", "M");
				break;
			case 2:
				mApp.getDBAccessHelper().dbUser.updateUserInfo("gender", "F");
				break;
			}
			mApp.dismissProgressDialog();
			JSONObject profileJson = new JSONObject();
			try {
				// The row is read again, so the profile below reflects the writes just made.
				Activity_Settings_Profile.product = mApp.getDBAccessHelper().dbUser
						.findProduct();

				profileJson.put("$email", Common.g_ST_UserEmail);
				profileJson.put("$first_name",
						Activity_Settings_Profile.product.COLUMN_FIRSTNAME);
				profileJson.put("$last_name",
						Activity_Settings_Profile.product.COLUMN_LASTNAME);
				profileJson.put("$gender",
						Activity_Settings_Profile.product.COLUMN_GENDER);
				profileJson.put("Group",
						Activity_Settings_Profile.product.COLUMN_GROUP);
				profileJson.put("Settings Group",
						Activity_Settings_Profile.product.COLUMN_SettingsGroup);
				profileJson.put("$birthday",
						Activity_Settings_Profile.product.COLUMN_BIRTHDAY);
				profileJson.put("Age Group",
						Activity_Settings_Profile.product.COLUMN_AGEGROUP);
				profileJson.put("$birthday",
						Activity_Settings_Profile.product.COLUMN_BIRTHDAY);

				profileJson.put("mCountry",
						Activity_Settings_Profile.product.COLUMN_COUNTRY);
				profileJson.put("mAddress",
						Activity_Settings_Profile.product.COLUMN_ADDRESS);
				profileJson.put("mCity",
						Activity_Settings_Profile.product.COLUMN_CITY);
				profileJson.put("mState",
						Activity_Settings_Profile.product.COLUMN_STATE);
				profileJson.put("mZip",
						Activity_Settings_Profile.product.COLUMN_ZIP);
				profileJson.put("Longitude", Common.mLongitude);
				profileJson.put("Latitude", Common.mLatitude);
				profileJson.put("RegDate",
						Activity_Settings_Profile.product.COLUMN_REGDATE);
				profileJson.put("deviceID",
						Activity_Settings_Profile.product.COLUMN_DEVICEID);

			} catch (JSONException e1) {
				// If a put fails, the puts before it stay in profileJson, and that partial object
				// is still sent below.
				e1.printStackTrace();
			}

			// The user id is set for both events and the people record before the profile is
			// attached to it.
			Common.g_Mixpanel.identify(Common.g_ST_UserCarmenID);
			Common.g_Mixpanel.getPeople().identify(Common.g_ST_UserCarmenID);
			Common.g_Mixpanel.getPeople().set(profileJson);

			// These values are registered as properties to be sent with later analytics events.
			JSONObject superProps = new JSONObject();
			try {
				superProps.put("Settings Group",
						Activity_Settings_Profile.product.COLUMN_SettingsGroup);
				superProps.put("Group",
						Activity_Settings_Profile.product.COLUMN_GROUP);
				superProps.put("UserID", Common.g_ST_UserCarmenID);
				superProps.put("DeviceID",
						Activity_Settings_Profile.product.COLUMN_DEVICEID);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Common.g_Mixpanel.registerSuperProperties(superProps);

			// Refreshes the main menu so it shows the updated profile.
			Activity_Main.initMenu_();

		}
		Activity_Settings_Profile.updateTop();
	}

	/**
	 * Handles only REQUEST_CAMERA. A grant with exactly one result shows a short snackbar. A
	 * denial or an empty result array shows a dialog that cannot be cancelled and whose OK button
	 * only closes it. The photo menu is not reopened after a grant.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CAMERA) {
			// Received permission result for camera permission.
			// Check if the only required permission has been granted
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Camera permission has been granted
				Snackbar.make(Activity_Main.mSnackLayoutView, R.string.permision_available_camera,
						Snackbar.LENGTH_SHORT).show();
			} else {
				new QustomDialogBuilder(m_CNT_Context)
						.setCancelable(false)
						.setTitle(m_CNT_Context.getResources().getString(R.string.camera_state_required))
						.setMessage(
								m_CNT_Context.getResources().getString(R.string.camera_state_license))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}



	/** Requests the {@link android.Manifest.permission#CAMERA} permission. */
	private static void requestCameraPermissions() {
		// Show a rationale first if the system asks for one.
		if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)Activity_Main.m_CNT_Context, Manifest.permission.CAMERA)) {
			// When a rationale is due, the permission is asked for only after the user taps OK on
			// a snackbar that stays on screen.
			Snackbar.make(Activity_Main.mSnackLayoutView, R.string.permission_camera_rationale,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Request the permission. The result will be
							// received in onRequestPermissionResult().
							ActivityCompat.requestPermissions((Activity)Activity_Main.m_CNT_Context,
									new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
						}
					}).show();
		} else {
			// Camera permissions have not been granted yet, request them
			// directly.
			ActivityCompat.requestPermissions((Activity)Activity_Main.m_CNT_Context, new String[]{Manifest.permission.CAMERA},
					REQUEST_CAMERA);
		}
	}

	/**
	 * From Android M on, a missing camera permission is requested, and the method returns without
	 * a menu, even for the gallery choice. With no stored product, nothing happens. The menu has
	 * an extra Remove entry when an avatar is set.
	 */
	public static void selectImage() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Check if the Camera permission has been granted
			if (ActivityCompat.checkSelfPermission(Activity_Main.m_CNT_Context, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// Permission is missing and must be requested.
				requestCameraPermissions();
				return;
			}
		}

		if (Activity_Settings_Profile.product == null)
			return;

		if (Activity_Settings_Profile.product.COLUMN_AVATAR.trim().isEmpty())
			items = new String[] {
					m_CNT_Context.getResources().getString(
							R.string.profile_choose_photo),
					m_CNT_Context.getResources().getString(
							R.string.profile_take_photo),
					m_CNT_Context.getResources().getString(R.string.cancel) };
		else
			items = new String[] {
					m_CNT_Context.getResources().getString(
							R.string.profile_choose_photo),
					m_CNT_Context.getResources().getString(
							R.string.profile_take_photo),
					m_CNT_Context.getResources().getString(
							R.string.profile_remove_photo),
					m_CNT_Context.getResources().getString(R.string.cancel) };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				m_CNT_Context,
				android.R.layout.select_dialog_item, items);

		m_AlertDialog_photo = new AlertDialog.Builder(m_CNT_Context)
				.setCancelable(false)
				.setTitle("Set Profile Photo")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// With an avatar, indexes 0 to 3 mean gallery, camera, remove and cancel.
						// Without one, index 2 is cancel.
						if (item == 0) {// choose from gallery
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							// Each intent is started on the host activity only if some activity
							// can take it. Otherwise the tap does nothing, and the result goes to
							// the activity rather than this fragment.
							if (isIntentAvailable(intent)) {
								((FragmentActivity) m_CNT_Context)
										.startActivityForResult(intent,
												REQUEST_GALLERY);
							}

						} else if (item == 1) {// take new photo
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The old capture file is deleted first, so after the camera returns
							// the file holds only the new photo.
							File camaraCacheFile = getCamaraCacheFile();
							if (camaraCacheFile.exists()) {
								camaraCacheFile.delete();
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(camaraCacheFile));
							if (isIntentAvailable(intent)) {
								((FragmentActivity) m_CNT_Context)
										.startActivityForResult(intent,
												REQUEST_CAMERA);
							}

						} else if (item == 2
								&& !Activity_Settings_Profile.product.COLUMN_AVATAR.trim().isEmpty()) {// delete photo
							// The local avatar column is blanked before the request, so the next
							// menu offers three entries even if the server call fails.
							if (Activity_Settings_Profile.product != null) {
								mApp.getDBAccessHelper().dbUser.updateUserInfo("avatar",
										"");
								deleteAvatar();
							}
						} else if (item == 3
								|| (item == 2 && Activity_Settings_Profile.product.COLUMN_AVATAR
										.trim().isEmpty())) {// cancel

							m_AlertDialog_photo.dismiss();
						}
					}
				}).show();

	}

	public static void onActivityResult_(final int requestCode,
			final int resultCode, final Intent data) {
		// Every result code except RESULT_CANCELED is handled. For the gallery case, data must not
		// be null, since its URI is read without a check.
		if (resultCode != FragmentActivity.RESULT_CANCELED) {
			if (requestCode == REQUEST_GALLERY) {
				final Uri imageUri = data.getData();

				if (!corp((FragmentActivity) m_CNT_Context, imageUri)) {

					onCropFailed();
				}
			} else if (requestCode == REQUEST_CAMERA) {
				// The camera result is read from the file passed as EXTRA_OUTPUT, not from data.
				File camaraCacheFile = getCamaraCacheFile();

				final Uri uri = Uri.parse("file://"
						+ camaraCacheFile.getAbsolutePath());

				if (!corp((FragmentActivity) m_CNT_Context, uri)) {

					onCropFailed();
				}
			} else if (requestCode == REQUEST_CROP) {
				if (data == null)
					return;
				// The cropped image is read from the crop cache file that corp named as output,
				// and data is used only to detect an empty result.
				onCropSucceed(getCorpCacheFile());
			}
		}
	}

	/**
	 * 裁剪成功
	 */
	private static void onCropSucceed(File corpCacheFile) {
		// When the settings page asked for the photo to be shared, the toggle is switched on, the
		// flag is cleared so this happens once, the flags are sent and the choice is kept. All of
		// this runs before decoding.
		if (Activity_Settings_Profile.m_must_share_photo) {
			Activity_Settings_Profile.mtb_Photo.setChecked(true);
			Activity_Settings_Profile.mtb_Photo.invalidate();
			Activity_Settings_Profile.m_must_share_photo = false;
			sendShareFileds();

			Common.mSharedPreferences.edit()
					.putBoolean("isPhotoShared", true).apply();
			Activity_Settings_Profile.l_TV_lblSharePhotoDescription
					.setVisibility(View.GONE);
		}

		Bitmap bm = BitmapFactory.decodeFile(corpCacheFile.getAbsolutePath());

		// if file doesn't exists, then bm will be null
		imageView.setImageBitmap(bm);
		mApp.saveAvatar(bm);

		// Must come after setImageBitmap, because the upload body is read from imageView.
		sendImage();

		// The avatar column gets the address derived from the user id before the upload finishes,
		// and product is reloaded so later checks see the new avatar.
		mApp.getDBAccessHelper().dbUser.updateUserInfo("avatar",
				Common.TrebelUrl
						.getAvatar(Activity_Settings_Profile.product.COLUMN_USERID));

		l_TV_lblImageName.setVisibility(View.GONE);
		Activity_Settings_Profile.product = mApp.getDBAccessHelper().dbUser
				.findProduct();
	}

	/**
	 * 裁剪失败
	 */
	private static void onCropFailed() {
		Toast.makeText(m_CNT_Context, "Crop Image Failed",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断是否有intent可以使用。
	 */
	protected static boolean isIntentAvailable(Intent intent) {
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which implicit
		// starts need. An empty list gives false.
		PackageManager packageManager = m_CNT_Context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * 通过其他的程序装载裁剪的图片。
	 * <p>
	 * Sample that how to call the crop application.
	 * </p>
	 *
	 * @param sourceUri
	 *            输入源文件
	 */
	private static boolean corp(final Activity activity, final Uri sourceUri) {
		// Asks another app to crop sourceUri to a 1:1 square of AVATAR_SIZE pixels, for example
		// 360 by 360 at density 2. With return-data false, the PNG goes to the crop cache file
		// instead of coming back in extras. It returns true only if an activity resolves and
		// starting it does not throw, and false lets the caller show the failure toast.
		boolean result = false;

		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(sourceUri, "image/*");

		cropIntent.putExtra("crop", "true");

		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", AVATAR_SIZE);
		cropIntent.putExtra("outputY", AVATAR_SIZE);

		cropIntent.putExtra("return-data", false);
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

		Uri cropUri = Uri.fromFile(getCorpCacheFile());
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);

		if (isIntentAvailable(cropIntent)) {
			try {
				activity.startActivityForResult(cropIntent, REQUEST_CROP);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Fixed names in the temp folder, so each new capture or crop overwrites the last one. corp
	 * writes this file and onActivityResult_ reads it, so both must use this method.
	 */
	protected static File getCorpCacheFile() {
		return new File(mApp.getTempMusicDirectory() + "/avatar_corp_cache");
	}

	protected static File getCamaraCacheFile() {
		return new File(mApp.getTempMusicDirectory() + "/avatar_camara_cache");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the timer, so onStop measures only the time since the screen was last resumed.
		m_enter_time = System.currentTimeMillis();
		mApp.updateSherlockTop(false,
				getResources().getString(R.string.title_profile), "");
		// Reports this screen's name to analytics.
		mApp.GoogleAnalytics_setScreenName("Profile");
	}

	@Override
	public void onStop() {
		super.onStop();
		// The duration is whole seconds, truncated. A stay of 1999 ms counts as 1, and anything
		// under 1000 ms gives 0 and is not logged.
		int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
		if (m_enter_time > 0 && duration > 0)
			mApp.Mixpanel_Analytics("Profile View", "None Mode", duration);

		mApp.dismissProgressDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
		mApp.updateSherlockTop(false,
				getResources().getString(R.string.title_profile), "");
		// Closes the navigation drawer and registers the player's receiver for the song update
		// broadcast on each start.
		Activity_Main.mDrawerLayout
				.closeDrawer(Activity_Main.mRecyclerView);

		LocalBroadcastManager.getInstance(m_CNT_Context).registerReceiver(
				Activity_PlayerView.mReceiver,
				new IntentFilter(
						"com.quaranix.trebel.utils.player.NEW_SONG_UPDATE_UI"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mApp.dismissProgressDialog();
	}

	/**
	 * Supplies the two pages, settings and playlists, by class name through Fragment.instantiate.
	 */
	public class DemoCollectionPagerAdapter extends
			FragmentStatePagerAdapter {
		int m_int_CurrentPosition;

		public DemoCollectionPagerAdapter(FragmentManager fm, int curpos) {
			super(fm);
			m_int_CurrentPosition = curpos;
		}

		@Override
		public Fragment getItem(int i) {
			// Any index other than 1 yields the settings fragment.
			Fragment fragment = Fragment.instantiate(m_CNT_Context,
					"com.quaranix.trebel.Activity_Settings_Profile");
			switch (i) {
			case 0:
				fragment = Fragment.instantiate(m_CNT_Context,
						"com.quaranix.trebel.Activity_Settings_Profile");
				break;
			case 1:
				fragment = Fragment.instantiate(m_CNT_Context,
						"com.quaranix.trebel.Activity_Settings_Playlists");
				break;
			}
			return fragment;

		}

		/**
		 * Two pages, matching the cases in getItem and getPageTitle.
		 */
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 1 gets the profile title.
			String tittle = m_CNT_Context.getResources().getString(
					R.string.title_profile);

			switch (position) {
			case 0:
				tittle = m_CNT_Context.getResources().getString(
						R.string.title_profile);
				break;
			case 1:
				tittle = m_CNT_Context.getResources().getString(
						R.string.title_playlists);
				break;
			}
			return tittle;
		}
	}
}
