/*
 * Shows nearby places from the Google Places nearby-search service as a list and as map markers,
 * and lets the user check in at a place close enough to earn coins. Once the map is ready and a
 * location permission is granted, doLocation or doSearch starts a PlacesTask. That task downloads
 * the JSON, stores the next-page token and passes the text to a ParserTask, which adds markers and
 * rows to the static m_L_ListNewReleases and rebuilds the list adapter. Scrolling to the end
 * reuses the token to fetch and append the next page. Tapping a row records a check-in in the
 * local database, at most once a day, or offers directions in a web view.
 */
package com.quaranix.trebel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.database.Checkin;
import com.quaranix.trebel.utils.listadapters.LazyAdapterLocations;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.location.PlaceJSONParser;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class Activity_Checkin extends Fragment implements OnQueryTextListener, OnCloseListener {
	/**
	 * Set from the host activity's application context in onCreateView; the static helpers and
	 * callbacks below dereference it, so they need a view to have been created first.
	 */
	private static Common mApp;
	/**
	 * Static so onOptionsItemSelected_ and onDestroy can clear its focus without holding this
	 * fragment.
	 */
	public static SearchView searchView;
	private LazyAdapterLocations adapter;
	private ToggleButton mbt_Map;
	private LoadMoreListView m_LV_TopSongsList;
	boolean withBackButton = false;
	/**
	 * Null until the map-ready callback runs; doLocation, doSearch and ParserTask call it
	 * directly.
	 */
	static GoogleMap mGoogleMap;
	static public int selected_position = 0;
	static public boolean map_visible=false;
	/**
	 * Rows shared by the list adapter and the click handler. Each row is keyed by lat, lng, name,
	 * vicinity, types, distance, cost, reference, icon and image. Cleared on a new search and
	 * appended to on each loaded page.
	 */
	public static ArrayList<HashMap<String, String>> m_L_ListNewReleases = new ArrayList<HashMap<String, String>>();
	static Context m_CNT_Context;
	/**
	 * Maps a marker id to the place's reference string, filled as markers are added and cleared
	 * with the map.
	 */
	static HashMap<String, String> mMarkerPlaceLink = new HashMap<String, String>();
	/**
	 * Null means the last response had no further page; otherwise it holds the token for the next
	 * request.
	 */
	static String next_token = "";
	/**
	 * Last query text, kept static so a recreated view keeps it; a blank value makes searches fall
	 * back to the nearby list.
	 */
	static String search_string = "";
	static String backTitle = "";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button restores the top bar with the stored back title, showing the back arrow
		// only while more than one entry is in Common.iCurrentActivity. It then falls through to
		// the superclass.
		case android.R.id.home: {
			if (Common.iCurrentActivity.size() > 1)
				mApp.updateSherlockTop(true, backTitle, "");
			else
				mApp.updateSherlockTop(false, backTitle, "");
		}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static form of the home handling for callers without this fragment. It also drops search
	 * focus and relies on mApp having been set by onCreateView.
	 */
	public static void onOptionsItemSelected_() {
		if (Common.iCurrentActivity.size() > 1)
			mApp.updateSherlockTop(true, backTitle, "");
		else
			mApp.updateSherlockTop(false, backTitle, "");
		if (searchView != null)
			searchView.clearFocus();
	}

	public void onCreate(Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes, so its fields survive while
		// the view is rebuilt.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater a_LI_Inflater,
			ViewGroup a_VG_Container, Bundle savedInstanceState) {
		m_CNT_Context = getActivity();
		mApp = ((Common) m_CNT_Context.getApplicationContext());
		Bundle bnd = getArguments();
		// Arguments are optional; without them the fragment keeps withBackButton false and reuses
		// the static backTitle from a previous instance.
		if (bnd != null) {
			withBackButton = bnd.getBoolean("isBackButton");
			backTitle = bnd.getString("screenName");
		}

		if (withBackButton)
			mApp.updateSherlockTop(true,
					getResources().getString(R.string.title_checkin), backTitle);
		else if (Common.iCurrentActivity.size() > 1)
			mApp.updateSherlockTop(true,
					getResources().getString(R.string.title_checkin), "");
		else
			mApp.updateSherlockTop(false,
					getResources().getString(R.string.title_checkin), "");
		final LinearLayout layout = (LinearLayout) a_LI_Inflater.inflate(
				R.layout.activity_checkin, a_VG_Container, false);
		setHasOptionsMenu(true);
		m_enter_time = System.currentTimeMillis();
		// Starts each new view with an empty list, since the list is static and would otherwise
		// still hold an earlier view's rows.
		m_L_ListNewReleases.clear();
		// The progress dialog stays up until the map is ready, and is dismissed again whenever a
		// download finishes.
		mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);

		SupportMapFragment fragment = ((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map));
		fragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				mGoogleMap = googleMap;
				mApp.dismissProgressDialog();

				// Places load only when a fine or coarse location permission is already granted;
				// without one the map stays empty and no request is made.
				if (ActivityCompat.checkSelfPermission(m_CNT_Context,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(
								m_CNT_Context,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					mGoogleMap.setMyLocationEnabled(true);
					mGoogleMap
							.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker arg0) {
								}
							});
					mGoogleMap.clear();
					mMarkerPlaceLink.clear();
					mApp.dismissProgressDialog();

					// When Play Services is missing or outdated and the user can resolve it, a
					// system dialog is shown instead of loading. The 9000 value is the request
					// code passed back with the result.
					GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
					int result = googleAPI.isGooglePlayServicesAvailable(m_CNT_Context);
					if(result != ConnectionResult.SUCCESS)
					{
					    if(googleAPI.isUserResolvableError(result))
					    {
					        googleAPI.getErrorDialog((Activity) m_CNT_Context, result, 9000).show();
					    }                   
					}
					else
					{
						doLocation();
					}
				}
			}
		});
		searchView = (SearchView) layout.findViewById(R.id.search);
		// Looks up the SearchView's internal text and icon views by their framework id names so it
		// can restyle them. It assumes those ids exist on the running platform.
		AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null));
		search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		search_text.setGravity(Gravity.CENTER);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		searchView.clearFocus();
		int searchIconId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_button", null, null);
		ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
		Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context,
				R.drawable.t_ic_action_search);
		searchIcon.setImageDrawable(myIcon1);
		searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
		int searchIconMagId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_mag_icon", null, null);
		ImageView searchMagIcon = (ImageView) searchView.findViewById(searchIconMagId);
		Drawable myIconMag1 = ContextCompat.getDrawable(m_CNT_Context,
				R.drawable.t_ic_action_search);
		searchMagIcon.setImageDrawable(myIconMag1);
		searchMagIcon.setColorFilter(Common.FC_PRIMARY_COLOR);

		// Pressing the search icon reruns the search with the stored query; doSearch falls back to
		// the nearby list when that query is blank.
		searchView.setOnSearchClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.clearFocus();
				doSearch();
			}
		});

		this.mbt_Map = ((ToggleButton) layout
				.findViewById(R.id.imageButtonMap));
		// The map always starts hidden with the list shown; only the toggle's icon depends on
		// Common.g_TileViewMode.
		layout.findViewById(R.id.map).setVisibility(View.GONE);
		Drawable myToggleButton;
		if(Common.g_TileViewMode) {
			myToggleButton = ContextCompat.getDrawable(m_CNT_Context,
					R.drawable.t_toggle_map);
		}
		else {
			myToggleButton = ContextCompat.getDrawable(m_CNT_Context,
					R.drawable.t_toggle_list);
		}
		if(myToggleButton != null) {
			myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			mbt_Map.setBackgroundDrawable(myToggleButton);
		}
		this.m_LV_TopSongsList = ((LoadMoreListView) layout
				.findViewById(R.id.listViewCheckin));
		this.m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		// Three identical gray stops make the gradient a flat one-pixel divider line.
		int[] colors = { Color.parseColor("#c0c0c0"),
				Color.parseColor("#c0c0c0"),
				Color.parseColor("#c0c0c0") };
		this.m_LV_TopSongsList.setDivider(new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, colors));
		this.m_LV_TopSongsList.setDividerHeight(1);
		this.m_LV_TopSongsList.invalidate();

		// next_token is static and may still hold a value from an earlier instance; null disables
		// load-more until a response brings a new token.
		if (next_token != null)
			m_LV_TopSongsList
					.setOnLoadMoreListener(continue_load_listener);
		else
			m_LV_TopSongsList.setOnLoadMoreListener(null);

		this.m_LV_TopSongsList
				.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						currentPosition = position;
						selected_position = position;
						adapter.notifyDataSetChanged();
						m_LV_TopSongsList.invalidate();

						// Builds the coordinates for the distance check from the row's stored
						// "lat" and "lng" strings, which ParserTask writes from parsed doubles.
						// The database lookup matches on longitude, latitude and name.
						if (selected_position == position) {
							pos = position;
							final String adr = m_L_ListNewReleases.get(
									position).get("vicinity");
							final Checkin chk = mApp.getDBAccessHelper().dbCheckin.getCheckin(
									m_L_ListNewReleases.get(position).get("lng"),
									m_L_ListNewReleases.get(position).get("lat"),
									m_L_ListNewReleases.get(position).get("name"));

							// The "K" unit gives meters, so Common.g_checkinDistance is compared
							// in meters. A place 1111.9 m away with a limit of 500 goes to the
							// directions branch.
							if (distance(Common.mLatitude, Common.mLongitude,
									Double.parseDouble(m_L_ListNewReleases
											.get(position).get("lat")), Double
											.parseDouble(m_L_ListNewReleases
													.get(position).get("lng")),
									"K") < Common.g_checkinDistance) {

								// With no stored check-in, the new record is built here and
								// inserted only if the user confirms. Confirming also awards the
								// coins and logs the action.
								if (chk == null) {
									final Checkin chek1 = new Checkin();
									chek1.COLUMN_NAME = m_L_ListNewReleases
											.get(position).get("name");
									chek1.COLUMN_ADDRESS = m_L_ListNewReleases
											.get(position).get("vicinity");
									chek1.COLUMN_LATITUDE = m_L_ListNewReleases
											.get(position).get("lat");
									chek1.COLUMN_LONGITUDE = m_L_ListNewReleases
											.get(position).get("lng");
									chek1.COLUMN_CHECK_DATE = System.currentTimeMillis();

									new QustomDialogBuilder(m_CNT_Context)
											.setCancelable(false)
											.setTitle(
													getResources()
															.getString(
																	R.string.checkin_title))
											.setMessage(
													String.format(
															getResources()
																	.getString(
																			R.string.checkin_at),
															m_L_ListNewReleases
																	.get(position)
																	.get("name")))
											.setPositiveButton(
													"Check-in",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															mApp.getDBAccessHelper().dbCheckin.addCheckin(chek1);
															// The award is Common.g_dollarInCoins times
															// Common.g_checkinCost, truncated to int. For
															// example 1000 × 0.05 gives 50 coins.
															mApp.Mixpanel_Coin_Earn("Check-in", Common.g_i_coins_spend, (int) (Common.g_dollarInCoins * Common.g_checkinCost));
															mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_checkinCost), true);
															mApp.Mixpanel_Spend_OR_Charge_Coins("Check-in", (int) (Common.g_dollarInCoins * Common.g_checkinCost));
															mApp.Mixpanel_Analytics_Checkin_Action(chek1.COLUMN_NAME, chek1.COLUMN_ADDRESS, chek1.COLUMN_LONGITUDE, chek1.COLUMN_LATITUDE);
															mApp.upodateCoinsView();
															
														}
													})
											.setNegativeButton(
													getResources().getString(
															R.string.cancel),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
														}
													}).show();
								} else {
									// 1000 × 24 × 60 × 60 = 86,400,000 ms, one day, which still
									// fits in an int. A stored check-in older than that can be
									// renewed. Because of Math.abs, a stored date more than a day
									// in the future also passes.
									if ((Math.abs(chk.COLUMN_CHECK_DATE - System.currentTimeMillis()) > (1000 * 24 * 60 * 60))) {
										new QustomDialogBuilder(m_CNT_Context)
												.setCancelable(false)
												.setTitle(
														getResources()
																.getString(
																		R.string.checkin_title))
												.setMessage(
														String.format(
																getResources()
																		.getString(
																				R.string.checkin_at),
																m_L_ListNewReleases
																		.get(position)
																		.get("name")))
												.setPositiveButton(
														getResources()
																.getString(
																		R.string.checkin_title),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																// Renewing updates only the check-in date of the
																// existing row, found by its id, and then awards the
																// same coins as a first check-in.
																mApp.getDBAccessHelper().dbCheckin.updateCheckin("checkin_date", System.currentTimeMillis(), chk.COLUMN_ID);
																mApp.Mixpanel_Coin_Earn("Check-in", Common.g_i_coins_spend, (int) (Common.g_dollarInCoins * Common.g_checkinCost));
																mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_checkinCost), true);
																mApp.Mixpanel_Spend_OR_Charge_Coins("Check-in", (int) (Common.g_dollarInCoins * Common.g_checkinCost));
																mApp.Mixpanel_Analytics_Checkin_Action(chk.COLUMN_NAME, chk.COLUMN_ADDRESS, chk.COLUMN_LONGITUDE, chk.COLUMN_LATITUDE);
																mApp.upodateCoinsView();
															}
														})
												.setNegativeButton(
														getResources()
																.getString(
																		R.string.cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
															}
														}).show();
									} else
										new QustomDialogBuilder(m_CNT_Context)
												.setCancelable(false)
												.setTitle(
														getResources()
																.getString(
																		R.string.checkin_title))
												.setMessage(
														getResources()
																.getString(
																		R.string.checkin_tomorrow))
												.setPositiveButton(
														getResources()
																.getString(
																		R.string.ok),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {

															}
														}).show();

								}
							} else {
								// Places farther than the check-in distance offer directions
								// instead. The message uses the title text of the tapped row's
								// view rather than the stored name.
								new QustomDialogBuilder(m_CNT_Context)
										.setCancelable(false)
										.setTitle(
												getResources()
														.getString(
																R.string.checkin_title))
										.setMessage(
												String.format(
														getResources()
																.getString(
																		R.string.checkin_at),
														((TextView) selectedItemView
																.findViewById(R.id.title))
																.getText()))
										.setNegativeButton(
												getResources().getString(
														R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).setPositiveButton(
												getResources().getString(R.string.directions),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// The destination is the place's vicinity text,
														// URI-encoded.
														String mapPath = "https://maps.google.com?"
																+ "ll="
																+ Common.mLatitude
																+ ","
																+ Common.mLongitude
																+ "&"
																+ "spn="
																+ Common.mLatitude
																+ ","
																+ Common.mLongitude
																+ "&"
																+ "saddr="
																+ Common.mLatitude
																+ ","
																+ Common.mLongitude
																+ "&"
																+ "daddr="
																+ Uri.encode(adr) + "&t=p";
														// Hides the main activity's action bar before
														// opening the built maps link in the in-app web
														// fragment.
														ActionBar ab = ((AppCompatActivity)Activity_Main.m_CNT_Context).getSupportActionBar();
														if(ab!=null)
															ab.hide();
														Bundle arg = new Bundle();
														arg.putString("weblink", mapPath);
														mApp.addFragment("com.quaranix.trebel.utils.BrowseWeb",
																18, arg);
														mApp.GoogleAnalytics_setScreenName("Check-In - Direction");
													}
												}).show();
							}
						}
					}
				});

		// Acts on finger-up only and returns false so the event is not consumed. performClick is
		// called so click handling and accessibility still see a click.
		this.mbt_Map.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The list height is 0 with a weight, so the LinearLayout shares space by
					// weight. That is 0.8 when the list is shown alone and 0.3 when the map is
					// shown.
					if (layout.findViewById(R.id.map).getVisibility() == View.VISIBLE) {
						map_visible = false;
						layout.findViewById(R.id.map).setVisibility(
								View.GONE);
						Drawable myToggleButton = ContextCompat.getDrawable(m_CNT_Context,
								R.drawable.t_toggle_map);
						if(myToggleButton != null)
							myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
						
						mbt_Map.setBackgroundDrawable(myToggleButton);
						m_LV_TopSongsList.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, (float) 0.8);
						m_LV_TopSongsList.setLayoutParams(params);
					} else {
						map_visible = true;
						layout.findViewById(R.id.map).setVisibility(View.VISIBLE);
						Drawable myToggleButton = ContextCompat.getDrawable(m_CNT_Context,
																		R.drawable.t_toggle_list);
						if(myToggleButton != null)
							myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
						mbt_Map.setBackgroundDrawable(myToggleButton);
						m_LV_TopSongsList.setVisibility(View.GONE);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, (float) 0.3);
						m_LV_TopSongsList.setLayoutParams(params);
					}

					if (adapter!= null)
						adapter.notifyDataSetChanged();
					m_LV_TopSongsList.invalidate();
					v.performClick();
					break;
				default:
					break;
				}
				return false;
			}
		});

		return layout;
	}

	int pos = 0;
	int currentPosition = 0;
	private PlacesTask mPlacesTask;
	private ParserTask mParserTask;

	/**
	 * Cancelling with interruption stops an older request. AsyncTask then skips onPostExecute for
	 * a cancelled task, so stale results are not appended after the list was cleared.
	 */
	private void cancelPlacesTasks() {
		if (mPlacesTask != null)
			mPlacesTask.cancel(true);
		if (mParserTask != null)
			mParserTask.cancel(true);
	}

	/**
	 * Reads the whole response into one string, joining lines without separators. Any exception
	 * inside the try is logged and yields an empty string. The finally block dismisses the
	 * progress dialog on every call, and only an IOException from closing the stream reaches the
	 * caller.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(Common.rewriteUrl(strUrl));
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuilder sb = new StringBuilder();
			String line = "";
			while ((line = br.readLine()) != null)
				sb.append(line);
			data = sb.toString();
			br.close();
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mApp.dismissProgressDialog();
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return data;
	}

	private double deg2rad(double deg) {
		return (Math.PI * deg / 180.0);
	}

	private double rad2deg(double rad) {
		return (180.0 * rad / Math.PI);
	}

	// "K" yields meters, "N" nautical miles, anything else statute miles
	public double distance(double lat1, double lon1, double lat2, double lon2,
			String unit) {
		// Spherical law of cosines: acos gives the central angle, converted to degrees. Each
		// degree is 60 nautical miles, and × 1.1515 turns that into statute miles. For points
		// 0.01° of latitude apart: 0.01 × 60 × 1.1515 = 0.6909 miles, and × 1609.344 ≈ 1111.9
		// meters for "K".
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		switch (unit) {
		case "K": {
			dist = dist * 1609.344;
		}
			break;
		case "N": {
			dist = dist * 0.8684;
		}
			break;
		}
		return (dist);
	}
	/**
	 * Time the view became visible, reset in onCreateView and onResume and read in onStop.
	 */
	private long m_enter_time = 0;

	@Override
	public void onResume() {
		super.onResume();
		m_enter_time = System.currentTimeMillis();
		Common.isCheckinViewVisible = true;
		mApp.GoogleAnalytics_setScreenName("Check-In");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Whole seconds since entry. A visit under one second truncates to 0 and is not logged.
		int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
		if (m_enter_time > 0 && duration > 0)
			mApp.Mixpanel_Analytics("Checkin View", "None Mode", duration);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Resets the static selection and map flag so the next instance starts with the list view. It
	 * also clears the visibility flag that onResume set.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (searchView != null)
			searchView.clearFocus();
		selected_position = 0;
		map_visible = false;
		Common.isCheckinViewVisible = false;
	}

	/**
	 * Runs the JSON parsing off the UI thread, then on the UI thread turns each place into a map
	 * marker and a list row. Parse failures give a null list.
	 */
	private class ParserTask extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {
		JSONObject jObject;
		@Override
		protected List<HashMap<String, String>> doInBackground(
				String... jsonData) {
			List<HashMap<String, String>> places = null;
			PlaceJSONParser placeJsonParser = new PlaceJSONParser();
			try {
				jObject = new JSONObject(jsonData[0]);
				places = placeJsonParser.parse(jObject);
			} catch (Exception e) {
				mApp.dismissProgressDialog();
			}
			return places;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> list) {
			if (list != null) {
				// Each place is handled in its own try, so one place with a missing or bad
				// coordinate is skipped and logged without dropping the rest.
				for (int i = 0; i < list.size(); i++) {
					try {
						MarkerOptions markerOptions = new MarkerOptions();
						HashMap<String, String> hmPlace = list.get(i);
						double lat = Double.parseDouble(hmPlace.get("lat"));
						double lng = Double.parseDouble(hmPlace.get("lng"));
						String icon = hmPlace.get("icon");
						String name = hmPlace.get("place_name");
						String types = hmPlace.get("types");
						String vicinity = hmPlace.get("vicinity");
						LatLng latLng = new LatLng(lat, lng);
						markerOptions.position(latLng);
						markerOptions
								.icon(BitmapDescriptorFactory
										.fromBitmap(BitmapFactory
												.decodeResource(
														m_CNT_Context
																.getResources(),
														R.drawable.t_google_pin)));
						markerOptions.title(name + " : " + vicinity);
						Marker m = mGoogleMap.addMarker(markerOptions);
						// The listener is replaced on each pass, and all copies do the same thing:
						// offer directions to the tapped marker's title. Returning false keeps the
						// map's default behavior of centering on the marker and opening its info
						// window.
						mGoogleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
							public boolean onMarkerClick(final Marker merker) {

								new QustomDialogBuilder(m_CNT_Context)
										.setCancelable(false)
										.setTitle(
												getResources()
														.getString(
																R.string.checkin_directions))
										.setMessage(
												String.format(
														getResources()
																.getString(
																		R.string.get_directions_to),
														merker.getTitle()))
										.setNegativeButton(
												getResources().getString(
														R.string.cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												})
										.setPositiveButton(
												getResources().getString(
														R.string.directions),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														String mapPath = "https://maps.google.com/?"
																+ "ll="
																+ Common.mLatitude
																+ ","
																+ Common.mLongitude
																+ "&"
																+ "spn="
																+ Common.mLatitude
																+ ","
																+ Common.mLongitude
																+ "&"
																+ "saddr="
																+ Common.mLatitude
																+ ","
																+ Common.mLongitude
																+ "&"
																+ "daddr="
																+ Uri.encode(merker.getTitle())
																+ "&t=p";
														ActionBar ab = ((AppCompatActivity)Activity_Main.m_CNT_Context).getSupportActionBar();
														if(ab!=null)
															ab.hide();
														Bundle arg = new Bundle();
														arg.putString(
																"weblink",
																mapPath);
														mApp.addFragment(
																"com.quaranix.trebel.utils.BrowseWeb",
																18, arg);
														mApp.GoogleAnalytics_setScreenName("Check-In - Direction");
													}
												}).show();

								return false;
							}
						});
						mMarkerPlaceLink.put(m.getId(),
								hmPlace.get("reference"));

						HashMap<String, String> m_mapNewReeleases = new HashMap<String, String>();
						m_mapNewReeleases.put("lng", "" + lng);
						m_mapNewReeleases.put("lat", "" + lat);
						m_mapNewReeleases.put("vicinity", vicinity);
						m_mapNewReeleases.put("name", name);
						m_mapNewReeleases.put("types", types);
						// The distance is truncated to whole meters. Above 1000 it is shown in
						// miles with one decimal, so 2414 m gives 2414 / 1609.344 ≈ 1.5 miles.
						// Otherwise it is shown in meters, such as "850 meters".
						int dist = (int) distance(Common.mLatitude,
								Common.mLongitude, lat, lng, "K");
						if (dist > 1000)
							m_mapNewReeleases.put(
									"distance",
									String.format(
											Locale.US,
											"%.1f",
											1.000 * dist / 1609.344)
											+ " "
											+ getResources().getString(
													R.string.miles));
						else
							m_mapNewReeleases.put("distance",
									dist
											+ " "
											+ getResources().getString(
													R.string.meters));

						// The shown cost is 1000 times Common.g_checkinCost as a double string. A
						// cost of 0.05 gives "50.0".
						m_mapNewReeleases.put("cost", ""
								+ (1000.0 * Common.g_checkinCost));
						m_mapNewReeleases.put("reference",
								hmPlace.get("reference"));
						m_mapNewReeleases.put("icon", icon);
						StringBuilder sb = new StringBuilder("");
						// A photo URL is built only for a non-blank photo reference; otherwise the
						// row's image is an empty string.
						if(hmPlace.get("photo_reference") != null && !hmPlace.get("photo_reference").trim().equals("")) {
							sb = new StringBuilder(
									"https://maps.googleapis.com/maps/api/place/photo?");
							sb.append("sensor=false&maxheight=320&maxwidth=320");
							sb.append("&photoreference=");
							sb.append(hmPlace.get("photo_reference"));
							sb.append("&key=");
							sb.append(getResources().getString(
									R.string.google_server_key));
						}
						m_mapNewReeleases.put("image", sb.toString());
						m_L_ListNewReleases.add(m_mapNewReeleases);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The rebuild is queued with post, so it runs on the UI thread after the current
				// pass. The first visible position and its pixel offset are saved before the
				// adapter is replaced and restored after, so appending a page keeps the scroll
				// position.
				new Thread(new Runnable() {
					public void run() {
						m_LV_TopSongsList.post(new Runnable() {
							public void run() {
								mApp.dismissProgressDialog();
								int index_list = m_LV_TopSongsList
										.getFirstVisiblePosition();
								View v_list = m_LV_TopSongsList.getChildAt(0);
								int i = (v_list == null) ? 0 : v_list.getTop();
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, (float) 0.8);
								m_LV_TopSongsList.setLayoutParams(params);
								
								adapter = new LazyAdapterLocations(m_CNT_Context, m_L_ListNewReleases);
								m_LV_TopSongsList.setAdapter(adapter);

								adapter.notifyDataSetChanged();
								m_LV_TopSongsList.invalidate();
								// Ends the load-more state on success and on failure, so the list
								// can ask for another page.
								m_LV_TopSongsList.onLoadMoreComplete();
								m_LV_TopSongsList.setSelectionFromTop(index_list,i);
							}
						});
					}
				}).start();
			} else
				m_LV_TopSongsList.onLoadMoreComplete();

			// Every parse, even a failed one, recenters the camera on the user's location and
			// zooms to level 16 over 2000 ms.
			LatLng latLng = new LatLng(Common.mLatitude, Common.mLongitude);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(16), 2000,
					null);
		}
	}

	/**
	 * Downloads one page of results and, on the UI thread, updates the next-page token and the
	 * load-more listener before passing the raw text to a ParserTask.
	 */
	private class PlacesTask extends AsyncTask<String, Integer, String> {
		String data = null;

		@Override
		protected String doInBackground(String... url) {
			try {
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				mApp.dismissProgressDialog();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			ParserTask parserTask = new ParserTask();
			// Stored before execution so cancelPlacesTasks can stop the parse that follows.
			mParserTask = parserTask;
			String next_token_tmp;

			try {
				// Null only when downloadUrl threw. This path shows a no-results dialog and stops
				// paging without parsing.
				if (result == null){
					new QustomDialogBuilder(m_CNT_Context)
							.setCancelable(false)
							.setMessage(
									getResources()
											.getString(
													R.string.no_results))
							.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
										}
									}).show();
					next_token = null;
					m_LV_TopSongsList.setOnLoadMoreListener(null);
					return;
				}

				// An empty body makes this constructor throw. The catch only logs, so the parser
				// still runs, fails to parse, and leaves a null list that just ends the load-more
				// state.
				JSONObject json = new JSONObject(result);
				if (!json.isNull("next_page_token")) {
					next_token_tmp = json.getString("next_page_token");
					next_token = next_token_tmp;
					m_LV_TopSongsList
							.setOnLoadMoreListener(continue_load_listener);
				} else {
					next_token = null;
					m_LV_TopSongsList.setOnLoadMoreListener(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			parserTask.execute(result);
		}
	}

	/**
	 * Requests the next page using only the stored token and key. The list is not cleared, so the
	 * parsed rows are appended to the existing ones.
	 */
	LoadMoreListView.OnLoadMoreListener continue_load_listener = new LoadMoreListView.OnLoadMoreListener() {
		public void onLoadMore() {
			String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?"
					+ "pagetoken="
					+ next_token
					+ "&key="
					+ getResources().getString(R.string.google_server_key);
			PlacesTask placesTask = mPlacesTask = new PlacesTask();

			placesTask.execute(url);

		}
	};

	/**
	 * Closing the search reloads the nearby list only when the stored query is blank. Returning
	 * false lets SearchView do its default close handling.
	 */
	@Override
	public boolean onClose() {
		searchView.clearFocus();
		if (search_string.trim().equals(""))
			doLocation();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		search_string = query;
		doSearch();
		return false;
	}

	/**
	 * A non-blank query is only stored until it is submitted. Clearing the text reloads the
	 * unfiltered nearby list at once.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		search_string = newText;

		if (search_string.trim().equals(""))
			doLocation();
		return false;
	}

	/**
	 * Needs mGoogleMap already set by the map-ready callback. It cancels pending work and clears
	 * the list, markers and marker map before starting a request ranked by distance from
	 * Common.mLatitude and Common.mLongitude.
	 */
	void doLocation() {
		cancelPlacesTasks();
		m_L_ListNewReleases.clear();
		mGoogleMap.clear();
		mMarkerPlaceLink.clear();
		PlacesTask placesTask = mPlacesTask = new PlacesTask();
		mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
		placesTask
				.execute("https://maps.googleapis.com/maps/api/place/nearbysearch/json?"
						+ "location="
						+ Common.mLatitude
						+ ","
						+ Common.mLongitude
						+ "&rankby=distance"
						+ "&types=bakery|bank|bar|beauty_salon|bicycle_store|book_store|bowling_alley|cafe|car_dealer|car_rental|car_repair|car_wash|church|clothing_store|convenience_store|department_store|electronics_store|florist|food|gas_station|grocery_or_supermarket|gym|hair_care|liquor_store|movie_rental|movie_theater|moving_company|museum|night_club|pharmacy|restaurant|shoe_store|spa|synagogue|veterinary_care|zoo"
						+ "&key="
						+ getResources()
								.getString(R.string.google_server_key)
						+ "&sensor=true");
	}

	void doSearch() {

		// Same request as doLocation with the URI-encoded query added as a name filter. A blank
		// query delegates to doLocation.
		if (!search_string.trim().equals("")) {
			cancelPlacesTasks();
			m_L_ListNewReleases.clear();
			mGoogleMap.clear();
			mMarkerPlaceLink.clear();
			PlacesTask placesTask = mPlacesTask = new PlacesTask();
			mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
			placesTask
					.execute("https://maps.googleapis.com/maps/api/place/nearbysearch/json?"
							+ "location="
							+ Common.mLatitude
							+ ","
							+ Common.mLongitude
							+ "&rankby=distance&name="
							+ Uri.encode(search_string)
							+ "&types=bakery|bank|bar|beauty_salon|bicycle_store|book_store|bowling_alley|cafe|car_dealer|car_rental|car_repair|car_wash|church|clothing_store|convenience_store|department_store|electronics_store|florist|food|gas_station|grocery_or_supermarket|gym|hair_care|liquor_store|movie_rental|movie_theater|moving_company|museum|night_club|pharmacy|restaurant|shoe_store|spa|synagogue|veterinary_care|zoo"
							+ "&key="
							+ getResources().getString(
									R.string.google_server_key) + "&sensor=true");

		} else
			doLocation();
	}

}
