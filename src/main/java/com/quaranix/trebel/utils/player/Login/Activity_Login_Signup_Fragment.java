/*
 * Builds an email sign-up form as a support fragment and sends it to the server. onCreateView
 * inflates the form, styles the email field and the age-group and gender spinners, and wires the
 * buttons. The sign-up button first checks Play Services and the connection, then the fields, then
 * opens a progress dialog and posts a form request with device and location fields. The field
 * mLastClickTime is shared by the spinners, the email field's hint reset and both form buttons, so
 * a tap within 2000 ms of the last accepted one is dropped. The static view fields are set in
 * onCreateView and set to null in onDestroyView.
 */
package com.quaranix.trebel.utils.player.Login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login_Signup_Fragment extends Fragment {

	/**
	 * Static, so every instance shares them; they hold views only between onCreateView and
	 * onDestroyView.
	 */
	private static Spinner met_AgeGroup, met_Gender;
	/**
	 * Public and static so other code can read the typed email; it is null once the view is
	 * destroyed.
	 */
	public static EditText met_email;
	/**
	 * Time in milliseconds of the last accepted tap, shared by every cooldown check below.
	 */
	private long mLastClickTime;

	/**
	 * Reassigned on each onCreateView; used for the progress dialog, the no-internet warnings and
	 * analytics.
	 */
	public static Common mApp;

	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		// Needs LauncherActivity.mContext set before this fragment is created, and its application
		// object must be a Common or the cast throws.
		mApp = (Common) LauncherActivity.mContext.getApplicationContext();

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		RelativeLayout layout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_login_signup_fragment, a_VG_Container, false);
		setHasOptionsMenu(true);

		//for avoiding click from underlying view
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch that reaches the background, so it does not
				// pass through to views beneath this layout.
				return true;
			}
		});

		((ImageView) layout.findViewById(R.id.imageView7)).setVisibility(View.VISIBLE);

		// Starting the clock here means a spinner or sign-up tap in the first 2000 ms after the
		// form appears is ignored.
		mLastClickTime = System.currentTimeMillis();

		Button mbt_Back 				= (Button) 		layout.findViewById(R.id.buttonBack);
		mbt_Back.setTypeface(Common.FC_MENU_RIGHT_FONT);
		mbt_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops the top back-stack entry and, unlike the other buttons, ignores the
				// cooldown.
				if(((FragmentActivity)LauncherActivity.mContext).getSupportFragmentManager() != null) {
					((FragmentActivity) LauncherActivity.mContext).getSupportFragmentManager().popBackStack();
				}
			}
		});
		TextView powered1 = (TextView) layout.findViewById(R.id.textView5);
		powered1.setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.trebel_yellow));
		powered1.setTypeface(Common.FC_MENU_MIDDLE_FONT);
		TextView powered = (TextView) layout.findViewById(R.id.textView6);
		powered.setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.trebel_yellow));
		powered.setTypeface(Common.FC_MENU_RIGHT_FONT);
		TextView anda = (TextView) layout.findViewById(R.id.textView7);
		anda.setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.trebel_yellow));
		anda.setTypeface(Common.FC_MENU_RIGHT_FONT);

		met_email 						= (EditText) 	layout.findViewById(R.id.editTextEmail);
		met_email.setBackgroundColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white1));
		met_email.setTypeface(Common.FC_MENU_RIGHT_FONT);
		met_email.setTextSize(14.f);

		met_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the hint at most once per 2000 ms. A tap that clears it also restarts the
				// shared clock, so a sign-up tap just after it is dropped.
				if (System.currentTimeMillis() - mLastClickTime >= 2000) {
					mLastClickTime = System.currentTimeMillis();
					met_email.setHint("");
				}
			}
		});

		met_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint shows only while the field is unfocused; R.string.email is put back on
				// blur.
				if (hasFocus) {
					met_email.setHint("");
				} else {
					met_email.setHint(getResources().getString(R.string.email));
				}
			}
		});
		met_email.invalidate();

		// Index 0 is a prompt row. The sign-up check treats position 0 as nothing chosen, and its
		// switch maps positions 1 to 3 back to these labels, so the order here must match it.
		ArrayList<String> array			= new ArrayList<>();
		array.add("Age group");
		array.add("< 17");
		array.add("18 - 20");
		array.add("21 +");
		met_AgeGroup 					= (Spinner) layout.findViewById(R.id.spinnerAgeGroup);
		ArrayAdapter<String> mAdapter	= new ArrayAdapter<>(LauncherActivity.mContext, R.layout.spinner_item, array);
		met_AgeGroup.setBackgroundColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white1));
		met_AgeGroup.setAdapter(mAdapter);
		met_AgeGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Stops the parent from taking over the touch stream while the spinner handles it.
				view.getParent().requestDisallowInterceptTouchEvent(true);
				switch(motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A press within 2000 ms of the last accepted tap is consumed, so the
						// dropdown does not open. Otherwise false lets the spinner's own touch
						// handling run.
						if (System.currentTimeMillis() - mLastClickTime < 2000) {
							return true;
						}
						mLastClickTime = System.currentTimeMillis();
						// Closes the soft keyboard, which may still be up from the email field.
						hideSoftKeyBoardOnTabClicked(view);
						break;
					case MotionEvent.ACTION_UP:
						// On release performClick is called, and false still passes the event to
						// the spinner.
						view.performClick();
						break;
				}
				return false;
			}
		});

		met_AgeGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getChildAt(0) is the item shown in the closed spinner and can be null before
				// layout. Both branches set the same white colour, 14 size and font.
				if (parent.getChildAt(0) != null) {
					if(position == 0){
						((TextView)parent.getChildAt(0)).setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white));
						((TextView)parent.getChildAt(0)).setTextSize(14.f);
						((TextView)parent.getChildAt(0)).setTypeface(Common.FC_MENU_RIGHT_FONT);
					}else{
						((TextView)parent.getChildAt(0)).setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white));
						((TextView)parent.getChildAt(0)).setTextSize(14.f);
						((TextView)parent.getChildAt(0)).setTypeface(Common.FC_MENU_RIGHT_FONT);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The list and adapter variables are reused for the gender spinner, whose position 0 is
		// again a prompt.
		array							= new ArrayList<>();
		array.add("Gender");
		array.add("Male");
		array.add("Female");
		met_Gender						= (Spinner) layout.findViewById(R.id.spinnerGender);
		mAdapter						= new ArrayAdapter<>(LauncherActivity.mContext, R.layout.spinner_item, array);
		met_Gender.setBackgroundColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white1));
		met_Gender.setAdapter(mAdapter);
		// Same cooldown and keyboard handling as the age-group spinner.
		met_Gender.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				switch(motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (System.currentTimeMillis() - mLastClickTime < 2000) {
							return true;
						}
						mLastClickTime = System.currentTimeMillis();
						hideSoftKeyBoardOnTabClicked(view);
						break;
					case MotionEvent.ACTION_UP:
						view.performClick();
						break;
				}
				return false;
			}
		});

		// Same restyling of the shown item as the age-group listener.
		met_Gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getChildAt(0) != null) {
					if(position == 0){
						((TextView)parent.getChildAt(0)).setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white));
						((TextView)parent.getChildAt(0)).setTextSize(14.f);
						((TextView)parent.getChildAt(0)).setTypeface(Common.FC_MENU_RIGHT_FONT);
					}else{
						((TextView)parent.getChildAt(0)).setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white));
						((TextView)parent.getChildAt(0)).setTextSize(14.f);
						((TextView)parent.getChildAt(0)).setTypeface(Common.FC_MENU_RIGHT_FONT);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button btn_Signup 				= (Button) layout.findViewById(R.id.buttonSignup);
		btn_Signup.setTypeface(Common.FC_HUD_FONT);
		btn_Signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Runs before the cooldown check, so a failed Play Services check leaves the clock
				// unchanged.
				if(!LauncherActivity.checkPlayServices(LauncherActivity.mContext)) {
					return;
				}

				// With no connection the warning shows and the clock restarts, so a retry within
				// 2000 ms is dropped even once the connection is back.
				if(!Common.internetON()) {
					mLastClickTime = System.currentTimeMillis();
					mApp.NoInternetWarning();
					return;
				}

				if (System.currentTimeMillis() - mLastClickTime < 2000) {
					return ;
				}
				mLastClickTime = System.currentTimeMillis();
				hideSoftKeyBoardOnTabClicked(v);

				// The fields are checked in order, so only the first missing one is reported. For
				// the email, only empty text is rejected; its format is not checked.
				if(met_email.getText().toString().equals("")){
					error_message("Email");
				}else if(met_AgeGroup.getSelectedItemPosition() == 0){
					error_message("AgeGroup");
				}else if(met_Gender.getSelectedItemPosition() == 0){
					error_message("Gender");
				}else{
					String a_agegroup = "";
					// Position 0 cannot reach this point because of the checks above, so each
					// switch always sets a value here.
					switch(met_AgeGroup.getSelectedItemPosition()){
						case 1: a_agegroup = "< 17"; 	break;
						case 2: a_agegroup = "18 - 20"; break;
						case 3: a_agegroup = "21 +"; 	break;
					}

					String a_gender = "";
					switch(met_Gender.getSelectedItemPosition()){
						case 1: a_gender = "Male"; 	break;
						case 2: a_gender = "Female"; 	break;
					}

					// The progress dialog opens before the request. The error-object branch of the
					// response, a body that is not JSON and a failed request dismiss it.
					mApp.customizeProgressDialog((Activity) LauncherActivity.mContext);
					// Device values come from Common statics. The OS field is "Android " plus
					// Common.mOperatingSystem, for example "Android 9".
					serviceRegisterWithEmail(LauncherActivity.mContext,
											a_agegroup, a_gender, met_email.getText().toString(),
											Common.g_ST_DeviceID, Common.mDeviceType,
											Common.mDeviceMake, Common.mDeviceModel,
											"Android " + Common.mOperatingSystem, Common.mAppReleaseVersionName, Common.mAppReleaseVersionCode);
				}
			}
		});

		Button btn_Have_an_account = (Button) layout.findViewById(R.id.buttonLogin);
		btn_Have_an_account.setTypeface(Common.FC_MENU_LEFT_FONT);
		btn_Have_an_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!LauncherActivity.checkPlayServices(LauncherActivity.mContext)) {
					return;
				}

				if (System.currentTimeMillis() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = System.currentTimeMillis();

				FragmentTransaction ft = ((FragmentActivity)LauncherActivity.mContext).getSupportFragmentManager().beginTransaction();
				// Adds the login fragment by class name on top in content_frame and puts it on the
				// back stack, so Back returns to this form.
				Fragment newFragment = Fragment.instantiate(LauncherActivity.mContext, "com.quaranix.trebel.utils.player.Login.Activity_Login_Login_Fragment");
				ft.add(R.id.content_frame, newFragment);
				ft.addToBackStack(null);
				ft.commit();
				mApp.GoogleAnalytics_setScreenName("Register");
			}
		});

		return layout;
	}

	/**
	 * Picks the dialog title by field key. The message stays empty, and an unknown key gives an
	 * empty title. The OK handler does nothing beyond the builder's own handling.
	 */
	private void error_message(String field){
		String title = "", text = "";

		if(field.equals("Email")){
			title = getResources().getString(R.string.enter_valid_email);
		}

		if(field.equals("AgeGroup")){
			title = getResources().getString(R.string.enter_agegroup);
		}

		if(field.equals("Gender")){
			title = getResources().getString(R.string.enter_gender);
		}

		new QustomDialogBuilder(LauncherActivity.mContext).
			setCancelable(false).
			setTitle(title).
			setMessage(text).
			setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).show();
	}

	/**
	 * Volley sends the getParams map as a form-encoded POST body. Both listeners are called by
	 * Volley on the main thread.
	 */
	private void serviceRegisterWithEmail(final Context context, final String a_agegroup, final String a_gender, final String a_email,
												 final String a_serial, final String a_type, final String a_brand, final String a_model,
												 final String a_osVersion, final String a_appVersion, final String a_appRelease) {
		StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://ws.service.example/3.0/sign-in-with-email", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// opt returns null when the reply has no "error" key, which selects the
					// success branch.
					JSONObject error = (JSONObject) json.opt("error");

					if (error != null) {
						// This branch dismisses through LauncherActivity.mApp, while the catch
						// block and the error listener use this class's mApp.
						if(LauncherActivity.mApp != null) LauncherActivity.mApp.dismissProgressDialog();
						// getString throws JSONException if "message" or "title" is missing. That
						// falls into the catch block, which dismisses again and shows the
						// no-internet error.
						String message = error.getString("message");
						String title = error.getString("title");

						new QustomDialogBuilder(context).
							setTitle(title).
							setMessage(message).
							setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

										}
									}).
							setCancelable(false).show();

					}else {
						// The raw reply is handed over as is. This method does not dismiss the
						// progress dialog on this path.
						Activity_Login_Login_Fragment.Update_User_Info(response, LauncherActivity.mContext);
					}
				} catch (JSONException e) {
					// A body that is not JSON closes the progress dialog and shows the error
					// message.
					e.printStackTrace();
					// A body that fails to parse gets the same no-internet dialog as a failed
					// request.
					mApp.dismissProgressDialog();
					mApp.NoInternetError(context);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley reports both network failures and non-success HTTP statuses here, and
				// both show the same no-internet error.
				mApp.dismissProgressDialog();
				mApp.NoInternetError(context);
			}
		}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// An empty map, so only Volley's default headers are sent.
				HashMap<String, String> headers = new HashMap<>();

				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("ageGroup", a_agegroup);
				params.put("gender", a_gender);
				params.put("email", a_email);
				params.put("serial", a_serial);
				params.put("type", a_type);
				params.put("brand", a_brand);
				params.put("model", a_model);
				params.put("osVersion", a_osVersion);
				params.put("appVersion", a_appVersion);
				params.put("appRelease", a_appRelease);

				// Address parts are sent only when known; a null value would otherwise go into the
				// form body.
				if(Common.mCountry != null) params.put("country", Common.mCountry);
				if(Common.mCity != null) params.put("city", Common.mCity);
				if(Common.mAddress != null) params.put("address", Common.mAddress);
				if(Common.mState != null) params.put("state", Common.mState);
				if(Common.mZip != null) params.put("zip", Common.mZip);

				// Locale.US keeps a dot as the decimal separator and the value has six decimals.
				// For example, 12.5 is sent as "12.500000", and not "12,500000" as a comma-decimal
				// default locale would give.
				params.put("longitude", String.format(Locale.US, "%.6f", Common.mLongitude));
				params.put("latitude", String.format(Locale.US, "%.6f", Common.mLatitude));

				return params;
			}
		};

		// Adding request to request queue
		VolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
	}

	/**
	 * Does nothing if the view or LauncherActivity.mContext is null. The window token is taken
	 * from the tapped view.
	 */
	private void hideSoftKeyBoardOnTabClicked(View v) {
		if (v != null && LauncherActivity.mContext != null) {
			InputMethodManager imm = (InputMethodManager) LauncherActivity.mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause, so the Facebook app-events session follows this
		// fragment's resume and pause.
		AppEventsLogger.activateApp(LauncherActivity.mContext);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the name of LauncherActivity.pendingAction under its bundle key so it survives
		// recreation.
		outState.putString(LauncherActivity.PENDING_ACTION_BUNDLE_KEY, LauncherActivity.pendingAction.name());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the shared Facebook callbackManager in LauncherActivity.
		LauncherActivity.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(LauncherActivity.mContext);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the static references so they do not keep the destroyed view tree alive and later
		// code sees null instead of stale views.
		met_AgeGroup = null;
		met_Gender = null;
		met_email = null;
	}
}
