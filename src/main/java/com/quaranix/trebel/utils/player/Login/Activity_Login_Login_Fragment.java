/*
 * Shows the email log-in screen inside the launcher activity and sends log-in and password-reset
 * requests as form-encoded POSTs through a shared Volley queue. The login button gathers the typed
 * email and password plus device details held in Common and calls serviceLogin, whose reply goes
 * to Update_User_Info. The forgot button calls serviceForgot, whose reply goes to Update_Forgot.
 * Both reply handlers check for an "error" object first and only then read a "result" object. For
 * an active account, the reply is saved to shared preferences, Common's static fields and the
 * local user table on a background thread, while the launcher moves on to Activity_Main. The
 * listeners share one click time, and the two buttons are static so the static reply handlers can
 * show or hide them.
 */
package com.quaranix.trebel.utils.player.Login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.volley.VolleySingleton;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs LauncherActivity.mContext to be set, and to be a FragmentActivity, before onCreateView
 * runs. Views, dialogs, fonts, colors and the fragment manager are all reached through that
 * context rather than through getActivity().
 */
public class Activity_Login_Login_Fragment extends Fragment {

    /**
     * Application object cast to Common and assigned again on every onCreateView. serviceLogin and
     * serviceForgot use it for the progress dialog and network messages, so they rely on the view
     * having been created first.
     */
    private static Common mApp;

    EditText met_email;
    EditText met_pass;
    /**
     * Time in ms of the last accepted click, shared by the email, password, login and forgot
     * listeners, so a tap on one delays the others. Example: an email-field tap at t=0 makes a
     * login tap at t=1500 ms do nothing, since 1500 < 2000.
     */
    private long mLastClickTime;
    /**
     * Static so the static Update_User_Info can show it again; each onCreateView replaces it with
     * the newest inflated button.
     */
    static Button mbt_Login;
    /**
     * Static so the dialog callback in the static Update_Forgot can hide it; replaced on each
     * onCreateView.
     */
    static Button mbt_Forgot;

    public Activity_Login_Login_Fragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater a_LI_Inflater, final ViewGroup a_VG_Container, final Bundle a_B_SavedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        RelativeLayout rl = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_login_login_fragment, a_VG_Container, false);

        // Lets this fragment take part in the host activity's options-menu callbacks.
        setHasOptionsMenu(true);

        // Set here rather than in a constructor, so mApp is null until the first view is built.
        mApp = (Common) LauncherActivity.mContext.getApplicationContext();

        rl.setOnTouchListener(new View.OnTouchListener() { // consume touches so they don't reach views underneath
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Forces imageView7 visible whatever visibility the layout gives it.
        ImageView iv = (ImageView) rl.findViewById(R.id.imageView7);
        iv.setVisibility(View.VISIBLE);

        // Used to ignore repeated clicks in quick succession
        mLastClickTime = System.currentTimeMillis();

        // Pops the top entry of the launcher's support back stack, which removes this fragment and
        // shows the previous one. The null check guards the manager before the pop.
        final Button mbt_Back = (Button) rl.findViewById(R.id.buttonBack);
        mbt_Back.setTypeface(Common.FC_MENU_RIGHT_FONT);
        mbt_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((FragmentActivity) LauncherActivity.mContext).getSupportFragmentManager() != null) {
                    ((FragmentActivity) LauncherActivity.mContext).getSupportFragmentManager().popBackStack();
                }
            }
        });

        // The two footer labels only get a color and a font here. Each uses a different menu font,
        // and neither has a listener.
        TextView powered1 = (TextView) rl.findViewById(R.id.textView5);
        powered1.setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.trebel_yellow));
        powered1.setTypeface(Common.FC_MENU_MIDDLE_FONT);
        TextView powered = (TextView) rl.findViewById(R.id.textView6);
        powered.setTextColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.trebel_yellow));
        powered.setTypeface(Common.FC_MENU_RIGHT_FONT);

        // The email and password fields get the same white background, menu font and 14sp text
        // size (setTextSize with a plain float is in sp).
        met_email = (EditText) rl.findViewById(R.id.editTextEmail);
        met_email.setBackgroundColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white1));
        met_email.setTypeface(Common.FC_MENU_RIGHT_FONT);
        met_email.setTextSize(14f);

        met_email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap within 2000 ms of the last accepted click is ignored. Otherwise the time
                // is recorded and the hint cleared. Example: last click at t=10000, tap at t=11500
                // gives 1500 < 2000, so it is ignored; a tap at t=12500 clears the hint.
                if (System.currentTimeMillis() - mLastClickTime < 2000) {

                } else {
                    mLastClickTime = System.currentTimeMillis();
                    met_email.setHint("");
                }
            }
        });
        // The hint is cleared while the field has focus and restored from the string resource when
        // focus leaves, so an empty field still shows its label.
        met_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    met_email.setHint("");
                } else {
                    met_email.setHint(getResources().getString(R.string.email));
                }
            }
        });
        // Requests a redraw after the field's styling, hint and listeners have been changed.
        met_email.invalidate();

        met_pass = (EditText) rl.findViewById(R.id.editTextPassword);
        met_pass.setBackgroundColor(ContextCompat.getColor(LauncherActivity.mContext, R.color.white1));
        met_pass.setTypeface(Common.FC_MENU_RIGHT_FONT);
        met_pass.setTextSize(14f);

        met_pass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses a 1000 ms window, half the email field's. A second tap inside it hides the
                // soft keyboard instead of clearing the hint.
                if (System.currentTimeMillis() - mLastClickTime < 1000) {
                    hideSoftKeyBoardOnTabClicked(v);
                } else {
                    mLastClickTime = System.currentTimeMillis();
                    met_pass.setHint("");
                }
            }
        });
        met_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    met_pass.setHint("");
                } else {
                    // The password hint comes back as the literal "PASSWORD", while the email hint
                    // comes from a string resource.
                    met_pass.setHint("PASSWORD");
                }
            }
        });

        mbt_Login = (Button) rl.findViewById(R.id.buttonLogin);
        mbt_Login.setTypeface(Common.FC_HUD_FONT);

        mbt_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens when the Play Services check fails. Internet and click-time
                // checks run only after it passes.
                if (LauncherActivity.checkPlayServices(LauncherActivity.mContext)) {
                    // With no connection, the warning is shown and the click time is recorded. A
                    // retry within the next 2000 ms is then ignored even if the connection has
                    // returned.
                    if (Common.internetON() == false){
                        mLastClickTime = System.currentTimeMillis();
                        mApp.NoInternetWarning();
                    }
                    else {
                        // Same 2000 ms window as the email field. Because mLastClickTime is first
                        // set when the view is created, a login tap within 2 s of the screen
                        // appearing also does nothing.
                        if (System.currentTimeMillis() - mLastClickTime < 2000) {
                        } else {
                            mLastClickTime = System.currentTimeMillis();
                            hideSoftKeyBoardOnTabClicked(v);
                            // The button is hidden to block a second submit. It is shown again on
                            // a network error, a server error object or an inactive account, and on
                            // success the activity is finished.
                            mbt_Login.setVisibility(View.INVISIBLE);
                            // The email and password are sent exactly as typed, without trimming.
                            // The OS value gets an "Android " prefix, and the device fields are
                            // read from Common's statics at click time.
                            serviceLogin(LauncherActivity.mContext,
                                    met_email.getText().toString(),
                                    met_pass.getText().toString(),
                                    Common.g_ST_DeviceID,
                                    Common.mDeviceType,
                                    Common.mDeviceMake,
                                    Common.mDeviceModel,
                                    "Android " + Common.mOperatingSystem,
                                    Common.mAppReleaseVersionName,
                                    Common.mAppReleaseVersionCode);
                        }
                    }
                }
            }
        });

        mbt_Forgot = (Button) rl.findViewById(R.id.buttonForgotPassword);
        mbt_Forgot.setTypeface(Common.FC_MENU_LEFT_FONT);

        mbt_Forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate order as login: Play Services, then connectivity, then a 1000 ms
                // repeat-click window. The click time is recorded only when the tap is accepted.
                if (LauncherActivity.checkPlayServices(LauncherActivity.mContext)) {
                    if (Common.internetON() == false){
                        mLastClickTime = System.currentTimeMillis();
                        mApp.NoInternetWarning();
                    }
                    else {
                        if (System.currentTimeMillis() - mLastClickTime < 1000) {
                        } else {
                            mLastClickTime = System.currentTimeMillis();
                            hideSoftKeyBoardOnTabClicked(v);
                            // Catches only an email that is empty after trimming; "   " shows the
                            // error dialog. Any other text is sent untrimmed, with no format
                            // check.
                            if (met_email.getText().toString().trim().equals("")) {
                                new QustomDialogBuilder(LauncherActivity.mContext).
                                        setCancelable(false).
                                        setTitle(LauncherActivity.mContext.getResources().getString(R.string.error_email)).
                                        setMessage(LauncherActivity.mContext.getResources().getString(R.string.valid_email)).
                                        setPositiveButton(LauncherActivity.mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                            }
                            else {
                                // The error dialog above does not use the progress dialog, so only
                                // this path shows it.
                                serviceForgot(LauncherActivity.mContext,met_email.getText().toString());
                            }
                        }
                    }
                }
            }
        });

        return rl;
    }

    /**
     * Parses a reset-password reply. An "error" object shows its title and message. Otherwise
     * result.message shows its title and text. A reply with neither key shows nothing.
     */
    private static void Update_Forgot(String a_ST_Info) {

        try {
            final JSONObject mRoot = new JSONObject(a_ST_Info);

            // opt returns null when the key is absent, so a reply carrying "error" never reaches
            // the result branch. getString throws if title or message is missing, which lands in
            // the catch below.
            final JSONObject mErrors = (JSONObject) mRoot.opt("error");
            if (mErrors != null) {
                String message = mErrors.getString("message");
                String title = mErrors.getString("title");
                new QustomDialogBuilder(LauncherActivity.mContext).
                        setCancelable(false).
                        setTitle(title).
                        setMessage(message).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        }).show();
            } else {
                final JSONObject mResults = (JSONObject) mRoot.opt("result");
                if (mResults != null) {
                    final JSONObject mMessage = (JSONObject) mResults.opt("message");
                    if (mMessage != null) {
                        String text = mMessage.getString("text");
                        String title = mMessage.getString("title");
                        new QustomDialogBuilder(LauncherActivity.mContext).
                                setCancelable(false).
                                setTitle(title).
                                setMessage(text).
                                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Dismissing the success dialog hides the forgot button.
                                        // Nothing in this class shows it again; only a new
                                        // onCreateView inflates a fresh visible button.
                                        mbt_Forgot.setVisibility(View.INVISIBLE);
                                    }
                                }).show();
                    }
                }
            }

        } catch (JSONException a_e) {
            // Unparseable or incomplete JSON shows the parser's own message in a dialog titled
            // "Error".
            new QustomDialogBuilder(LauncherActivity.mContext).
                    setCancelable(false).
                    setTitle("Error").
                    setMessage(a_e.getMessage()).
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    }).show();
        }
    }

    /**
     * Handles the log-in reply on the thread that calls it, which for a Volley listener is the
     * main thread. An "error" object restores the button and shows its dialog. A result with
     * accountStatus "1" starts the background setup and opens Activity_Main. Any other status
     * restores the button.
     */
    static void Update_User_Info(String a_ST_Info, final Context a_context) {

        try {
            final JSONObject mRoot = new JSONObject(a_ST_Info);

            final JSONObject mErrors = (JSONObject) mRoot.opt("error");
            if (mErrors != null) {
                // Shown again before the dialog so the user can retry once it is dismissed.
                mbt_Login.setVisibility(View.VISIBLE);
                String message = mErrors.getString("message");
                String title = mErrors.getString("title");
                // LauncherActivity.mApp is checked for null on every path here before the progress
                // dialog is dismissed.
                if(LauncherActivity.mApp != null) LauncherActivity.mApp.dismissProgressDialog();
                new QustomDialogBuilder(a_context).
                        setCancelable(false).
                        setTitle(title).
                        setMessage(message).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        }).show();
            } else {
                final JSONObject mResults = (JSONObject) mRoot.opt("result");
                if (mResults != null) {
                    // An exact string comparison, so a numeric 1 written as "1" matches, but "01"
                    // or "true" do not. A missing accountStatus throws into the outer catch, which
                    // restores the button.
                    String accountStatus = mResults.getString("accountStatus");
                    if(accountStatus.equals("1")){

                        // The account setup includes a blocking HTTP read, so it runs on a new
                        // thread, and the UI thread goes straight on to open Activity_Main.
                        // Nothing waits for this thread, so Activity_Main can start before these
                        // globals and rows are written.
                        new Thread(new Runnable() {
                            public void run() {
                                 try {
                                     final JSONObject mRequirements = (JSONObject) mResults.opt("requirements");
                                     if (mRequirements != null) {
                                         if (mRequirements.has("promoCode")) {
                                             String pc = mRequirements.getString("promoCode");
                                             // Only a promoCode requirement equal to "1", after
                                             // trimming and ignoring case, sets the promo dialog
                                             // flag. Any other value leaves the flag as it was.
                                             if (pc != null && pc.trim().equalsIgnoreCase("1")) {
                                                 Common.g_ST_ShowPromoCodeDialog = true;
                                             }
                                         }
                                     }

                                     // Read now and used later, for the new user row or the
                                     // existing one and for the key and secret preferences.
                                     final JSONObject mToken = (JSONObject) mResults.opt("token");

                                     // The logged-in flag is stored in preferences and in Common
                                     // before the user data below is parsed.
                                     Common.mSharedPreferences.edit().putString("LoggedIn", "1").apply();
                                     Common.g_ST_UserLoggedIn = "1";

                                     final JSONObject mPromoCode = (JSONObject) mResults.opt("promoCode");
                                     if (mPromoCode != null){
                                         String adMode = mPromoCode.getString("adMode");
                                         // Any non-empty adMode value turns ad-free mode on and
                                         // persists it. This code never turns it off.
                                         if (adMode != null && !adMode.trim().isEmpty()) {
                                             Common.g_adFreeMode = true;
                                             Common.mSharedPreferences.edit().putBoolean("adFreeMode", Common.g_adFreeMode).apply();
                                         }
                                         String bonus = mPromoCode.getString("bonus");
                                         if (bonus != null && !bonus.trim().isEmpty()) {
                                             Common.g_bonusCoins = Integer.parseInt(mPromoCode.getString("bonus"));
                                         }
                                     }

                                     // Runs after the promoCode block, so a non-empty settings
                                     // value wins. Example: promo bonus "50" and BonusCoins "100"
                                     // leave g_bonusCoins at 100.
                                     final JSONObject mSettings = (JSONObject) mResults.opt("settings");
                                     if (mSettings != null) {
                                         String bonus = mSettings.getString("BonusCoins");
                                         if (bonus != null && !bonus.trim().isEmpty()) {
                                             Common.g_bonusCoins = Integer.parseInt(mSettings.getString("BonusCoins"));
                                         }
                                     }

                                     LauncherActivity.mApp.getDBAccessHelper();
                                     // findProduct gives the stored user row, or null when there
                                     // is none. That null decides below whether a full row is
                                     // inserted or only the token columns are updated.
                                     InfoUser mUser = LauncherActivity.mApp.getDBAccessHelper().dbUser.findProduct();

                                     final JSONObject mUserInfo = (JSONObject) mResults.opt("user");

                                     Common.mSharedPreferences.edit().putString("email", mUserInfo.getString("email")).apply();
                                     Common.mSharedPreferences.edit().putString("userID", mUserInfo.getString("userID")).apply();


                                     // A group that is non-empty and not "default" in any case is
                                     // stored raw in preferences and upper-cased, using the device
                                     // locale, in the globals. Example: "campusA" becomes
                                     // "CAMPUSA"; "Default" clears all three values.
                                     if (!mUserInfo.getString("group").isEmpty() && !mUserInfo.getString("group").equalsIgnoreCase("default")) {
                                         Common.mSharedPreferences.edit().putString("Group", mUserInfo.getString("group")).apply();
                                         Common.g_ST_UserGroup = mUserInfo.getString("group").toUpperCase(Locale.getDefault());
                                         Common.g_ST_Campus = Common.g_ST_UserGroup;
                                     } else {
                                         Common.mSharedPreferences.edit().putString("Group", "").apply();
                                         Common.g_ST_UserGroup = "";
                                         Common.g_ST_Campus = "";
                                     }

                                     Common.g_ST_UserEmail = mUserInfo.getString("email");
                                     Common.g_ST_UserCarmenID = mUserInfo.getString("userID");

                                     // The spend counter is reset before AddPurchasedCoins runs on
                                     // the UI thread, so the ratios computed there start from that
                                     // call's effect on it.
                                     Common.g_i_coins_spend = 0;

                                     // Read into a final local so the UI-thread runnable can
                                     // capture it.
                                     final int r = mUserInfo.getInt("coins");

                                     // Coin bookkeeping runs on the UI thread
                                    ((Activity)a_context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            LauncherActivity.mApp.AddPurchasedCoins(r,true);
                                            LauncherActivity.mApp.upodateCoinsView();
                                            // Integer division: with 250 coins spent and a divisor
                                            // of 100, show100 is 2. Both counts are persisted for
                                            // later dialog checks.
                                            int show100 = Common.g_i_coins_spend / Common.g_minCoinDialog;
                                            int show1300 = Common.g_i_coins_spend / Common.g_ownSongCharge;
                                            Common.mSharedPreferences.edit().putInt("Coins_100", show100).apply();
                                            Common.mSharedPreferences.edit().putInt("Coins_1300", show1300).apply();
                                        }
                                    });

                                     // An empty coordinate string falls back to 0.0. A non-numeric
                                     // one throws NumberFormatException, which is not a
                                     // JSONException.
                                     if (!mUserInfo.getString("longitude").isEmpty())
                                         Common.mLongitude = Double.parseDouble(mUserInfo.getString("longitude"));
                                     else
                                         Common.mLongitude = 0.0;

                                     if (!mUserInfo.getString("latitude").isEmpty())
                                         Common.mLatitude = Double.parseDouble(mUserInfo.getString("latitude"));
                                     else
                                         Common.mLatitude = 0.0;

                                     if (!mUserInfo.getString("ip").isEmpty())
                                         Common.m_stIP = mUserInfo.getString("ip");
                                     else
                                         Common.m_stIP = "0.0.0.0";

                                     // Only when no user row is stored yet is the full row built
                                     // from the response. An existing row gets only the new key
                                     // and secret, so its other columns keep their stored values.
                                     if (mUser == null){
                                         mUser = new InfoUser();
                                         mUser.COLUMN_ADDRESS = mUserInfo.getString("address");
                                         // This column holds the current time in ms as a string,
                                         // not a value from the reply.
                                         mUser.COLUMN_INTERNET = "" + System.currentTimeMillis();
                                         mUser.COLUMN_AGEGROUP = mUserInfo.getString("ageGroup");
                                         mUser.COLUMN_AVATAR = mUserInfo.getString("avatar");
                                         mUser.COLUMN_BIRTHDAY = mUserInfo.getString("birthday");
                                         mUser.COLUMN_CITY = mUserInfo.getString("city");
                                         mUser.COLUMN_COUNTRY = mUserInfo.getString("country");
                                         mUser.COLUMN_DEVICEID = mUserInfo.getString("deviceID");
                                         mUser.COLUMN_EMAIL = mUserInfo.getString("email");
                                         mUser.COLUMN_FIRSTNAME = mUserInfo.getString("firstname");
                                         mUser.COLUMN_GENDER = mUserInfo.getString("gender");
                                         mUser.COLUMN_GROUP = mUserInfo.getString("group");
                                         mUser.COLUMN_SettingsGroup = mUserInfo.getString("settingGroup");
                                         mUser.COLUMN_IP = mUserInfo.getString("ip");
                                         mUser.COLUMN_LASTNAME = mUserInfo.getString("lastname");
                                         mUser.COLUMN_LATITUDE = mUserInfo.getString("latitude");
                                         mUser.COLUMN_LONGITUDE = mUserInfo.getString("longitude");
                                         mUser.COLUMN_REGDATE = mUserInfo.getString("regdate");
                                         mUser.COLUMN_STATE = mUserInfo.getString("state");
                                         mUser.COLUMN_TIMEZONE = mUserInfo.getString("timezone");
                                         mUser.COLUMN_USERID = mUserInfo.getString("userID");
                                         mUser.COLUMN_WAY = mUserInfo.getString("way");
                                         mUser.COLUMN_WAYID = mUserInfo.getString("wayID");
                                         mUser.COLUMN_ZIP = mUserInfo.getString("zip");
                                         // The token's key and secret are written with the rest of
                                         // the row, so a new row is complete in one addProduct
                                         // call.
                                         mUser.COLUMN_KEY = mToken.getString("key");
                                         mUser.COLUMN_SECRET = mToken.getString("secret");

                                         LauncherActivity.mApp.getDBAccessHelper().dbUser.addProduct(mUser);
                                     }
                                     else {
                                         // An existing row changes only its "mykey" and "secret"
                                         // columns.
                                         LauncherActivity.mApp.getDBAccessHelper().dbUser.updateUserInfo("mykey",mToken.getString("key"));
                                         LauncherActivity.mApp.getDBAccessHelper().dbUser.updateUserInfo("secret",mToken.getString("secret"));
                                     }

                                     // Both paths also keep the key and secret in preferences.
                                     Common.mSharedPreferences.edit().putString("TrebelKey", mToken.getString("key")).apply();
                                     Common.mSharedPreferences.edit().putString("TrebelSecret", mToken.getString("secret")).apply();

                                     // Only a new user, one with no downloads yet, gets the bonus
                                     // coins, as in the Facebook log-in.
                                     int l_i_Downloads = -1;
                                     try {
                                         // isUserLoggedIn() supplies the URL string that is read
                                         // here. This blocking read is why the setup runs off the
                                         // UI thread.
                                         JSONObject l_JO_Downloads = new JSONObject(IOUtils.toString(new URL(LauncherActivity.mApp.isUserLoggedIn()), "UTF-8"));
                                         // total is parsed only when status is "ok" in any case. A
                                         // failed read or parse leaves -1.
                                         if (l_JO_Downloads.getString("status").equalsIgnoreCase("ok"))
                                             l_i_Downloads = Integer.parseInt(l_JO_Downloads.getString("total"));
                                     } catch (IOException | JSONException e) {
                                         e.printStackTrace();
                                     }
                                     // Only exactly 0 downloads counts as a new user. The -1 left
                                     // by a failed fetch goes to the else branch, which turns the
                                     // bonus dialog off.
                                     if (l_i_Downloads == 0) {
                                         // Even a new user sees the bonus dialog only when the
                                         // bonus read above is above zero.
                                         Common.g_ST_ShowBonusDialog = Common.g_bonusCoins > 0;

                                         try {
                                             // Sets the same group values as the earlier block,
                                             // from the same reply.
                                             if (!mUserInfo.getString("group").isEmpty() && !mUserInfo.getString("group").equalsIgnoreCase("default")){
                                                 Common.mSharedPreferences.edit().putString("Group", mUserInfo.getString("group")).apply();
                                                 Common.g_ST_UserGroup = mUserInfo.getString("group").toUpperCase(Locale.getDefault());
                                                 Common.g_ST_Campus = Common.g_ST_UserGroup;
                                             }
                                             else {
                                                 Common.mSharedPreferences.edit().putString("Group", "").apply();
                                                 Common.g_ST_UserGroup = "";
                                                 Common.g_ST_Campus = "";
                                             }
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                         }

                                         // User profile properties for the analytics client.
                                         // Coordinates come from Common, so an empty value in the
                                         // reply is sent as 0.0.
                                         JSONObject props = new JSONObject();
                                         try {
                                             props.put("$email", Common.g_ST_UserEmail);
                                             props.put("$first_name", mUserInfo.getString("firstname"));
                                             props.put("$last_name", mUserInfo.getString("lastname"));
                                             props.put("$gender", mUserInfo.getString("gender"));
                                             props.put("Group", mUserInfo.getString("group"));
                                             props.put("Settings Group", mUserInfo.getString("settingGroup"));
                                             props.put("$birthday", mUserInfo.getString("birthday"));
                                             props.put("Age Group", mUserInfo.getString("ageGroup"));
                                             props.put("$birthday", mUserInfo.getString("birthday"));
                                             props.put("mCountry", mUserInfo.getString("country"));
                                             props.put("mAddress", mUserInfo.getString("address"));
                                             props.put("mCity", mUserInfo.getString("city"));
                                             props.put("mState", mUserInfo.getString("state"));
                                             props.put("mZip", mUserInfo.getString("zip"));
                                             props.put("Longitude", Common.mLongitude);
                                             props.put("Latitude", Common.mLatitude);
                                             props.put("RegDate", mUserInfo.getString("regdate"));
                                             props.put("DeviceID", mUserInfo.getString("deviceID"));

                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                         }

                                         // Both the event identity and the people profile are tied
                                         // to the server userID before the profile properties are
                                         // set.
                                         Common.g_Mixpanel.identify(Common.g_ST_UserCarmenID);
                                         Common.g_Mixpanel.getPeople().identify(Common.g_ST_UserCarmenID);
                                         Common.g_Mixpanel.getPeople().set(props);

                                         JSONObject props2 = new JSONObject();
                                         try {
                                             props2.put("Settings Group", mUserInfo.getString("settingGroup"));
                                             props2.put("Group", mUserInfo.getString("group"));
                                             props2.put("UserID", Common.g_ST_UserCarmenID);
                                             props2.put("DeviceID", mUserInfo.getString("deviceID"));

                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                         }

                                         // Super properties are attached to every later event the
                                         // analytics client records.
                                         Common.g_Mixpanel.registerSuperProperties(props2);

                                     }
                                     else {
                                         // Apart from this flag, the existing-user branch sets the
                                         // same group, profile and super properties as the
                                         // new-user branch.
                                         Common.g_ST_ShowBonusDialog = false;

                                         try {
                                             if (!mUserInfo.getString("group").isEmpty() && !mUserInfo.getString("group").equalsIgnoreCase("default")){
                                                 Common.mSharedPreferences.edit().putString("Group", mUserInfo.getString("group")).apply();
                                                 Common.g_ST_UserGroup = mUserInfo.getString("group").toUpperCase(Locale.getDefault());
                                                 Common.g_ST_Campus = Common.g_ST_UserGroup;
                                             }
                                             else {
                                                 Common.mSharedPreferences.edit().putString("Group", "").apply();
                                                 Common.g_ST_UserGroup = "";
                                                 Common.g_ST_Campus = "";
                                             }

                                             JSONObject props = new JSONObject();
                                             try {
                                                 props.put("$email", Common.g_ST_UserEmail);
                                                 props.put("$first_name", mUserInfo.getString("firstname"));
                                                 props.put("$last_name", mUserInfo.getString("lastname"));
                                                 props.put("$gender", mUserInfo.getString("gender"));
                                                 props.put("Group", mUserInfo.getString("group"));
                                                 props.put("Settings Group", mUserInfo.getString("settingGroup"));
                                                 props.put("$birthday", mUserInfo.getString("birthday"));
                                                 props.put("Age Group", mUserInfo.getString("ageGroup"));
                                                 props.put("$birthday", mUserInfo.getString("birthday"));
                                                 props.put("mCountry", mUserInfo.getString("country"));
                                                 props.put("mAddress", mUserInfo.getString("address"));
                                                 props.put("mCity", mUserInfo.getString("city"));
                                                 props.put("mState", mUserInfo.getString("state"));
                                                 props.put("mZip", mUserInfo.getString("zip"));
                                                 props.put("Longitude", Common.mLongitude);
                                                 props.put("Latitude", Common.mLatitude);
                                                 props.put("RegDate", mUserInfo.getString("regdate"));
                                                 props.put("DeviceID", mUserInfo.getString("deviceID"));

                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }

                                             Common.g_Mixpanel.identify(Common.g_ST_UserCarmenID);
                                             Common.g_Mixpanel.getPeople().identify(Common.g_ST_UserCarmenID);
                                             Common.g_Mixpanel.getPeople().set(props);

                                             JSONObject props2 = new JSONObject();
                                             try {
                                                 props2.put("Settings Group", mUserInfo.getString("settingGroup"));
                                                 props2.put("Group", mUserInfo.getString("group"));
                                                 props2.put("UserID", Common.g_ST_UserCarmenID);
                                                 props2.put("DeviceID", mUserInfo.getString("deviceID"));

                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }

                                             Common.g_Mixpanel.registerSuperProperties(props2);

                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                         }

                                     }

                                     // The avatar URL comes from this response. Sizes 0, 0 ask
                                     // Volley not to downscale.
                                     // With a null error listener a failed download is dropped
                                     // without notice.
                                     ImageRequest myAvatarRequest = new ImageRequest(mUserInfo.getString("avatar"), new Response.Listener<Bitmap>() {
                                         @Override
                                         public void onResponse(Bitmap response) {
                                             LauncherActivity.mApp.saveAvatar(response);
                                         }
                                     }, 0, 0, null, null);

                                     // Goes through Common.mRequestQueue, not the VolleySingleton
                                     // queue used for the log-in and reset requests.
                                     Common.mRequestQueue.add(myAvatarRequest);

                                     LauncherActivity.mApp.register_my_android(LauncherActivity.mContext);

                                     // The first-run and welcome flags go to the application's own
                                     // preferences, while FirstTimeUsing goes to
                                     // Common.mSharedPreferences and its static copy.
                                     LauncherActivity.mApp.getSharedPreferences().edit().putBoolean("FirstRun", false).apply();
                                     Common.mSharedPreferences.edit().putString("FirstTimeUsing", "No").apply();
                                     Common.g_ST_FirstTimeUsing = "No";
                                     LauncherActivity.mApp.getSharedPreferences().edit().putBoolean("ShowWelcome", false).apply();
                                     // The library on this device is the user's downloads and playlists
                                     LauncherActivity.mApp.updateLibrary();
                                     // and the settings and ads the main screen could not ask for without the key
                                     LauncherActivity.mApp.fetchSettings();
                                     LauncherActivity.mApp.checkAds();

                                }catch (JSONException a_e){
                                    // A parse failure here is only printed. The login button stays
                                    // hidden, and the launcher activity has already been asked to
                                    // finish, so the user sees no error.
                                    a_e.printStackTrace();
                                }
                            }
                        }).start();

                        // Runs right after the thread starts. The launcher is replaced by
                        // Activity_Main with a fade, and finish() removes it from the back stack.
                        if (LauncherActivity.mApp != null) LauncherActivity.mApp.dismissProgressDialog();
                        final Intent intent = new Intent(LauncherActivity.mContext, Activity_Main.class);
                        LauncherActivity.mContext.startActivity(intent);
                        ((FragmentActivity) LauncherActivity.mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        ((FragmentActivity) LauncherActivity.mContext).finish();

                    } else {
                        // An account that is not active goes no further: the user may try again.
                        if(LauncherActivity.mApp != null) LauncherActivity.mApp.dismissProgressDialog();
                        // No dialog is shown for an inactive account; only the button comes back.
                        mbt_Login.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException a_e) {
            // Malformed JSON or a missing field closes the progress dialog, restores the button
            // and shows the parser's message.
            if(LauncherActivity.mApp != null) LauncherActivity.mApp.dismissProgressDialog();
            mbt_Login.setVisibility(View.VISIBLE);
            new QustomDialogBuilder(a_context).
                    setCancelable(false).
                    setTitle("Error").
                    setMessage(a_e.getMessage()).
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    }).show();
        }

    }

    /**
     * Shows the progress dialog and posts only the email. The reply listener dismisses the dialog
     * before Update_Forgot parses the reply, and the error listener dismisses it before showing
     * the network error.
     */
    private void serviceForgot(final Context a_context, final String a_email) {

        mApp.customizeProgressDialog((Activity) LauncherActivity.mContext);

        // Form the request and set the response listener
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://api.login-service.example/reset-password",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String a_ST_Response) {
                        mApp.dismissProgressDialog();
                        Update_Forgot(a_ST_Response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError a_VE_Error) {
                        mApp.dismissProgressDialog();
                        mApp.NoInternetError(a_context);
                    }
                })
        {
            /** Set Header ***/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map, so no headers beyond Volley's defaults are added.
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", a_email);
                return params;
            }
        };

        // Add the request to the volley queue
        VolleySingleton.getInstance(a_context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
    }


    /**
     * Posts the credentials, device details and Common's last known coordinates. The reply
     * listener leaves the progress dialog to Update_User_Info, which dismisses it on each outcome
     * it handles.
     */
    private void serviceLogin(final Context a_context, final String a_email, final String a_password,
                              final String a_serial, final String a_type, final String a_brand, final String a_model,
                              final String a_osVersion,
                              final String a_appVersion, final String a_appRelease) {

        mApp.customizeProgressDialog((Activity) LauncherActivity.mContext);

        // Form the request and set the response listener
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://api.login-service.example/3.0/log-in-with-email",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String a_ST_Response) {
                        // Passes the launcher context so the reply's dialogs and the activity
                        // switch use the same host.
                        Update_User_Info(a_ST_Response, LauncherActivity.mContext);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError a_VE_Error) {
                        mApp.dismissProgressDialog();
                        // Any Volley failure, such as a timeout, a connection failure or an HTTP
                        // error, restores the button so the user can retry.
                        mbt_Login.setVisibility(View.VISIBLE);
                        mApp.NoInternetError(a_context);
                    }
                })
        {
            /** Set Header ***/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                return headers;
            }
            /**Params*/
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", a_email);
                params.put("password", a_password);
                params.put("serial", a_serial);
                params.put("type", a_type);
                params.put("brand", a_brand);
                params.put("model", a_model);
                params.put("osVersion", a_osVersion);
                params.put("appVersion", a_appVersion);
                params.put("appRelease", a_appRelease);
                // Locale.US keeps a dot as the decimal separator whatever the device locale. Six
                // decimals round the value, so 12.3456789 is sent as "12.345679".
                params.put("longitude", String.format(Locale.US, "%.6f", Common.mLongitude ));
                params.put("latitude", String.format(Locale.US, "%.6f", Common.mLatitude));
                return params;
            }
        };

        // Add the request to the volley queue
        VolleySingleton.getInstance(a_context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
    }

    private void hideSoftKeyBoardOnTabClicked(View v) {
        // Does nothing when either the view or the launcher context is null.
        if (v != null && LauncherActivity.mContext != null) {
            final InputMethodManager imm = (InputMethodManager) LauncherActivity.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened
            // explicitly is not hidden.
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 2);
        }
    }

}
