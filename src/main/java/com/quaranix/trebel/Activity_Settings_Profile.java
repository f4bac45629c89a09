/*
 * Builds the profile settings screen as a fragment. It fills the name, screen name, gender and
 * age-group fields and the campus label from the locally stored user record, and wires toggles
 * that decide which of those items are shared. Field edits and spinner picks go out through
 * Activity_Profile.sendData. Toggle changes are saved in shared preferences and go out through
 * Activity_Profile.sendShareFileds. The static updateTop redraws the profile header held by
 * Activity_Profile from the record and the toggle states; it reads the static views and the
 * application object that onCreateView sets, so onCreateView must run first.
 */
package com.quaranix.trebel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.volley.VolleySingleton;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.quaranix.trebel.utils.player.Utils.Common.FC_BACKGROUND_COLOR;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_PRIMARY_COLOR;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_PRIMARY_FONT;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_SECONDARY_FONT;
import static com.quaranix.trebel.utils.player.Utils.Common.g_ST_Campus;

/**
 * A fragment whose views live in static fields, so the static updateTop and the listeners made
 * here can reach them. Each onCreateView overwrites those fields with the views it has just
 * inflated.
 */
public class Activity_Settings_Profile extends Fragment {

    /**
     * Set to the host activity in onCreateView. It is used for dialogs, resources and toasts, and
     * SelectCampus casts it to FragmentActivity to get the fragment manager.
     */
    private static Context m_CNT_Context;
    /**
     * The application object cast to Common. It supplies the database helper, shared preferences
     * and dialog helpers, and stays null until the first onCreateView.
     */
    private static Common mApp;
    /**
     * A plain Button rather than a toggle. onCreateView hides it but still attaches its touch
     * handler.
     */
    public static Button mtb_Email;
    public static ToggleButton mtb_FirstName;
    public static ToggleButton mtb_LastName;
    public static ToggleButton mtb_Gender;
    public static ToggleButton mtb_AgeGroup;
    public static ToggleButton mtb_Photo;
    public static ToggleButton mtb_Annonymus;
    public static TextView l_TV_lblCampus;
    static TextView l_TV_lblSharePhotoDescription;
    static TextView l_TV_lblShareEmailDescription;
    static TextView l_TV_lblShareCampusDescription;
    /**
     * Set to true when the user turns on photo sharing while no avatar is stored, just before the
     * image picker opens.
     */
    public static boolean m_must_share_photo = false;

    public static EditText met_FirstName;
    public static EditText met_LastName;
    public static Spinner met_Gender;
    public static Spinner met_AgeGroup;
    public static EditText met_ScreenName;
    /**
     * Filled from the database by updateTop and read by the photo click listener in init.
     * onCreateView declares a local with the same name, so assignments inside onCreateView do not
     * touch this field.
     */
    public static InfoUser product;

    TextView l_TV_lblAgeGroup;
    TextView l_TV_lblAnonymous;
    TextView l_TV_lblEmail;
    TextView l_TV_lblFirstName;
    TextView l_TV_lblGender;
    TextView l_TV_lblLastName;
    TextView l_TV_lblPhoto;
    TextView l_TV_lblScreenName;
    /**
     * mll_up is shown while anonymous mode is off and mll_down while it is on. init and the
     * anonymous toggle switch between them.
     */
    private LinearLayout mll_up;
    private LinearLayout mll_down;

    /**
     * Inflates the layout, binds and styles the views, derives the campus label, and attaches the
     * field listeners. Only when a user record exists does it fill the fields, request follower
     * data and run the header and toggle setup. With no record it still returns the layout, but
     * the toggles stay unwired and the fields stay empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.activity_settings_profile, container, false);

        // Must come before everything else, because every listener and updateTop read the context
        // or mApp through these statics.
        m_CNT_Context = getActivity();
        mApp = (Common) m_CNT_Context.getApplicationContext();

        l_TV_lblSharePhotoDescription = (TextView) layout.findViewById(R.id.textPhotoDescription);
        l_TV_lblShareEmailDescription = (TextView) layout.findViewById(R.id.textEmailDescription);
        l_TV_lblShareCampusDescription = (TextView) layout.findViewById(R.id.textCampusDescription);

        // The campus description and the campus label both open the same campus picker.
        l_TV_lblShareCampusDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCampus();
            }
        });

        mtb_Email = (Button) layout.findViewById(R.id.buttonEmail);
        mtb_Email.setVisibility(View.GONE);
        mtb_Email.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent m) {

                // The dialog opens on press (ACTION_DOWN), and release is forwarded to
                // performClick. Returning false leaves the event unconsumed, so the button's
                // normal touch handling still runs.
                switch (m.getAction()) {
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        final EditText input = new EditText(m_CNT_Context);
                        input.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        input.setLayoutParams(lp);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_CNT_Context);
                        alertDialog.setTitle(m_CNT_Context.getResources().getString(R.string.app_name));
                        alertDialog.setMessage("Enter New Email");
                        alertDialog.setIcon(R.drawable.t_invite_logo);
                        alertDialog.setView(input);

                        alertDialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    // The OK handler hides the keyboard and checks only whether
                                    // the text is empty. Either way it ends in a toast; nothing
                                    // entered here is sent.
                                    public void onClick(DialogInterface dialog, int which) {
                                        InputMethodManager inputManager = (InputMethodManager) m_CNT_Context.getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(
                                                input.getRootView().getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                        String email = input.getText().toString();
                                        if (email.isEmpty()) {
                                            Toast.makeText(m_CNT_Context,
                                                    "Email is empty", Toast.LENGTH_LONG)
                                                    .show();
                                        } else {
                                            Toast.makeText(m_CNT_Context,
                                                    "Your Email will be changed soon.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                        alertDialog.show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        l_TV_lblEmail = (TextView) layout.findViewById(R.id.textEmail);
        l_TV_lblFirstName = (TextView) layout.findViewById(R.id.textFirst);
        l_TV_lblLastName = (TextView) layout.findViewById(R.id.textLast);
        l_TV_lblPhoto = (TextView) layout.findViewById(R.id.textPhoto);
        l_TV_lblCampus = (TextView) layout.findViewById(R.id.textCampus);
        l_TV_lblAgeGroup = (TextView) layout.findViewById(R.id.textAge);
        l_TV_lblGender = (TextView) layout.findViewById(R.id.textGender);
        l_TV_lblAnonymous = (TextView) layout.findViewById(R.id.textAnonymousMode);
        l_TV_lblScreenName = (TextView) layout.findViewById(R.id.textScreenName);

        l_TV_lblCampus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCampus();
            }
        });

        // The campus label comes from the record's group, then from its city if the group is
        // blank, and finally falls back to the literal "NONE". Example: group "" with city "Oslo"
        // gives "Oslo"; group and city both blank give "NONE".
        InfoUser product = mApp.getDBAccessHelper().dbUser.findProduct();
        if (product != null) {
            g_ST_Campus = product.COLUMN_GROUP;
        } else {
            g_ST_Campus = "";
        }

        // Any exception here is swallowed, and that includes the null product case. The campus
        // then stays "" and the check below turns it into "NONE".
        try {
            if (g_ST_Campus.trim().isEmpty()) {
                g_ST_Campus = product.COLUMN_CITY;
            }
        } catch (Exception e) {
        }

        if (g_ST_Campus.trim().isEmpty()) {
            g_ST_Campus = "NONE";
        }

        // The email label comes from Common.g_ST_UserEmail, not from the database record.
        l_TV_lblEmail.setText(Common.g_ST_UserEmail);
        l_TV_lblCampus.setText(g_ST_Campus);

        mll_up = (LinearLayout) layout.findViewById(R.id.linearLayoutUp);
        mll_down = (LinearLayout) layout.findViewById(R.id.linearLayoutDown);
        mtb_FirstName = (ToggleButton) layout.findViewById(R.id.toggleButtonFirst);
        mtb_LastName = (ToggleButton) layout.findViewById(R.id.toggleButtonLast);
        mtb_Gender = (ToggleButton) layout.findViewById(R.id.toggleButtonGender);
        mtb_AgeGroup = (ToggleButton) layout.findViewById(R.id.toggleButtonAge);
        mtb_Photo = (ToggleButton) layout.findViewById(R.id.toggleButtonPhoto);
        mtb_Annonymus = (ToggleButton) layout.findViewById(R.id.toggleButtonAnnonymus);

        mtb_Email.setTypeface(FC_SECONDARY_FONT);
        mtb_FirstName.setTypeface(FC_SECONDARY_FONT);
        mtb_LastName.setTypeface(FC_SECONDARY_FONT);
        mtb_Gender.setTypeface(FC_SECONDARY_FONT);
        mtb_AgeGroup.setTypeface(FC_SECONDARY_FONT);
        mtb_Photo.setTypeface(FC_SECONDARY_FONT);

        met_FirstName = (EditText) layout.findViewById(R.id.EditTextFirstName);
        met_LastName = (EditText) layout.findViewById(R.id.EditTextLastName);
        met_Gender = (Spinner) layout.findViewById(R.id.gender);
        met_AgeGroup = (Spinner) layout.findViewById(R.id.agegroup);
        met_ScreenName = (EditText) layout.findViewById(R.id.EditTextScreenName);

        // All eight divider views get the same fixed color.
        layout.findViewById(R.id.line1).setBackgroundColor(Color.parseColor("#c0c0c0"));
        layout.findViewById(R.id.line2).setBackgroundColor(Color.parseColor("#c0c0c0"));
        layout.findViewById(R.id.line3).setBackgroundColor(Color.parseColor("#c0c0c0"));
        layout.findViewById(R.id.line4).setBackgroundColor(Color.parseColor("#c0c0c0"));
        layout.findViewById(R.id.line5).setBackgroundColor(Color.parseColor("#c0c0c0"));
        layout.findViewById(R.id.line6).setBackgroundColor(Color.parseColor("#c0c0c0"));
        layout.findViewById(R.id.line7).setBackgroundColor(Color.parseColor("#c0c0c0"));
        layout.findViewById(R.id.line8).setBackgroundColor(Color.parseColor("#c0c0c0"));

        met_FirstName.setTextColor(FC_PRIMARY_COLOR);
        met_FirstName.setTypeface(FC_PRIMARY_FONT);
        met_FirstName.setBackgroundColor(FC_BACKGROUND_COLOR);

        met_LastName.setTextColor(FC_PRIMARY_COLOR);
        met_LastName.setTypeface(FC_PRIMARY_FONT);
        met_LastName.setBackgroundColor(FC_BACKGROUND_COLOR);

        met_Gender.setBackgroundColor(FC_BACKGROUND_COLOR);

        met_AgeGroup.setBackgroundColor(FC_BACKGROUND_COLOR);

        met_ScreenName.setTextColor(FC_PRIMARY_COLOR);
        met_ScreenName.setBackgroundColor(FC_BACKGROUND_COLOR);

        l_TV_lblEmail.setTypeface(FC_PRIMARY_FONT);
        l_TV_lblEmail.setTextColor(FC_PRIMARY_COLOR);

        l_TV_lblFirstName.setTypeface(FC_SECONDARY_FONT);
        l_TV_lblFirstName.setTextColor(FC_PRIMARY_COLOR);

        l_TV_lblLastName.setTypeface(FC_SECONDARY_FONT);
        l_TV_lblLastName.setTextColor(FC_PRIMARY_COLOR);

        l_TV_lblPhoto.setTypeface(FC_PRIMARY_FONT);
        l_TV_lblPhoto.setTextColor(FC_PRIMARY_COLOR);

        l_TV_lblSharePhotoDescription.setTextColor(FC_PRIMARY_COLOR);
        l_TV_lblSharePhotoDescription.setTypeface(FC_SECONDARY_FONT);

        l_TV_lblCampus.setTypeface(FC_PRIMARY_FONT);
        l_TV_lblCampus.setTextColor(FC_PRIMARY_COLOR);

        l_TV_lblShareEmailDescription.setTextColor(FC_PRIMARY_COLOR);
        l_TV_lblShareEmailDescription.setTypeface(FC_SECONDARY_FONT);

        l_TV_lblShareCampusDescription.setTextColor(FC_PRIMARY_COLOR);
        l_TV_lblShareCampusDescription.setTypeface(FC_SECONDARY_FONT);

        l_TV_lblAgeGroup.setTypeface(FC_SECONDARY_FONT);
        l_TV_lblAgeGroup.setTextColor(FC_PRIMARY_COLOR);

        l_TV_lblGender.setTypeface(FC_SECONDARY_FONT);
        l_TV_lblGender.setTextColor(FC_PRIMARY_COLOR);

        l_TV_lblAnonymous.setTextColor(FC_PRIMARY_COLOR);
        l_TV_lblAnonymous.setTypeface(FC_PRIMARY_FONT);

        l_TV_lblScreenName.setTextColor(FC_PRIMARY_COLOR);
        l_TV_lblScreenName.setTypeface(FC_SECONDARY_FONT);

        // Android also calls onItemSelected once when the spinner first lays out its selection, so
        // opening the screen sends data as well as user picks do. The view shown for the current
        // choice is restyled on every selection. The size 16 is in scaled pixels, because
        // setTextSize(float) uses that unit.
        met_AgeGroup.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(FC_PRIMARY_COLOR);
                ((TextView) parent.getChildAt(0)).setTypeface(FC_PRIMARY_FONT);
                ((TextView) parent.getChildAt(0)).setTextSize(16);

                Activity_Profile.sendData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Same behavior as the age spinner: each selection, including the first one after layout,
        // restyles the shown choice and calls sendData.
        met_Gender.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(FC_PRIMARY_COLOR);
                ((TextView) parent.getChildAt(0)).setTypeface(FC_PRIMARY_FONT);
                ((TextView) parent.getChildAt(0)).setTextSize(16);

                Activity_Profile.sendData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The screen name and both name fields send data only when they lose focus, not on each
        // keystroke.
        met_ScreenName.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Activity_Profile.sendData();
                }
            }
        });

        met_FirstName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Activity_Profile.sendData();
                }
            }
        });

        met_LastName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Activity_Profile.sendData();
                }
            }
        });

        // This assigns the local declared above, not the static field. The static is filled later,
        // when updateTop runs.
        product = mApp.getDBAccessHelper().dbUser.findProduct();
        if (product != null) {
            // The fields are filled and the follower request is made only when the device is
            // online and the record has both a key and a secret. The header block further down
            // runs whenever a record exists.
            if (Common.internetON() && !product.COLUMN_KEY.isEmpty() && !product.COLUMN_SECRET.isEmpty()) {
                met_LastName.setText(product.COLUMN_LASTNAME);
                met_FirstName.setText(product.COLUMN_FIRSTNAME);
                // The screen name last sent, at first the text before the e-mail's first '@'
                // (COLUMN_EMAIL must contain one).
                met_ScreenName.setText(Common.mSharedPreferences.getString("screenName", product.COLUMN_EMAIL.substring(0,
                        product.COLUMN_EMAIL.indexOf('@'))));
                // Order matters because "17" is checked first. Example: "13-17" selects 1, "18-24"
                // selects 2, and anything else selects 3. Index 0 is never chosen here.
                if (product.COLUMN_AGEGROUP.contains("17")) {
                    met_AgeGroup.setSelection(1);
                } else if (product.COLUMN_AGEGROUP.contains("18")) {
                    met_AgeGroup.setSelection(2);
                } else {
                    met_AgeGroup.setSelection(3);
                }
                // Only the first letter is tested. "Male" or "M" gives 1, "F…" gives 2, and an
                // empty or other value leaves index 0.
                if (product.COLUMN_GENDER.startsWith("M")) {
                    met_Gender.setSelection(1);
                } else if (product.COLUMN_GENDER.startsWith("F")) {
                    met_Gender.setSelection(2);
                } else {
                    met_Gender.setSelection(0);
                }

                // Asks the account-status endpoint for follower data and writes the result into
                // Activity_Profile's follower labels.
                String uri = Common.TrebelUrl.accountStatus();
                StringRequest req = new StringRequest(uri,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // Any "error" key in the response means nothing is updated.
                                    // The labels change only when there is no error and
                                    // accountStatus is "1".
                                    JSONObject error = (JSONObject) obj.opt("error");
                                    if (error == null) {
                                        JSONObject result = (JSONObject) obj.opt("result");
                                        String status = result.getString("accountStatus");
                                        if (status.equals("1")) {

                                            JSONObject obj_profile = (JSONObject) result.opt("profile");
                                            if (obj_profile != null) {
                                                String followers = obj_profile.getString("followers");

                                                if (followers != null) {
                                                    // Blank or "0" gives "No Followers" with an empty
                                                    // count. "1" gives count 1 with "Follower", and any
                                                    // other value, for example "12", gives count 12 with
                                                    // "Followers".
                                                    if (followers.trim().isEmpty() || followers.equalsIgnoreCase("0")) {
                                                        Activity_Profile.l_TV_lblFollowers.setText("No Followers");
                                                        Activity_Profile.l_TV_lblFollowersCount.setText("");
                                                    } else {
                                                        Activity_Profile.l_TV_lblFollowersCount.setText(followers);

                                                        if (followers.equalsIgnoreCase("1")) {
                                                            Activity_Profile.l_TV_lblFollowers.setText("Follower");
                                                        } else {
                                                            Activity_Profile.l_TV_lblFollowers.setText("Followers");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A missing result, accountStatus, or followers key makes
                                    // getString throw, and the exception lands here. The labels
                                    // keep whatever they showed before.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure of this request is reported through the
                        // shared no-internet error.
                        mApp.NoInternetError(m_CNT_Context);
                    }
                });
                Common.mRequestQueue.add(req);
            }

            // The last-seen label is always set to "just now" text built from two string
            // resources.
            Activity_Profile.l_TV_lblLastSeen.setText(
                    m_CNT_Context.getResources().getString(R.string.filter_last_seen)
                            + m_CNT_Context.getResources().getString(R.string.filter_last_seen_just_now));
            Activity_Profile.l_TV_lblImageName.setText(
                    m_CNT_Context.getResources().getString(R.string.profile_tap_to_select_photo));
            // The "tap to select photo" hint shows only when the record has no avatar URL.
            if (product.COLUMN_AVATAR.trim().isEmpty()) {
                Activity_Profile.l_TV_lblImageName.setVisibility(View.VISIBLE);
            } else {
                Activity_Profile.l_TV_lblImageName.setVisibility(View.GONE);
            }

            // The order matters. On first run, the first updateTop seeds the sharing preferences;
            // without that, init would read them all with default false. init then sets the
            // toggles from the preferences, attaches listeners and sends the sharing state. The
            // second updateTop redraws the header with the toggle states init just set.
            updateTop();
            init();
            updateTop();
        }

        return layout;
    }

    /**
     * Hides the action bar of the activity held in Activity_Main.m_CNT_Context. It then pushes
     * Activity_Campus over this screen with an "openedFrom" argument of "profile", so the campus
     * screen can tell where it was opened from.
     */
    void SelectCampus() {
        ((AppCompatActivity) Activity_Main.m_CNT_Context).getSupportActionBar().hide();

        Bundle aBundle = new Bundle();
        aBundle.putString("openedFrom", "profile");

        FragmentTransaction ft = ((FragmentActivity) m_CNT_Context).getSupportFragmentManager().beginTransaction();
        // Sets the enter and exit animations plus their reverse pair, which is used when Back pops
        // the transaction.
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);

        Fragment newFragment = Fragment.instantiate(
                m_CNT_Context, "com.quaranix.trebel.Activity_Campus", aBundle);

        newFragment.setArguments(aBundle);
        // Uses add rather than replace, so this fragment and its state stay underneath the campus
        // screen.
        ft.add(R.id.content_frame, newFragment, null);

        // Putting the transaction on the back stack under "Campus" lets Back remove the picker and
        // return here.
        ft.addToBackStack("Campus");
        ft.commit(); // save the changes
    }


    /**
     * Posts a new email address for the stored account and shows the server's answer in a dialog.
     * A loading dialog covers the screen until the response or failure arrives.
     */
    private void changeEmail(final String email) {
        // Dismisses any loading dialog already open first, so only one is ever shown.
        mApp.dismissProgressDialog();
        mApp.g_ProgressDialog = ProgressDialog.show(Activity_Main.m_CNT_Context, "",
                m_CNT_Context.getResources().getString(R.string.loading));
        InfoUser product = mApp.getDBAccessHelper().dbUser.findProduct();
        // The request is made only with a stored record, a live connection and a non-empty key and
        // secret. Otherwise no request is sent.
        if (product != null && mApp.isInternetOn_check()
                && !product.COLUMN_KEY.isEmpty() && !product.COLUMN_SECRET.isEmpty()) {
            // Key and secret travel in the query string. The email goes in the POST form body
            // through getParams below.
            StringRequest jsonObjReq = new StringRequest(
                    Method.POST,
                    "https://api.service.example/2.0/me/email"
                            + "?key=" + product.COLUMN_KEY
                            + "&secret=" + product.COLUMN_SECRET,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            mApp.dismissProgressDialog();
                            try {

                                JSONObject obj = new JSONObject(response);
                                JSONObject error = (JSONObject) obj.opt("error");
                                // Three outcomes are possible. An "error" object shows its own
                                // title and message. Otherwise a status of "OK" shows the title
                                // and message from "result". Any other status shows the generic
                                // "something went wrong" text.
                                if (error != null) {

                                    String message = error.getString("message");
                                    String title = error.getString("title");

                                    new QustomDialogBuilder(m_CNT_Context)
                                            .setCancelable(false)
                                            .setTitle(title)
                                            .setMessage(message)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    }).show();
                                } else {
                                    // getString throws if "status" is absent, which sends control
                                    // to the JSONException dialog below.
                                    String status = obj.getString("status");
                                    if (status != null && status.equals("OK")) {
                                        JSONObject statusres = (JSONObject) obj.opt("result");

                                        String t = statusres.getString("title");
                                        String m = statusres.getString("message");

                                        new QustomDialogBuilder(
                                                m_CNT_Context)
                                                .setCancelable(false)
                                                .setTitle(t)
                                                .setMessage(m)
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                            }
                                                        }).show();
                                    } else {
                                        new QustomDialogBuilder(
                                                m_CNT_Context)
                                                .setCancelable(false)
                                                .setTitle(m_CNT_Context.getResources().getString(R.string.app_name))
                                                .setMessage(m_CNT_Context.getResources().getString(R.string.something_went_wrong))
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                            }
                                                        }).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key shows the exception message in
                                // an "Error" dialog. The loading dialog was already dismissed at
                                // the top of onResponse.
                                new QustomDialogBuilder(m_CNT_Context)
                                        .setCancelable(false)
                                        .setTitle("Error")
                                        .setMessage(e.getMessage())
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {
                                                    }
                                                }).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The loading dialog must be dismissed here too, or it would stay open after a
                    // network failure.
                    mApp.dismissProgressDialog();
                    mApp.NoInternetError(m_CNT_Context);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are sent with the request.
                    return new HashMap<String, String>();
                }

                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes this map as the POST body, so the server receives
                    // email=<address>.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    return params;
                }

            };

            // Queued with the shared string-request tag, so requests with that tag can be
            // cancelled together.
            VolleySingleton.getInstance(m_CNT_Context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the profile header owned by Activity_Profile: display name, address, group, the
     * gender and age line, and the avatar. It reads the toggles' checked states, so it reflects
     * the sharing choices. The toggle listeners and the photo click call it after each change.
     */
    public static void updateTop() {
        product = mApp.getDBAccessHelper().dbUser.findProduct();
        if (product != null) {
            // Runs only on the first call ever, while "isInitialized" is missing or "no". It
            // stores the defaults: anonymous off, names, age and gender shared, photo not shared.
            if (mApp.mSharedPreferences.getString("isInitialized", "no").equalsIgnoreCase("no")) {
                mApp.mSharedPreferences.edit().putString("isInitialized", "yes").apply();
                mApp.mSharedPreferences.edit().putBoolean("isAnnonymus", false).apply();
                // On that first call, init has not yet attached listeners, so these setChecked
                // calls send nothing.
                mtb_FirstName.setChecked(true);
                mApp.mSharedPreferences.edit().putBoolean("isFirstNameShared", true).apply();
                mtb_LastName.setChecked(true);
                mApp.mSharedPreferences.edit().putBoolean("isLastNameShared", true).apply();
                mtb_Photo.setChecked(false);
                mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", false).apply();
                mtb_Photo.setTextColor(FC_BACKGROUND_COLOR);
                mtb_AgeGroup.setChecked(true);
                mApp.mSharedPreferences.edit().putBoolean("isAgeGroupShared", true).apply();
                mtb_Gender.setChecked(true);
                mApp.mSharedPreferences.edit().putBoolean("isGenderShared", true).apply();
            }

            // Example with first "Ana", last "Lee": both shared gives "Ana Lee", first hidden
            // gives "Lee", and last hidden gives "Ana". Both hidden gives the screen name text.
            String ln = product.COLUMN_FIRSTNAME + " " + product.COLUMN_LASTNAME;

            boolean firstNameHidden = false;
            if (!mtb_FirstName.isChecked()) {
                firstNameHidden = true;
            }

            boolean lastNameHidden = false;
            if (!mtb_LastName.isChecked()) {
                lastNameHidden = true;
            }

            if (firstNameHidden) {
                ln = product.COLUMN_LASTNAME;
            }
            if (lastNameHidden) {
                ln = product.COLUMN_FIRSTNAME;
            }
            if (firstNameHidden && lastNameHidden) {
                ln = met_ScreenName.getText().toString();
            }

            if (!firstNameHidden && !lastNameHidden) {
                ln = product.COLUMN_FIRSTNAME + " " + product.COLUMN_LASTNAME;
            }

            Activity_Profile.l_TV_lblName.setText(ln);

            // City plus ", " is shown only when the city is non-blank. A blank city leaves the
            // address label unchanged.
            String add = product.COLUMN_CITY;
            if (!add.trim().isEmpty()) {
                add += ", ";
                Activity_Profile.l_TV_lblAddress.setText(add);
            }
            String group = product.COLUMN_GROUP;
            // The group is shown upper-cased using the device's default locale.
            Activity_Profile.l_TV_lblGroup.setText(group.toUpperCase(Locale.getDefault()));

            String age = product.COLUMN_AGEGROUP;
            String sex = product.COLUMN_GENDER;
            // A hidden age group contributes nothing to the gender and age line.
            if (!mtb_AgeGroup.isChecked()) {
                age = "";
            }

            // A cached avatar is used only when the file "image" exists in the cache directory and
            // the database's avatar field is non-blank. Otherwise a tinted placeholder is drawn
            // and a download may be started.
            File avatar = new File(mApp.getCacheDirectory(), "image");
            Activity_Profile.imageView.setBackground(null);

            if (avatar.exists() && !mApp.getDBAccessHelper().dbUser.getUserFiels("avatar").trim().isEmpty()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(avatar.getAbsolutePath());
                Activity_Profile.imageView.setImageBitmap(myBitmap);
            } else {
                Activity_Profile.imageView.setImageDrawable(null);
                // Only a trimmed "F" picks the female placeholder. Any other value, including
                // empty, picks the male one.
                if (sex.trim().equals("F")) {
                    Activity_Profile.imageView.setImageResource(R.drawable.t_profile_icon_female_b);
                } else {
                    Activity_Profile.imageView.setImageResource(R.drawable.t_profile_icon_male_b);
                }

                // Tint the placeholder icon with a color derived from the displayed name
                Drawable levelIcon = Activity_Profile.imageView.getDrawable();
                // The tint comes from the hex string returned by mApp.md5 for the display name.
                // Its first three two-digit pairs become red, green and blue at alpha 100.
                // Example: a hash starting "3fa20c" gives red 63, green 162 and blue 12.
                String nme = mApp.md5(ln);
                int color = Color.argb(100,
                        (int) Long.parseLong(nme.substring(0, 2), 16),
                        (int) Long.parseLong(nme.substring(2, 4), 16),
                        (int) Long.parseLong(nme.substring(4, 6), 16));
                // mutate() gives this drawable its own state, so the color filter does not change
                // other uses of the same icon resource.
                levelIcon.mutate().setColorFilter(color,
                        PorterDuff.Mode.MULTIPLY);
                // The tinted icon moves to the background and the image is cleared, so a
                // downloaded bitmap can later be drawn on top of it.
                Activity_Profile.imageView.setBackground(levelIcon);
                Activity_Profile.imageView.setImageDrawable(null);
                Activity_Profile.imageView.invalidate();

                if (Common.internetON()) {
                    // Max width and height of 0 mean the bitmap is not scaled down, and the null
                    // config uses Volley's default. There is no error listener, so a failed
                    // download leaves the tinted placeholder in place.
                    ImageRequest ir = new ImageRequest(product.COLUMN_AVATAR,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    // A successful download is saved through saveAvatar and shown
                                    // at once.
                                    mApp.saveAvatar(response);
                                    Activity_Profile.imageView.setImageBitmap(response);
                                }
                            }, 0, 0, null, null);
                    Common.mRequestQueue.add(ir);
                }
            }

            String sx = product.COLUMN_GENDER;
            // As with the placeholder, only a trimmed "F" reads as female, and every other value
            // shows "Male".
            if (sx.trim().equals("F")) {
                sx = "Female   |   ";
            } else {
                sx = "Male   |   ";
            }

            if (!mtb_Gender.isChecked()) {
                sx = "";
            }

            // The line is the gender part followed by the age group. Example: with gender shared
            // and age hidden, a female user gets "Female   |   ". With both hidden the line is
            // empty.
            age = sx + age;
            Activity_Profile.l_TV_lblAgeGender.setText(age);
        }
    }

    /**
     * Sets each sharing toggle from its preference, with a default of false, and writes the same
     * value back. It gives checked toggles the primary text color and unchecked ones the
     * background color, then attaches the change listeners. It finishes by sending the current
     * sharing state once.
     */
    private void init() {
        boolean show = mApp.mSharedPreferences.getBoolean("isFirstNameShared", false);
        if (!show) {
            mtb_FirstName.setChecked(false);
            mtb_FirstName.setTextColor(FC_BACKGROUND_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isFirstNameShared", false).apply();
        } else {
            mtb_FirstName.setChecked(true);
            mtb_FirstName.setTextColor(FC_PRIMARY_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isFirstNameShared", true).apply();
        }

        // The listener is attached after the initial setChecked above, so syncing the toggle to
        // the stored value does not trigger a send. Each later change saves the flag, redraws the
        // header and sends the sharing fields.
        mtb_FirstName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mtb_FirstName.setTextColor(FC_BACKGROUND_COLOR);
                } else {
                    mtb_FirstName.setTextColor(FC_PRIMARY_COLOR);
                }

                mApp.mSharedPreferences.edit().putBoolean("isFirstNameShared", isChecked).apply();
                updateTop();
                Activity_Profile.sendShareFileds();
            }
        });

        show = mApp.mSharedPreferences.getBoolean("isLastNameShared", false);
        if (!show) {
            mtb_LastName.setChecked(false);
            mtb_LastName.setTextColor(FC_BACKGROUND_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isLastNameShared", false).apply();
        } else {
            mtb_LastName.setChecked(true);
            mtb_LastName.setTextColor(FC_PRIMARY_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isLastNameShared", true).apply();
        }

        // Same pattern as the first-name toggle, using the "isLastNameShared" key.
        mtb_LastName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mtb_LastName.setTextColor(FC_BACKGROUND_COLOR);
                } else {
                    mtb_LastName.setTextColor(FC_PRIMARY_COLOR);
                }
                mApp.mSharedPreferences.edit().putBoolean("isLastNameShared", isChecked).apply();

                updateTop();
                Activity_Profile.sendShareFileds();
            }
        });

        show = mApp.mSharedPreferences.getBoolean("isGenderShared", false);
        if (!show) {
            mtb_Gender.setChecked(false);
            mtb_Gender.setTextColor(FC_BACKGROUND_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isGenderShared", false).apply();
        } else {
            mtb_Gender.setChecked(true);
            mtb_Gender.setTextColor(FC_PRIMARY_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isGenderShared", true).apply();
        }

        // Same pattern, using "isGenderShared". Hiding gender removes the "Male/Female   |   "
        // prefix from the header line.
        mtb_Gender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mtb_Gender.setTextColor(FC_BACKGROUND_COLOR);
                } else {
                    mtb_Gender.setTextColor(FC_PRIMARY_COLOR);
                }
                mApp.mSharedPreferences.edit().putBoolean("isGenderShared", isChecked).apply();

                updateTop();
                Activity_Profile.sendShareFileds();
            }
        });

        show = mApp.mSharedPreferences.getBoolean("isAgeGroupShared", false);
        if (!show) {
            mtb_AgeGroup.setChecked(false);
            mtb_AgeGroup.setTextColor(FC_BACKGROUND_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isAgeGroupShared", false).apply();
        } else {
            mtb_AgeGroup.setChecked(true);
            mtb_AgeGroup.setTextColor(FC_PRIMARY_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isAgeGroupShared", true).apply();
        }

        // Same pattern, using "isAgeGroupShared". Hiding it blanks the age part of the header
        // line.
        mtb_AgeGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mtb_AgeGroup.setTextColor(FC_BACKGROUND_COLOR);
                } else {
                    mtb_AgeGroup.setTextColor(FC_PRIMARY_COLOR);
                }
                mApp.mSharedPreferences.edit().putBoolean("isAgeGroupShared", isChecked).apply();
                updateTop();
                Activity_Profile.sendShareFileds();
            }
        });

        show = mApp.mSharedPreferences.getBoolean("isPhotoShared", false);
        if (!show) {
            mtb_Photo.setChecked(false);
            mtb_Photo.setTextColor(FC_BACKGROUND_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", false).apply();
            // The photo description is visible only while the photo is not shared.
            l_TV_lblSharePhotoDescription.setVisibility(View.VISIBLE);
        } else {
            mtb_Photo.setChecked(true);
            mtb_Photo.setTextColor(FC_PRIMARY_COLOR);
            mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", true).apply();
            l_TV_lblSharePhotoDescription.setVisibility(View.GONE);
        }

        // The photo toggle uses a click listener rather than a checked-change one. It reacts only
        // to taps, not to setChecked calls made by code such as the anonymous toggle.
        mtb_Photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sharing a photo without an avatar: ask the user to pick one first
                if (mtb_Photo.isChecked() && product.COLUMN_AVATAR.trim().isEmpty()) {
                    // By the time onClick runs, the toggle has already flipped to checked. It is
                    // flipped back, so sharing stays off until an image has been picked.
                    mtb_Photo.setChecked(false);
                    mtb_Photo.setTextColor(FC_BACKGROUND_COLOR);
                    mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", false).apply();
                    m_must_share_photo = true;
                    Activity_Profile.selectImage();
                } else {
                    if (mtb_Photo.isChecked()) {
                        mtb_Photo.setTextColor(FC_PRIMARY_COLOR);
                        mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", true).apply();
                        l_TV_lblSharePhotoDescription.setVisibility(View.GONE);
                    } else {
                        mtb_Photo.setTextColor(FC_BACKGROUND_COLOR);
                        mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", false).apply();
                        l_TV_lblSharePhotoDescription.setVisibility(View.VISIBLE);
                    }
                    // The sharing state is sent only on this branch. The no-avatar branch sends
                    // nothing and leaves the rest to the image picker flow.
                    Activity_Profile.sendShareFileds();
                }
                // Runs on both branches, so the header always matches the toggle after a tap.
                updateTop();
            }
        });

        show = mApp.mSharedPreferences.getBoolean("isAnnonymus", false);
        // Restores anonymous mode from its preference: off shows mll_up, on shows mll_down.
        if (!show) {
            mtb_Annonymus.setChecked(false);
            mll_up.setVisibility(View.VISIBLE);
            mll_down.setVisibility(View.GONE);
            mApp.mSharedPreferences.edit().putBoolean("isAnnonymus", false).apply();
        } else {
            mtb_Annonymus.setChecked(true);
            mll_up.setVisibility(View.GONE);
            mll_down.setVisibility(View.VISIBLE);
            mApp.mSharedPreferences.edit().putBoolean("isAnnonymus", true).apply();
        }

        // Turning anonymous on unchecks every sharing toggle, and turning it off re-checks all but
        // the photo. The name, gender and age listeners run on each setChecked and already save
        // and send, so the explicit puts below repeat those writes. mtb_Photo has only a click
        // listener, so its text color and description are set here when anonymous turns on.
        mtb_Annonymus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mApp.mSharedPreferences.edit().putBoolean("isAnnonymus", true).apply();
                    mll_up.setVisibility(View.GONE);
                    mll_down.setVisibility(View.VISIBLE);
                    mtb_FirstName.setChecked(false);
                    mtb_LastName.setChecked(false);
                    mtb_Photo.setChecked(false);
                    mtb_Photo.setTextColor(FC_BACKGROUND_COLOR);
                    l_TV_lblSharePhotoDescription.setVisibility(View.VISIBLE);
                    mtb_AgeGroup.setChecked(false);
                    mtb_Gender.setChecked(false);

                    mApp.mSharedPreferences.edit().putBoolean("isFirstNameShared", false).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isLastNameShared", false).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isGenderShared", false).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isAgeGroupShared", false).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", false).apply();

                } else {
                    mApp.mSharedPreferences.edit().putBoolean("isAnnonymus", false).apply();
                    mll_up.setVisibility(View.VISIBLE);
                    mll_down.setVisibility(View.GONE);
                    mtb_FirstName.setChecked(true);
                    mtb_LastName.setChecked(true);
                    mtb_Photo.setChecked(false);
                    mtb_AgeGroup.setChecked(true);
                    mtb_Gender.setChecked(true);
                    mApp.mSharedPreferences.edit().putBoolean("isFirstNameShared", true).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isLastNameShared", true).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isGenderShared", true).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isAgeGroupShared", true).apply();
                    mApp.mSharedPreferences.edit().putBoolean("isPhotoShared", false).apply();
                }

                // Sends once more after all the toggles have changed, so the final combined state
                // is sent even when no toggle actually changed.
                Activity_Profile.sendShareFileds();
            }
        });

        // Sends the state just loaded from preferences once, so the server matches the toggles
        // shown when the screen opens.
        Activity_Profile.sendShareFileds();
    }
}
