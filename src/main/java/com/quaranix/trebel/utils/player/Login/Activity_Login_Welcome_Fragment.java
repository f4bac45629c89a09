/*
 * Builds the login welcome screen, which offers three actions: an email sign-up button that pushes
 * a sign-up fragment, a Facebook button that starts the Facebook SDK login behind a progress
 * dialog, and a footer with tappable Terms and Privacy links. Once the SDK holds an access token,
 * updateViewLogin posts it with device and location data to the connect-with-facebook endpoint. A
 * successful reply goes to Update_User_Info, which saves the account to preferences, the local
 * database and Common statics on a worker thread while the UI thread opens Activity_Main. The code
 * reaches its host only through LauncherActivity.mContext, and all click handlers share
 * mLastClickTime as a throttle. The static mApp and mbt_Login are assigned only in onCreateView,
 * so the view must be created before the static server callbacks run.
 */
package com.quaranix.trebel.utils.player.Login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.Activity_Privacy;
import com.quaranix.trebel.Activity_Terms;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.volley.VolleySingleton;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login_Welcome_Fragment extends Fragment
{
	/**
	 * Facebook login button, bound in onCreateView; its label has the word "Facebook" in bold.
	 */
	Button btn_RegisterWithFacebook;
	/**
	 * Static so the static Update_User_Info can show it again when the server returns an error. It
	 * always refers to the button of the most recently created view.
	 */
	static Button mbt_Login;
    /**
     * Click-throttle clock shared by every handler in this fragment. The two buttons accept a tap
     * only 2000 ms or more after it, and the two links only after 1000 ms. Each accepted tap
     * resets it, and so does a Facebook tap made while offline.
     */
    private long mLastClickTime;
	/**
	 * Application object cast to Common. It is static so the static request callbacks can dismiss
	 * the progress dialog and show warnings, and it is reassigned each time the view is created.
	 */
	private static Common mApp;
	
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		RelativeLayout mLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_login_welcome_fragment, a_VG_Container, false);
		
		setHasOptionsMenu(true);
		// The application is reached through the launcher's static context, so the cast to Common
		// requires the app's Application class to be Common.
		mApp = (Common) LauncherActivity.mContext.getApplicationContext();

		// Returning true consumes every touch that reaches the root, so taps that miss all
		// children stop here and do not reach views lying beneath this layout in the same
		// container.
		mLayout.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        return true;
		    }
		});
		
		ImageView iv = (ImageView) mLayout.findViewById(R.id.imageView7);		
		iv.setVisibility(View.VISIBLE);		

	     // mis-clicking prevention
		mLastClickTime = System.currentTimeMillis();
		
    	SpannableString ss_mbt_Login = new SpannableString(getString(R.string.signup1));
    	String str_mbt_Login = ss_mbt_Login.toString();
    	// The bold span covers the five characters of "Email" from its first occurrence. For
    	// example, found at index 8 it bolds 8 up to 13, exclusive. The resource text must contain
    	// that exact English word for the span to have a valid start.
    	int iStart_mbt_Login = str_mbt_Login.indexOf("Email");
    	int iEnd_mbt_Login = iStart_mbt_Login + 5;
    	ss_mbt_Login.setSpan(new StyleSpan(Typeface.BOLD), iStart_mbt_Login, iEnd_mbt_Login, 0);
		mbt_Login = (Button) mLayout.findViewById(R.id.buttonLogin);
		mbt_Login.setText(ss_mbt_Login);
	    mbt_Login.setTypeface(Common.FC_MENU_RIGHT_FONT);
		mbt_Login.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			    // Example of the throttle: a tap 1500 ms after the last accepted one is dropped,
			    // while one 2100 ms after it is accepted and moves the clock forward.
			    if (System.currentTimeMillis() - mLastClickTime < 2000) return;
				mLastClickTime = System.currentTimeMillis();	
			    FragmentTransaction ft = ((FragmentActivity) LauncherActivity.mContext).getSupportFragmentManager().beginTransaction();
			    // The fragment is created by class name through Fragment.instantiate, so a rename
			    // of that class must be mirrored in this string.
			    Fragment newFragment = Fragment.instantiate(LauncherActivity.mContext,	"com.quaranix.trebel.utils.player.Login.Activity_Login_Signup_Fragment");
			    // add rather than replace keeps this welcome view in content_frame beneath the
			    // sign-up screen, and the back-stack entry lets Back pop the sign-up screen and
			    // reveal this one again.
			    ft.add(R.id.content_frame,newFragment);
			    ft.addToBackStack(null);
		        ft.commit();
		        // Records the sign-up screen for analytics only after the transaction is
		        // committed.
		        mApp.GoogleAnalytics_setScreenName("Register");
			}
		});
		
    	SpannableString ss_mbt_Facebook = new SpannableString(getString(R.string.login_f1));
    	String str_mbt_Facebook = ss_mbt_Facebook.toString();
    	int iStart_mbt_Facebook = str_mbt_Facebook.indexOf("Facebook");
    	int iEnd_mbt_Facebook = iStart_mbt_Facebook + 8;
    	ss_mbt_Facebook.setSpan(new StyleSpan(Typeface.BOLD), iStart_mbt_Facebook, iEnd_mbt_Facebook, 0);
		btn_RegisterWithFacebook = (Button) mLayout.findViewById(R.id.imageButtonFacebook);
		btn_RegisterWithFacebook.setText(ss_mbt_Facebook);
	    btn_RegisterWithFacebook.setTypeface(Common.FC_MENU_RIGHT_FONT);
	    btn_RegisterWithFacebook.setOnClickListener(new View.OnClickListener()
	    {
			public void onClick(View v)
			{
                // getParams reads this value when the request body is built and sends login=1 for
                // any value other than "SIGNUP".
                LauncherActivity.signupview = "LOGIN";
                // When the Play Services check fails, the tap does nothing and the clock is left
                // untouched.
                if (LauncherActivity.checkPlayServices(LauncherActivity.mContext))
		        {
	            	// The offline case resets the clock, so a retry within 2 seconds is ignored
	            	// even if the connection has come back.
	            	if ( ! Common.internetON())
	    			{
	        			mLastClickTime = System.currentTimeMillis();		
	            		mApp.NoInternetWarning();
	    			}
			        else if (System.currentTimeMillis() - mLastClickTime >= 2000)
			        {
				        mLastClickTime = System.currentTimeMillis();
		    			if ( ! Common.internetON())
		    			{
		            		mApp.NoInternetWarning();
		    			}
		    			else
		    			{
				    		// The progress dialog opened here is closed only by the later server
				    		// callbacks: the error branch, a JSON failure, a network error, or a
				    		// path in Update_User_Info.
				    		mApp.customizeProgressDialog((Activity) LauncherActivity.mContext);
		    				
					    	// This only starts the SDK login flow. Work continues in
					    	// updateViewLogin, which sends a request only when a current access
					    	// token exists.
					    	LoginManager.getInstance().logInWithReadPermissions((FragmentActivity) LauncherActivity.mContext, Common.ALL_PERMISSIONS);
		    			}
			        }
		        }
			}
		});

    	// Footer text that must contain both "Terms of Service" and "Privacy Policy" for the link
    	// spans below to be placed.
    	SpannableString ss = new SpannableString(getString(R.string.powered_by_sevendigital));
		
		// Opens the terms screen, using the shared clock with a 1000 ms gap so a double tap cannot
		// open it twice.
		ClickableSpan mbt_term = new ClickableSpan()
		{
			@Override
			public void onClick(View textView)
			{
			    if (System.currentTimeMillis() - mLastClickTime >= 1000)
			    {
				    mLastClickTime = System.currentTimeMillis();	
	            	LauncherActivity.mContext.startActivity(new Intent(LauncherActivity.mContext, Activity_Terms.class));	
			    }
		    }
			// super applies the default link look, and the underline is then switched off so only
			// the colour and size spans mark the link.
			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		// Same as the terms link, but it opens the privacy screen.
		ClickableSpan mbt_privacy = new ClickableSpan()
		{
			@Override
			public void onClick(View textView)
			{
			    if (System.currentTimeMillis() - mLastClickTime >= 1000)
			    {
				    mLastClickTime = System.currentTimeMillis();	
	            	LauncherActivity.mContext.startActivity(new Intent(LauncherActivity.mContext, Activity_Privacy.class));
			    }
		    }
			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		
        String str = ss.toString();
    	int iStart = str.indexOf("Terms of Service");
    	// 16 is the length of "Terms of Service". Found at index 40, for example, the spans cover
    	// 40 up to 56, exclusive.
    	int iEnd = iStart + 16;
		ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(LauncherActivity.mContext, R.color.trebel_blue_dark_one)); // set link color
   	 	// RelativeSizeSpan 1.1 draws the link text 10% larger than the rest of the footer.
   	 	ss.setSpan(new RelativeSizeSpan(1.1f), iStart, iEnd, 0);
		ss.setSpan(mbt_term, iStart, iEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // set clickable
		ss.setSpan(fcs, iStart, iEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // set link color
    	iStart = str.indexOf("Privacy Policy");
    	// 14 is the length of "Privacy Policy", so the range ends just past its last letter.
    	iEnd = iStart + 14;
		// A fresh colour span is needed because setting an already attached span object again
		// moves it instead of adding a second copy, which would strip the colour from the terms
		// link.
		fcs = new ForegroundColorSpan(ContextCompat.getColor(LauncherActivity.mContext, R.color.trebel_blue_dark_one)); // set link color
   	 	ss.setSpan(new RelativeSizeSpan(1.1f), iStart, iEnd, 0);
		ss.setSpan(mbt_privacy, iStart, iEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // set clickable
		ss.setSpan(fcs, iStart, iEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // set link color
		
		TextView textView = (TextView) mLayout.findViewById(R.id.powered_by_sevendigital);
		textView.setText(ss);
		// Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, and
		// neither link would respond.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
        
		return mLayout;
	}

	/**
	 * Continues a Facebook login. It does nothing when no access token is current, and otherwise
	 * stores the token in Common.g_ST_UserToken and sends it with the device data to the server.
	 */
	public static void updateViewLogin()
	{
        boolean isAuthenticated = AccessToken.getCurrentAccessToken() != null;

        if (isAuthenticated)
		{
			Common.g_ST_UserToken = AccessToken.getCurrentAccessToken().getToken();
			
			// The OS field gets an "Android " prefix; for example, mOperatingSystem "7.0" is sent
			// as "Android 7.0".
			serviceLoginWithFacebook(LauncherActivity.mContext, AccessToken.getCurrentAccessToken().getToken(), Common.g_ST_DeviceID, Common.mDeviceType, Common.mDeviceMake, Common.mDeviceModel, "Android " + Common.mOperatingSystem, Common.mAppReleaseVersionName, Common.mAppReleaseVersionCode);
        }
	}
	
	/**
	 * Sends a form POST whose fields come from getParams. An "error" object in the reply shows the
	 * server's title and message, a reply without one is passed on to Update_User_Info, and any
	 * Volley failure is reported as a connection problem.
	 */
	private static void serviceLoginWithFacebook(final Context context, final String a_token, final String a_serial, final String a_type, final String a_brand, final String a_model, final String a_osVersion, final String a_appVersion, final String a_appRelease)
	{
        final String a_url = "https://ws.musicservice.example/3.0/connect-with-facebook";
    	StringRequest jsonObjReq = new StringRequest(
    			Request.Method.POST,
    			a_url,
    			new Response.Listener<String>()
    			{
    	            @Override
    	            public void onResponse(String response)
    	            {
    	            	try
    	            	{
    	            		JSONObject eObj = new JSONObject(response);
    	            		// opt returns null when the key is absent, so a missing "error" key
    	            		// means success. Update_User_Info parses the same string again for
    	            		// itself.
    	            		JSONObject obj = (JSONObject) eObj.opt("error");
    	            		if (obj != null)
    	            		{
    	            			mApp.dismissProgressDialog();
    		            	   	// getString throws when "message" or "title" is missing, which
    		            	   	// lands in the catch below and shows the exception text instead.
    		            	   	String message = obj.getString("message");
    		            	   	String title = obj.getString("title");
    		            	    QustomDialogBuilder dlg = new QustomDialogBuilder(context);
    		    			    
    		    				dlg.setCancelable(false)
    		    				.setTitle(title)
    		    				.setMessage(message)
    		    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		    			         public void onClick(DialogInterface dialog, int whichButton) {}
    		    				}).show();    	            		
    	            		}
    	            		else
    	            		{
        	           			FragmentManager fm = ((FragmentActivity) LauncherActivity.mContext).getSupportFragmentManager();
        	           			try
        	           			{
        	           				// Pops the top back-stack entry, such as the sign-up screen,
        	           				// before the account is processed. The IllegalStateException
        	           				// thrown after the activity has saved its state is logged, and
        	           				// processing continues.
        	           				fm.popBackStackImmediate();
        	           			}
        	           			catch (IllegalStateException e)
        	           			{
        	           				e.printStackTrace();
        	           			}
        	           			// Receives the raw response string and the launcher context, which
        	           			// Update_User_Info casts to Activity when it needs the UI thread.
        	           			Update_User_Info(response, LauncherActivity.mContext);
    	            		}
    	            	}
    	            	catch (JSONException e)
    	            	{
    	            		// Reached when the reply is not valid JSON or an error field is
    	            		// missing. The dialog shows the parser's message.
    	            		e.printStackTrace();
    	            		mApp.dismissProgressDialog();
    	            		QustomDialogBuilder dlg = new QustomDialogBuilder(context);

    	            		dlg.setCancelable(false)
    	            		.setTitle("Error")
    	            		.setMessage(e.getMessage())
    	            		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	            		     public void onClick(DialogInterface dialog, int whichButton) {}
    	            		}).show();
    	            	}
    	            }
    			},
    			new Response.ErrorListener()
    			{
    				@Override
    				public void onErrorResponse(VolleyError error)
    				{
    					// Volley calls this for timeouts, lost connections and HTTP error statuses
    					// alike, and all of them show the same no-internet error.
    					mApp.dismissProgressDialog();
			    		mApp.NoInternetError(context);
    				}
    			}
    	)
    	{
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // An empty map adds no custom headers, leaving only those Volley sets itself.
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
        	protected Map<String,String> getParams()
            {  
            	Map<String,String> params = new HashMap<>();
            	if (LauncherActivity.signupview.equals("SIGNUP"))
            	{
            		params.put("login", "0");
            	}
            	else
            	{
            		params.put("login", "1");
            	}
        		params.put("token", a_token);
        		params.put("serial", a_serial);
        		params.put("type", a_type);
                params.put("brand", a_brand);
                params.put("model", a_model);
        		params.put("osVersion", a_osVersion);
                params.put("appVersion", a_appVersion);
        		params.put("appRelease", a_appRelease);

        		// Each optional address field is sent only when Common holds a value; a null field
        		// is left out of the form entirely.
        		if (Common.mCountry != null)
        		{
        			params.put("country", Common.mCountry);
        		}
        		if (Common.mCity != null)
        		{
        			params.put("city", Common.mCity);
        		}
        		if (Common.mAddress != null)
        		{
        			params.put("address", Common.mAddress);
        		}
        		if (Common.mState != null)
        		{
        			params.put("state", Common.mState);
        		}
        		if (Common.mZip != null)
        		{
        			params.put("zip", Common.mZip);
        		}

        		// Locale.US keeps a dot as the decimal separator whatever the device locale, and
        		// %.6f fixes six decimals; for example, -73.9857 is sent as "-73.985700".
        		params.put("longitude", String.format(Locale.US, "%.6f", Common.mLongitude));
        		params.put("latitude", String.format(Locale.US, "%.6f", Common.mLatitude));

        		return params;
            }
    	};
		// The shared tag lets every request queued under TrebelURL.tag_string_req be cancelled
		// together.
		VolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
	}

	/**
	 * On an "error" object this hides the dialog and shows the server message. With a result whose
	 * accountStatus is "1", it saves the user on a background thread and opens Activity_Main. With
	 * no result or any other status it hides the dialog.
	 */
	static void Update_User_Info(String response, final Context cnt)
	{
    	// Any JSONException from parsing the reply or reading error, result or accountStatus falls
    	// to the final catch, which shows the exception message.
    	try
    	{
    		JSONObject obj = new JSONObject(response);
    		JSONObject error_obj = (JSONObject) obj.opt("error");
    		if (error_obj != null)
    		{
    			if (LauncherActivity.mApp != null)
    			{
    		    	LauncherActivity.mApp.dismissProgressDialog();				
    			}

				// Shows the login button again so the user can retry after the dialog is closed.
				mbt_Login.setVisibility(View.VISIBLE);			
				
 			   	String message = error_obj.getString("message");
 			   	String title = error_obj.getString("title");
			    QustomDialogBuilder dlg = new QustomDialogBuilder(cnt);
			   
				dlg.setCancelable(false)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int whichButton) {}
				}).show();           			
    		}
    		else
    		{
                final JSONObject result = (JSONObject) obj.opt("result");
                if (result != null)
                {
                	// accountStatus must be present. If it is missing, getString throws and the
                	// generic error dialog appears.
                	String ac_status = result.getString("accountStatus");
                	if (ac_status.equals("1")) // only active account is accepted
                	{								                		
						// Database writes and a blocking HTTP GET run on this worker thread. The
						// UI thread does not wait for it and starts Activity_Main right after
						// start(), so the values written here arrive while the main screen is
						// opening.
						new Thread(new Runnable() {
				            @Override
				            public void run()
				            {
				            	try
				            	{
                			        final JSONObject requirements_obj = (JSONObject) result.opt("requirements");
	                                if (requirements_obj != null)
	                                {
	    			                	if (requirements_obj.has("promoCode"))
	    			                	{
						                	String pc = requirements_obj.getString("promoCode");
						                	// Only a trimmed "1", in any case, sets the promo-code
						                	// flag. Any other value leaves the flag as it was and
						                	// never clears it.
						                	if (pc != null && pc.trim().equalsIgnoreCase("1"))
						                	{
	        			                		Common.g_ST_ShowPromoCodeDialog = true;
						                	}
	    			                	}
	                                }

	                                // The key and secret in this token object are needed later for
	                                // both the local database and preferences.
	                                final JSONObject token = (JSONObject) result.opt("token");
	                                // The logged-in mark is written before the remaining steps, so
	                                // it stays "1" even if a later step throws and ends the
	                                // thread.
	                                Common.mSharedPreferences.edit().putString("LoggedIn", "1").apply();
	                                Common.g_ST_UserLoggedIn = "1";

			                        final JSONObject promotion_obj = (JSONObject) result.opt("promoCode");
			                        if (promotion_obj != null)
			                        {
			                        	String st = promotion_obj.getString("adMode");
			                        	// Any non-blank adMode turns ad-free mode on and saves it.
			                        	// A blank value leaves the current mode in place and never
			                        	// turns it off.
			                        	if (st != null && ! st.trim().isEmpty())
			                        	{
			    			            	Common.g_adFreeMode = true;
			    			            	Common.mSharedPreferences.edit().putBoolean("adFreeMode", Common.g_adFreeMode).apply();
			                        	}

			                        	st = promotion_obj.getString("bonus");
			                        	if (st != null && ! st.trim().isEmpty())
			                        	{
						                	// A non-blank bonus is parsed as an integer; for
						                	// example, "50" gives 50 bonus coins.
						                	Common.g_bonusCoins = Integer.parseInt(promotion_obj.getString("bonus"));
			                        	}
			                        }
			                        
	                                final JSONObject setting_obj = (JSONObject) result.opt("settings");
	                                if (setting_obj != null)
	                                {
	    		                    	// Because it runs after the promo block, BonusCoins
	    		                    	// overrides that bonus; for example, a promo bonus of 50
	    		                    	// and a setting of 100 leave 100. A missing key throws and
	    		                    	// skips every later step of run.
	    		                    	String str = setting_obj.getString("BonusCoins");
	    		                        if (str != null && ! str.trim().isEmpty())
	    		                        {
	    		                        	Common.g_bonusCoins = Integer.parseInt(setting_obj.getString("BonusCoins"));
	    		                        }
	                                }
			                        
                			        LauncherActivity.mApp.getDBAccessHelper();
									// The result decides the branch below: null inserts a full new
									// row, and an existing row gets only a new key and secret.
									InfoUser user_local = LauncherActivity.mApp.getDBAccessHelper().dbUser.findProduct();
									JSONObject user = (JSONObject) result.opt("user");
				                    Common.mSharedPreferences.edit().putString("email", user.getString("email")).apply();				                    
				                    Common.mSharedPreferences.edit().putString("userID", user.getString("userID")).apply();
				                    // A non-empty group other than "default", in any case, is
				                    // kept. Preferences store it as received, while the statics
				                    // hold it upper-cased, so "campus1" becomes "CAMPUS1".
				                    if (! user.getString("group").isEmpty() && ! user.getString("group").equalsIgnoreCase("default"))
				                    {
						                Common.mSharedPreferences.edit().putString("Group", user.getString("group")).apply();
				                    	Common.g_ST_UserGroup = user.getString("group").toUpperCase(Locale.getDefault());
				                    	Common.g_ST_Campus = Common.g_ST_UserGroup;
				                    }
				                    else
				                    {
						                Common.mSharedPreferences.edit().putString("Group", "").apply();
				                    	Common.g_ST_UserGroup = "";
				                    	Common.g_ST_Campus = "";
				                    }
					                Common.g_ST_UserEmail = user.getString("email");
					                Common.g_ST_UserCarmenID = user.getString("userID");
									// Spent coins are reset to zero before the coin total is
									// applied on the UI thread.
									Common.g_i_coins_spend = 0;
					                // The coin total is read here on the worker thread and handed
					                // to a UI-thread runnable that runs later, in no fixed order
					                // with the steps that follow.
					                final int r = user.getInt("coins");									
									((Activity) cnt).runOnUiThread(new Runnable()
									{
										public void run()
										{
								            LauncherActivity.mApp.AddPurchasedCoins(r, true);
						                    // Integer division counts how many whole thresholds
						                    // the spent coins have passed. For example, with 2700
						                    // spent, a threshold of 100 gives 27 and a threshold
						                    // of 1300 gives 2.
						                    int mustShow100 = Common.g_i_coins_spend / Common.g_minCoinDialog;
						                    int mustShow1300 = Common.g_i_coins_spend / Common.g_ownSongCharge;
						                    Common.mSharedPreferences.edit().putInt("Coins_100", mustShow100).apply();
						                    Common.mSharedPreferences.edit().putInt("Coins_1300", mustShow1300).apply();
										}
									});

			                		// An empty longitude or latitude becomes 0, and any other
			                		// value must parse as a double.
			                		if ( ! user.getString("longitude").isEmpty())
			                		{
			                			Common.mLongitude = Double.parseDouble(user.getString("longitude"));
			                		}
			                		else
			                		{
				                		Common.mLongitude = 0;
			                		}
									
			                		if ( ! user.getString("latitude").isEmpty())
			                		{
			                			Common.mLatitude = Double.parseDouble(user.getString("latitude"));
			                		}
			                		else
			                		{
			                			Common.mLatitude = 0;
			                		}
									
			                		if ( ! user.getString("ip").isEmpty())
			                		{
			                			Common.m_stIP = user.getString("ip");
			                		}
			                		else
			                		{
			                			Common.m_stIP = "0.0.0.0";
			                		}
									
									if (user_local == null)
									{
										user_local = new InfoUser();
										user_local.COLUMN_ADDRESS = user.getString("address");
										// This column stores the insert time as a millisecond
										// count in string form.
										user_local.COLUMN_INTERNET = "" + System.currentTimeMillis();
										user_local.COLUMN_AGEGROUP = user.getString("ageGroup");
										user_local.COLUMN_AVATAR = user.getString("avatar");
										user_local.COLUMN_BIRTHDAY = user.getString("birthday");
										user_local.COLUMN_CITY = user.getString("city");
										user_local.COLUMN_COUNTRY = user.getString("country");
										user_local.COLUMN_DEVICEID = user.getString("deviceID");
										user_local.COLUMN_EMAIL = user.getString("email");
										user_local.COLUMN_FIRSTNAME = user.getString("firstname");
										user_local.COLUMN_GENDER = user.getString("gender");
										user_local.COLUMN_GROUP = user.getString("group");
										user_local.COLUMN_SettingsGroup = user.getString("settingGroup");
										user_local.COLUMN_IP = user.getString("ip");
										user_local.COLUMN_LASTNAME = user.getString("lastname");
										user_local.COLUMN_LATITUDE = user.getString("latitude");
										user_local.COLUMN_LONGITUDE = user.getString("longitude");
										user_local.COLUMN_REGDATE = user.getString("regdate");
										user_local.COLUMN_STATE = user.getString("state");
										user_local.COLUMN_TIMEZONE = user.getString("timezone");
										user_local.COLUMN_USERID = user.getString("userID");
										user_local.COLUMN_WAY = user.getString("way");
										user_local.COLUMN_WAYID = user.getString("wayID");
										user_local.COLUMN_ZIP = user.getString("zip");
										user_local.COLUMN_KEY = token.getString("key");
										user_local.COLUMN_SECRET = token.getString("secret");
										LauncherActivity.mApp.getDBAccessHelper().dbUser.addProduct(user_local);
									}
									else
									{
										// For a user already stored on the device, only the
										// credentials are refreshed and the stored profile columns
										// are kept.
										LauncherActivity.mApp.getDBAccessHelper().dbUser.updateUserInfo("mykey", token.getString("key"));
										LauncherActivity.mApp.getDBAccessHelper().dbUser.updateUserInfo("secret", token.getString("secret"));
									}

									// Key and secret are also written to preferences, in addition
									// to the database row.
									Common.mSharedPreferences.edit().putString("TrebelKey", token.getString("key")).apply();
									Common.mSharedPreferences.edit().putString("TrebelSecret", token.getString("secret")).apply();

					    	        URL urlLink = null;
					    	        HttpURLConnection urlConnection = null;
					    	        int total = 0;
					    	        // A failed GET or an HTTP error status is logged and sets
					    	        // total to -1, so the user is not taken for a new one, and
					    	        // the steps below still run.
					    	        urlLink = new URL(LauncherActivity.mApp.isUserLoggedIn());
					    	        // response stays empty when the GET fails. An invalid URL
					    	        // throws before this try and ends the whole run through the
					    	        // outer IOException catch.
					    	        String response = "";
					    	        try
					    	        {
					    	        	urlConnection = (HttpURLConnection) urlLink.openConnection();
					    	        	urlConnection.setRequestMethod("GET");
					    	        	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					    	        	try
					    	        	{
					    	        		response = IOUtils.toString(in, "UTF-8");
					    	        	}
					    	        	finally
					    	        	{
					    	        		in.close();
					    	        	}
					    	        }
					    	        catch (final IOException e)
					    	        {
					    	        	e.printStackTrace();
					    	        	total = -1;
					    	        }
					    	        finally
					    	        {
					    	        	if (urlConnection != null)
					    	        	{
					    	        		urlConnection.disconnect();
					    	        	}
					    	        }
						    		// An empty response makes the parse throw, so total keeps the
						    		// -1 set on failure. A reply whose status is not "ok", or that
						    		// has no status key, leaves total at 0. For example, status
						    		// "ok" with total "3" gives 3, which means an existing user.
						    		try
						    		{
						    			JSONObject jsonObj = new JSONObject(response);
						    			if (jsonObj.getString("status").equalsIgnoreCase("ok"))
						    			{
						    				total = Integer.parseInt(jsonObj.getString("total"));
						    			}
						    		}
						    		catch (final JSONException e)
						    		{
						    			e.printStackTrace();
						    		}      
						    		
				                    if (total == 0) // only new user shall get free download credits
				                    {
					                    // The bonus dialog is flagged only when the bonus parsed
					                    // above is greater than zero.
					                    Common.g_ST_ShowBonusDialog = (Common.g_bonusCoins > 0) ? true : false;
	    				                try
	    				                {
							                if ( ! user.getString("group").isEmpty() && ! user.getString("group").equalsIgnoreCase("default"))
							                {
			    				                Common.mSharedPreferences.edit().putString("Group", user.getString("group")).apply();
							                	Common.g_ST_UserGroup = user.getString("group").toUpperCase(Locale.getDefault());
							                	Common.g_ST_Campus = Common.g_ST_UserGroup;
							                }
							                else
				    				        {
			    				                Common.mSharedPreferences.edit().putString("Group", "").apply();
							                	Common.g_ST_UserGroup = "";
							                	Common.g_ST_Campus = "";
											}
										}
	    				                catch (JSONException e)
	    				                {
	    									e.printStackTrace();
	    								}
	    				                
		                                // Builds the user profile sent to the analytics client. A
		                                // missing field stops the puts at that point, but the keys
		                                // already added are still sent.
		                                JSONObject user_information = new JSONObject();
		                                try
		                                {
		                                	user_information.put("$email", Common.g_ST_UserEmail);
		                                	user_information.put("$first_name", user.getString("firstname"));
		                                	user_information.put("$last_name", user.getString("lastname"));
		                                	user_information.put("$gender", user.getString("gender"));
		                                	user_information.put("Group", user.getString("group"));
			                                user_information.put("Settings Group", user.getString("settingGroup"));
		                                	user_information.put("$birthday", user.getString("birthday"));
		                                	user_information.put("Age Group", user.getString("ageGroup"));
		                                	user_information.put("$birthday", user.getString("birthday"));
		                                	user_information.put("mCountry", user.getString("country"));
		                                	user_information.put("mAddress", user.getString("address"));
		                                	user_information.put("mCity", user.getString("city"));
		                                	user_information.put("mState", user.getString("state"));
		                                	user_information.put("mZip", user.getString("zip"));
		                                	user_information.put("Longitude", Common.mLongitude);
		                                	user_information.put("Latitude", Common.mLatitude);
		                                	user_information.put("RegDate", user.getString("regdate"));
		                                	user_information.put("DeviceID", user.getString("deviceID"));
		                                }
		                                catch (JSONException e)
		                                {
		                                    e.printStackTrace();
		                                }
		                                // Both the event identity and the profile identity use the
		                                // server's userID.
		                                Common.g_Mixpanel.identify(Common.g_ST_UserCarmenID);
		                                Common.g_Mixpanel.getPeople().identify(Common.g_ST_UserCarmenID);
		                                Common.g_Mixpanel.getPeople().set(user_information);
		                                
		                                JSONObject user_device_information = new JSONObject();
		                                try
		                                {
		                                    user_device_information.put("Settings Group", user.getString("settingGroup"));
		                                    user_device_information.put("Group", user.getString("group"));
		                                    user_device_information.put("UserID", Common.g_ST_UserCarmenID);
			                                user_device_information.put("DeviceID", user.getString("deviceID"));
		                                }
		                                catch (JSONException e)
		                                {
		                                    e.printStackTrace();
		                                }
		                                // These four values are registered as super properties, so
		                                // later tracked events carry them.
		                                Common.g_Mixpanel.registerSuperProperties(user_device_information);
				                    }
				                    else // otherwise this is old user
				                    {
										// An existing user never gets the bonus dialog. Here the
										// profile upload sits inside the same try as the group
										// read, so a missing group key skips the upload as well.
										Common.g_ST_ShowBonusDialog = false;
				    	                try
				    	                {
							                if ( ! user.getString("group").isEmpty() && ! user.getString("group").equalsIgnoreCase("default"))
							                {
			    				                Common.mSharedPreferences.edit().putString("Group", user.getString("group")).apply();
							                	Common.g_ST_UserGroup = user.getString("group").toUpperCase(Locale.getDefault());
							                	Common.g_ST_Campus = Common.g_ST_UserGroup;
							                }
							                else
				    				        {
			    				                Common.mSharedPreferences.edit().putString("Group", "").apply();
							                	Common.g_ST_UserGroup = "";
							                	Common.g_ST_Campus = "";
											}
					                        JSONObject user_information = new JSONObject();
					                        try
					                        {
					                        	user_information.put("$email", Common.g_ST_UserEmail);
					                        	user_information.put("$first_name", user.getString("firstname"));
					                        	user_information.put("$last_name", user.getString("lastname"));
					                        	user_information.put("$gender", user.getString("gender"));
					                        	user_information.put("Group", user.getString("group"));
				                                user_information.put("Settings Group", user.getString("settingGroup"));
					                        	user_information.put("$birthday", user.getString("birthday"));
					                        	user_information.put("Age Group", user.getString("ageGroup"));
					                        	user_information.put("$birthday", user.getString("birthday"));
					                        	user_information.put("mCountry", user.getString("country"));
					                        	user_information.put("mAddress", user.getString("address"));
					                        	user_information.put("mCity", user.getString("city"));
					                        	user_information.put("mState", user.getString("state"));
					                        	user_information.put("mZip", user.getString("zip"));
					                        	user_information.put("Longitude", Common.mLongitude);
					                        	user_information.put("Latitude", Common.mLatitude);
					                        	user_information.put("RegDate", user.getString("regdate"));
					                        	user_information.put("DeviceID", user.getString("deviceID"));
					                        }
					                        catch (JSONException e)
					                        {
					                            e.printStackTrace();
					                        }
					                        Common.g_Mixpanel.identify(Common.g_ST_UserCarmenID);
					                        Common.g_Mixpanel.getPeople().identify(Common.g_ST_UserCarmenID);
					                        Common.g_Mixpanel.getPeople().set(user_information);
					                        
					                        JSONObject user_device_information = new JSONObject();
					                        try
					                        {
							                    user_device_information.put("Settings Group", user.getString("settingGroup"));
							                    user_device_information.put("Group", user.getString("group"));
							                    user_device_information.put("UserID", Common.g_ST_UserCarmenID);
							                    user_device_information.put("DeviceID", user.getString("deviceID"));
					                        }
					                        catch (JSONException e)
					                        {
					                            e.printStackTrace();
					                        }
					                        Common.g_Mixpanel.registerSuperProperties(user_device_information);
				    	                }
				    	                catch (JSONException e)
				    	                {
				    	                	e.printStackTrace();
				    	                }
				                    }                      	
						    		// The avatar comes from this response. Sizes of 0 decode at full
						    		// size, the null config uses Volley's default, and the null
						    		// error listener means failures are silent.
						    		ImageRequest request = new ImageRequest(
						    				user.getString("avatar"),
						    				new Response.Listener<Bitmap>()
						    				{
						    					@Override
						    					public void onResponse(Bitmap bitmap)
						    					{
						    				        // Volley delivers the bitmap to this listener, which
						    				        // passes it to saveAvatar.
						    				        LauncherActivity.mApp.saveAvatar(bitmap);
						    					}
						    				}, 0, 0, null, null);

						    		// The avatar request goes to Common's request queue, not the
						    		// VolleySingleton queue used for the login call.
						    		Common.mRequestQueue.add(request);	
				            		
				            		LauncherActivity.mApp.register_my_android(LauncherActivity.mContext);

				            		// The onboarding marks are split between two stores: FirstRun
				            		// and ShowWelcome go to the app's getSharedPreferences(), and
				            		// FirstTimeUsing goes to Common.mSharedPreferences.
				            		LauncherActivity.mApp.getSharedPreferences().edit().putBoolean("FirstRun", false).apply();
                                
	    	                        Common.mSharedPreferences.edit().putString("FirstTimeUsing", "No").apply();	    	                        
                    	            Common.g_ST_FirstTimeUsing = "No";

				        			LauncherActivity.mApp.getSharedPreferences().edit().putBoolean("ShowWelcome", false).apply();
				        			// The library on this device is the user's downloads and playlists
				        			LauncherActivity.mApp.updateLibrary();
				        			// and the settings and ads the main screen could not ask for without the key
				        			LauncherActivity.mApp.fetchSettings();
				        			// These three calls are the last steps of run and execute only
				        			// if nothing above threw.
				        			LauncherActivity.mApp.checkAds();
									
			                	}
		                        catch (final IOException e)
		                        {
		                            // An IO or JSON failure ends the worker silently and skips
		                            // every step after the failing line, while the main screen has
		                            // already been started.
		                            e.printStackTrace();
		                        }
		                        catch (JSONException e)
		                        {
		                            e.printStackTrace();
		                        }
				            }
				        }).start();

				        if (LauncherActivity.mApp != null)
				        {
				        	// mApp is checked for null before the dialog is dismissed, because
				        	// this method reads LauncherActivity.mApp, not this fragment's own
				        	// mApp.
				        	LauncherActivity.mApp.dismissProgressDialog();				        	
				        }
        	       		Intent intent = new Intent(LauncherActivity.mContext, Activity_Main.class);
        	       		// Finishing the launcher after the fade means Back from the main screen
        	       		// does not return to this login flow.
        	       		LauncherActivity.mContext.startActivity(intent);
        	       		((FragmentActivity) LauncherActivity.mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        	       		((FragmentActivity) LauncherActivity.mContext).finish();                                	
        	       		// Returning here skips the dismiss below, which serves accounts that are
        	       		// inactive or have no result.
        	       		return;
                	}
                } 
                // An account that is not active goes no further: the user may try again.
                if (LauncherActivity.mApp != null)
                {
                	LauncherActivity.mApp.dismissProgressDialog();
                }
    		}
		}
		catch (JSONException e1)
		{
			if (LauncherActivity.mApp != null)
			{
		    	// Reached when the response cannot be parsed or accountStatus, title or message is
		    	// missing. The dialog shows the parser's message with the title "Error".
		    	LauncherActivity.mApp.dismissProgressDialog();				
			}
		    QustomDialogBuilder dlg = new QustomDialogBuilder(cnt);
		   
			dlg.setCancelable(false)
			.setTitle("Error")
			.setMessage(e1.getMessage())
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {}
			}).show();           							        
		}
	}
}
