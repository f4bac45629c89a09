package com.quaranix.trebel.utils.player.LauncherActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.player.Login.Activity_Login_Welcome_Fragment;
import com.quaranix.trebel.utils.player.Utils.Common;

/**
 * The app's start: a stored log-in goes straight on to Activity_Main, otherwise the login
 * fragments are shown in content_frame. Its statics are what those fragments work through.
 */
public class LauncherActivity extends FragmentActivity {

	public enum PendingAction { NONE }

	public static final String PENDING_ACTION_BUNDLE_KEY = "com.quaranix.trebel:PendingAction";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static Context mContext;
	public static Common mApp;
	public static CallbackManager callbackManager;
	public static PendingAction pendingAction = PendingAction.NONE;
	// "SIGNUP" sends the Facebook log-in as a sign-up; the Facebook button sets "LOGIN"
	public static String signupview = "";

	@Override
	protected void onCreate(Bundle a_B_SavedInstanceState) {
		super.onCreate(a_B_SavedInstanceState);
		mContext = this;
		mApp = (Common) getApplicationContext();

		// The login fragments store LoggedIn first and the key pair last, so both mean a finished log-in
		if (Common.mSharedPreferences.getString("LoggedIn", "").equals("1") && !Common.mSharedPreferences.getString("TrebelKey", "").isEmpty()) {
			startActivity(new Intent(this, Activity_Main.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_launcher);
		// The Facebook SDK starts with the first screen that uses it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult a_LR_Result) {
				Activity_Login_Welcome_Fragment.updateViewLogin();
			}

			@Override
			public void onCancel() {
				mApp.dismissProgressDialog();
			}

			@Override
			public void onError(FacebookException a_FE_Error) {
				mApp.dismissProgressDialog();
				new QustomDialogBuilder(mContext).setCancelable(false).setTitle("Facebook").setMessage(a_FE_Error.getMessage())
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}).show();
			}
		});

		if (a_B_SavedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new Activity_Login_Welcome_Fragment()).commit();
	}

	@Override
	protected void onActivityResult(int a_i_RequestCode, int a_i_ResultCode, Intent a_I_Data) {
		super.onActivityResult(a_i_RequestCode, a_i_ResultCode, a_I_Data);
		callbackManager.onActivityResult(a_i_RequestCode, a_i_ResultCode, a_I_Data);
	}

	/**
	 * False stops a log-in or sign-up. Play services that are absent or not genuine only cost the
	 * push registration and the ads, so the log-in goes on; ones the user can put right (update,
	 * enable) get Google's dialog first.
	 */
	public static boolean checkPlayServices(Context a_CNT_Context) {
		GoogleApiAvailability l_GAA = GoogleApiAvailability.getInstance();
		int l_i_Result = l_GAA.isGooglePlayServicesAvailable(a_CNT_Context);
		if (l_i_Result == ConnectionResult.SUCCESS || l_i_Result == ConnectionResult.SERVICE_MISSING || l_i_Result == ConnectionResult.SERVICE_INVALID)
			return true;
		if (l_GAA.isUserResolvableError(l_i_Result))
			l_GAA.getErrorDialog((Activity) a_CNT_Context, l_i_Result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
		return false;
	}
}
