/*
 * Shows the user's promo code with invite instructions and offers four ways to share it: an in-app
 * message screen, a Facebook share button, a tweet intent and a Google+ share intent. onCreateView
 * wires everything together. It reads the arguments into static fields, which the static
 * onOptionsItemSelected_ also uses, and updates the shared top bar through the application object.
 * It then styles the views and installs one listener per share button. The message button first
 * passes through a READ_CONTACTS permission flow that uses request code 1 in both
 * requestContactPermissions and onRequestPermissionsResult. Lifecycle callbacks time each visit
 * from the last start or resume until stop and report it in whole seconds.
 */
package com.quaranix.trebel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.ShareButton;
import com.google.android.gms.plus.PlusShare;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.Locale;

public class Activity_Invite extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	/**
	 * Holds the hosting activity from the latest onCreateView; it is static, so every instance and
	 * the static helpers share the same value.
	 */
	private static Context m_CNT_Context;
    static Common mApp;
    /**
     * These are static, so values set from one instance's arguments stay in place for the next
     * instance; when getArguments returns null the previous values are kept.
     */
    static boolean  withBackButton 		= false;
    static String 	backTitle 			= "";

    TextView   m_textViewPromoTitle;
      TextView   m_textViewPromoCode;
	  TextView   m_textViewPromoText;
	  ImageView  m_imageButtonMessage;
	  ShareButton m_imageButtonFacebook;
	  ImageView  m_imageButtontwitter;
	  ImageView  m_imageButtonGoogle;
	  /**
	   * Start time in milliseconds of the current visit; zero means no visit has started, which
	   * onStop treats as nothing to report.
	   */
	  private long      m_enter_time = 0;
	    
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	        // The home case has no break, so after restoring the main action bar it falls through
	        // to default, and both paths end in the superclass call.
	        switch (item.getItemId()) {
	        case  android.R.id.home:	
		              	  Activity_Main.initActionBar((FragmentActivity) m_CNT_Context, true);
	 	default:
	            break;
	        }
	        return super.onOptionsItemSelected(item);
	  }
	    
      /**
       * Restores the top bar without a back button, using the title saved from the last arguments;
       * being static, it depends on mApp having been set by an earlier onCreateView.
       */
      public static void onOptionsItemSelected_() {
    	  mApp.updateSherlockTop(false,backTitle, "");	
	  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the fragment instance across configuration changes, so fields such as m_enter_time
        // survive while onCreateView rebuilds the view.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        m_CNT_Context 	= getActivity();
        mApp 			= (Common) m_CNT_Context.getApplicationContext();
        Bundle bnd 		= getArguments();
        if (bnd != null){
        	withBackButton 	= bnd.getBoolean("isBackButton");
        	backTitle 		= bnd.getString("screenName");
        }
        // With a back button the previous screen name is passed as the bar's back label; otherwise
        // an empty label is used.
        if (withBackButton)
        	mApp.updateSherlockTop(withBackButton, getResources().getString(R.string.title_invite),backTitle);
        else
        	mApp.updateSherlockTop(withBackButton, getResources().getString(R.string.title_invite),"");
        
        RelativeLayout llLayout = (RelativeLayout)inflater.inflate(R.layout.activity_invite, container, false);
        m_enter_time = System.currentTimeMillis();
        
        RelativeLayout m_RL_Background   = (RelativeLayout)llLayout.findViewById(R.id.main_ui_container);
        m_RL_Background.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        
        m_textViewPromoTitle  = (TextView)llLayout.findViewById(R.id.textViewPromoTitle);
        m_textViewPromoCode  = (TextView)llLayout.findViewById(R.id.textViewPromoCode);
        m_textViewPromoText   = (TextView)llLayout.findViewById(R.id.textViewPromoText);
        m_imageButtonMessage  = (ImageView)llLayout.findViewById(R.id.imageButtonMessage);
        m_imageButtonFacebook   = (ShareButton) llLayout.findViewById(R.id.imageButtonFacebook);
        // Clears the share button's own text and icon so only the invite background drawable
        // shows.
        m_imageButtonFacebook.setText("");
        m_imageButtonFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        m_imageButtonFacebook.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_invite_facebook));
        m_imageButtontwitter   = (ImageView) llLayout.findViewById(R.id.imageButtontwitter);
        m_imageButtonGoogle   = (ImageView) llLayout.findViewById(R.id.imageButtonGoogle);

        m_textViewPromoTitle.setTextColor(Common.FC_PRIMARY_COLOR);
        m_textViewPromoTitle.setTypeface(Common.FC_SECONDARY_FONT);
        m_textViewPromoCode.setTextColor(Common.FC_PRIMARY_COLOR);
        m_textViewPromoCode.setText(mApp.getMyPromo());
        m_textViewPromoCode.setTypeface(Common.FC_MENU_MIDDLE_FONT);
        m_textViewPromoText.setTextColor(Common.FC_PRIMARY_COLOR);
        m_textViewPromoText.setTypeface(Common.FC_PRIMARY_FONT);
        
        // The coin amount is inserted into both the Spanish and the English promo text; a locale
        // string such as es_ES selects Spanish, and anything else selects English.
        String coins = "250";
        if (Locale.getDefault().toString().startsWith("es")) {
        	//Spanish
        	m_textViewPromoText.setText(Html.fromHtml("¡Use su código promocional para invitar amigos a la aplicación y gane <br><b><font color="+ ContextCompat.getColor(m_CNT_Context, R.color.FC_DETAIL_COLOR) + ">" + coins + "</font></b> monedas cuando la descarguen!"));
        } else {
        	m_textViewPromoText.setText(Html.fromHtml("<b>Invite friends to install the app and get "+"<font color="+ ContextCompat.getColor(m_CNT_Context, R.color.FC_PRIMARY_COLOR) +">"+ coins +"</font> coins when they sign-up with your share code!</b>"));        	
        }
        // Hide the promo text if the user already has a refferal code
        if (!Common.g_ST_UserRefferalCode.trim().isEmpty()) {
        	m_textViewPromoText.setText("");
        }
        
        m_imageButtonMessage.setOnClickListener(new View.OnClickListener() {
        	 @Override
            public void onClick(android.view.View view) {
				// Below API 23 permissions are granted at install, so the message screen opens at
				// once. From 23 on it opens only when READ_CONTACTS is already held; otherwise the
				// permission flow starts and the user must tap again after granting.
				if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(Activity_Main.m_CNT_Context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ) { 
					requestContactPermissions();
				} else {
					startActivity(new Intent(m_CNT_Context, Activity_InviteMessage.class));
				}
		    }
        });
 
        // Restores the pending action saved in onSaveInstanceState; valueOf throws if the stored
        // name is missing or is not an enum constant.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(LauncherActivity.PENDING_ACTION_BUNDLE_KEY);
            LauncherActivity.pendingAction = LauncherActivity.PendingAction.valueOf(name);
        }
        
        m_imageButtonFacebook.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
    			// Every touch event is consumed by returning true. ACTION_DOWN checks connectivity
    			// and either warns or records the analytics event, so the event is recorded on
    			// press, before any share happens. ACTION_UP calls performClick so the button's
    			// click action still fires.
    			int action = event.getAction();
    			switch (action) {
    			case MotionEvent.ACTION_DOWN:
					if (!Common.internetON()) {
						mApp.NoInternetWarning();
					} else {
						mApp.Mixpanel_Invite("Posted on Facebook");
					}
					break;
    			case MotionEvent.ACTION_UP:
    				v.performClick();
    				break;
    		}
    		return true;
            }
        });
        // The share content comes from the application object and is set once, when the view is
        // built.
        m_imageButtonFacebook.setShareContent(mApp.getLinkContent());

        m_imageButtontwitter.setOnClickListener(new View.OnClickListener() {
  		    @Override
            public void onClick(android.view.View view) {	  	      	
  				if (!Common.internetON()) {
					mApp.NoInternetWarning();
  				} else {
	  			      // The message resource is a format string that takes the user's promo code.
	  			      // The result goes into the tweet intent URL, which is opened by whatever app
	  			      // handles ACTION_VIEW for it.
	  			      String msg = String.format(m_CNT_Context.getResources().getString(R.string.invite_message_twitter),mApp.getMyPromo());
	  			      String tweetUrl = "https://twitter.com/intent/tweet?text=" + msg + "&url=https://share.example/invite-twitter";
	  			      Uri uri = Uri.parse(tweetUrl);
	  			      startActivity(new Intent(Intent.ACTION_VIEW, uri));	
	  			      mApp.Mixpanel_Invite("Posted on Tweeter");
  				}
  		     }
        });
        
        m_imageButtonGoogle.setOnClickListener(new View.OnClickListener() {
  		      @Override
              public void onClick(android.view.View view) {
  				if (!Common.internetON()) {
					mApp.NoInternetWarning();
  				} else {
	  			      // Construct the share intent
	  				  String msg = String.format(m_CNT_Context.getResources().getString(R.string.invite_message_google),mApp.getMyPromo());
	  			      // Builds a plain-text share intent that carries the formatted message and a
	  			      // fixed content link.
	  			      Intent shareIntent = new PlusShare.Builder(m_CNT_Context)
					       .setType("text/plain")
										 .setText(msg)
					       .setContentUrl(Uri.parse("https://share.example/invite-google"))
					       .getIntent();
	
	  			      // onActivityResult only forwards to the superclass, so the result of this
	  			      // share is not inspected.
	  			      int requestCode = 0;
	  			      startActivityForResult(shareIntent, requestCode);		  			      
	  				  mApp.Mixpanel_Invite("Posted on Google+");
  				}
		      }
       });
    	

    	return llLayout;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView reads it back on recreation
        outState.putString(LauncherActivity.PENDING_ACTION_BUNDLE_KEY, LauncherActivity.pendingAction.name());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Shows a non-cancelable dialog with the given title and message; the OK listener is empty, so
	 * pressing it runs no further code. It is static, so callers need only a context.
	 */
	public static void NoContactsAlert(Context cnt, String txt, String msg) {
	 	    new QustomDialogBuilder(cnt).setCancelable(false).setTitle(txt).setMessage(msg).
						    	setNegativeButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
	}
	
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 1 is the one requestContactPermissions uses; any other code goes to the superclass.
		if (requestCode == 1) {
			// Exactly one result is expected because one permission is requested. An empty array,
			// as when the request is interrupted, counts as a denial and shows the dialog.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Snackbar.make(Activity_Main.mSnackLayoutView, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();	
			} else {
	 		    new QustomDialogBuilder(m_CNT_Context).setCancelable(false).setTitle(m_CNT_Context.getResources().getString(R.string.contacts_state_required)).
	    		    		setMessage(m_CNT_Context.getResources().getString(R.string.contacts_state_license)).
				    		setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {								}
							}).show();
			}
		} else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Requests READ_CONTACTS through the main activity held in Activity_Main.m_CNT_Context rather
	 * than through this fragment. When a rationale should be shown, an indefinite snackbar
	 * explains why and only its OK action sends the request; otherwise the request is sent
	 * directly.
	 */
	private void requestContactPermissions() {
		if (ActivityCompat.shouldShowRequestPermissionRationale( (Activity) Activity_Main.m_CNT_Context, Manifest.permission.READ_CONTACTS )) {
			Snackbar.make(Activity_Main.mSnackLayoutView, R.string.permission_contacts_rationale, Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityCompat.requestPermissions( (Activity) Activity_Main.m_CNT_Context, new String[] { Manifest.permission.READ_CONTACTS }, 1);
					}
				}).show();
		} else {
			 ActivityCompat.requestPermissions( (Activity) Activity_Main.m_CNT_Context, new String[] { Manifest.permission.READ_CONTACTS }, 1);
		}
	} 
    
    @Override
    public void onResume() {
    	super.onResume();
		// Resetting here as well as in onStart means the measured visit starts at the last resume.
		m_enter_time = System.currentTimeMillis();
        mApp.GoogleAnalytics_setScreenName("Invite");
    }
    
	@Override
	public void onStart() {
		super.onStart();
		m_enter_time = System.currentTimeMillis();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Seconds since the last start or resume, truncated: 4500 ms gives 4 and is reported,
		// while 900 ms gives 0 and nothing is sent.
		int diff = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
		if (m_enter_time > 0 &&  diff > 0 )
			mApp.Mixpanel_Analytics("Invite View", "None Mode", diff);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
