/*
 * Runs the coin store screen. It styles the static rows, then creates a BillingProcessor whose
 * initialization callback asks a web service for product identifiers and builds one tappable row
 * per product, cheapest first. A purchase, or a product found still owned, sends its signed
 * purchase data to a verification endpoint; the item is consumed and coins are credited only when
 * the server confirms it. The screen also offers an AdColony rewarded video worth a fixed 25 coins
 * and links to the invite and check-in screens. The static bp and productList are shared by
 * init_store, saveData and Check, and readyToPurchase blocks product clicks until billing reports
 * it is initialized.
 */
package com.quaranix.trebel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.location.MyLocation;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.purchase.BillingProcessor;
import com.quaranix.trebel.utils.purchase.TransactionDetails;
import com.quaranix.trebel.utils.volley.VolleySingleton;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with AdColony for availability and reward callbacks in onCreateView and removes
 * those listeners in onDestroyView. It also receives the result of the location permission
 * request, matched by request code 2.
 */
public class Activity_Purchase extends Fragment implements AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * buy6 opens the invite screen, buy7 opens the check-in screen, and buy8 is the rewarded video
     * row, which stays hidden until AdColony reports an ad.
     */
    private LinearLayout buy6;
    private LinearLayout buy7;
    private LinearLayout buy8;
    /**
     * Set true only in onBillingInitialized; until then a product row click shows a toast and
     * starts no purchase.
     */
    private boolean readyToPurchase = false;

    /**
     * Replaced with a new instance on every onCreateView and released in onDestroy.
     */
    public static BillingProcessor bp;
    /**
     * Filled by init_store from bp.getItems and sorted by price; saveData, Check and the row click
     * handlers all index into it, so they depend on init_store having filled it.
     */
    private static List<HashMap<String, String>> productList;

    /**
     * Holds the product rows appended by init_store; the error handlers in Check remove rows from
     * its end, counting on the product rows being its last children.
     */
    LinearLayout LLM;
    /**
     * Fallback row, inflated once per view creation and added to LLM when products cannot be
     * listed or a purchase check fails; description is the text view inside it.
     */
    LinearLayout app_store_not_available;
    TextView description;

    /**
     * Set in onCreateView and onStart; onStop subtracts it from the current time to log how long
     * the screen was visible.
     */
    private long m_enter_time = 0;

    private Common mApp;

    /**
     * vc_name and total_amount hold these defaults until loadProperties replaces them from the
     * stored properties file.
     */
    String vc_name = "credits";
    Properties properties;
    int total_amount;

    public Activity_Purchase() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button restores the main title and action bar; the call then still falls
        // through to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {

            Activity_Main.setTitle();

            Activity_Main.initActionBar((FragmentActivity) Activity_Main.m_CNT_Context, true);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads vc_info.properties from the app's private files. Any exception, such as a missing file
     * or a non-numeric total_amount, resets both values to "credits" and 0. So a file that loads
     * but holds total_amount=abc also loses its vc_name.
     */
    void loadProperties() {

        properties = new Properties();

        try {

            FileInputStream in = Activity_Main.m_CNT_Context.openFileInput("vc_info.properties");
            try {
                properties.load(in);
            } finally {
                // The finally block closes the stream even when properties.load throws, and the
                // outer catch then applies the defaults.
                in.close();
            }

            vc_name = properties.getProperty("vc_name", "credits");
            total_amount = Integer.parseInt(properties.getProperty("total_amount", "0"));

        } catch (Exception e) {

            vc_name = "credits";
            total_amount = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The fragment instance is kept across configuration changes, so its fields survive while
        // the view is rebuilt.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context is cast to Common, so the app must use Common as its Application
        // class.
        mApp = (Common) getActivity().getApplicationContext();
        mApp.upodateCoinsView();

        ScrollView layout = (ScrollView) inflater.inflate(R.layout.activity_purchase, container, false);

        m_enter_time = System.currentTimeMillis();

        loadProperties();

        // The fallback row is inflated without a parent and stays detached until one of the
        // failure paths adds it to LLM.
        app_store_not_available = (LinearLayout) View.inflate(Activity_Main.m_CNT_Context, R.layout.coin_cell_not_available, null);
        description = (TextView) app_store_not_available.findViewById(R.id.textViewDescription);
        description.setTextColor(Common.FC_PRIMARY_COLOR);
        description.setTypeface(Common.FC_SECONDARY_FONT);
        description.setText(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_store_not_availale));
        app_store_not_available.findViewById(R.id.LL11).setBackgroundColor(Color.parseColor("#c0c0c0"));

        ScrollView sv = (ScrollView) layout.findViewById(R.id.scrollView1);
        sv.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        LLM = (LinearLayout) layout.findViewById(R.id.LLMain);
        LLM.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        LinearLayout LL = (LinearLayout) layout.findViewById(R.id.LL);
        LinearLayout LL1 = (LinearLayout) layout.findViewById(R.id.LL1);

        LL.setBackgroundColor(Color.parseColor("#c0c0c0"));
        LL1.setBackgroundColor(Color.parseColor("#c0c0c0"));

        TextView textView3_ = (TextView) layout.findViewById(R.id.textView3_);
        TextView textView3 = (TextView) layout.findViewById(R.id.textView3);
        TextView textView33 = (TextView) layout.findViewById(R.id.textView33);

        textView3_.setTextColor(Common.FC_PRIMARY_COLOR);
        textView3.setTextColor(Common.FC_PRIMARY_COLOR);
        textView33.setTextColor(Common.FC_PRIMARY_COLOR);

        textView3_.setTypeface(Common.FC_PRIMARY_FONT);
        textView3.setTypeface(Common.FC_PRIMARY_FONT);
        textView33.setTypeface(Common.FC_PRIMARY_FONT);

        // Shows the check-in cost in coins as g_dollarInCoins times g_checkinCost, cast to int. A
        // fractional product loses its fraction, so 12.75 is shown as 12.
        textView33.setText(String.valueOf((int) (Common.g_dollarInCoins * Common.g_checkinCost)));

        TextView textView2_ = (TextView) layout.findViewById(R.id.textView2_);
        TextView textView2 = (TextView) layout.findViewById(R.id.textView2);
        TextView textView22 = (TextView) layout.findViewById(R.id.textView22);

        // The default theme uses the secondary color for these labels; other themes use the detail
        // color.
        if (Common.isDefaultTheme) {

            textView2_.setTextColor(Common.FC_SECONDARY_COLOR);
            textView2.setTextColor(Common.FC_SECONDARY_COLOR);
            textView22.setTextColor(Common.FC_SECONDARY_COLOR);

        } else {

            textView2_.setTextColor(Common.FC_DETAIL_COLOR);
            textView2.setTextColor(Common.FC_DETAIL_COLOR);
            textView22.setTextColor(Common.FC_DETAIL_COLOR);
        }

        textView2_.setTypeface(Common.FC_PRIMARY_FONT);
        textView2.setTypeface(Common.FC_PRIMARY_FONT);
        textView22.setTypeface(Common.FC_PRIMARY_FONT);

        TextView textView = (TextView) layout.findViewById(R.id.textView);
        TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
        TextView textView11 = (TextView) layout.findViewById(R.id.textView11);

        textView.setTextColor(Common.FC_PRIMARY_COLOR);
        textView1.setTextColor(Common.FC_PRIMARY_COLOR);
        textView11.setTextColor(Common.FC_PRIMARY_COLOR);

        textView.setTypeface(Common.FC_SECONDARY_FONT);
        textView1.setTypeface(Common.FC_SECONDARY_FONT);
        textView11.setTypeface(Common.FC_SECONDARY_FONT);

        TextView textViewTitle1 = (TextView) layout.findViewById(R.id.textViewTitle1);
        TextView textViewTitle2 = (TextView) layout.findViewById(R.id.textViewTitle2);

        textViewTitle1.setTypeface(Common.FC_PRIMARY_FONT);
        textViewTitle2.setTypeface(Common.FC_PRIMARY_FONT);

        // The section title colors depend on the theme, which swaps their text and background
        // roles.
        if (Common.isDefaultTheme) {

            textViewTitle1.setTextColor(Common.FC_PRIMARY_COLOR);
            textViewTitle1.setBackgroundColor(Common.FC_DETAIL_COLOR);

            textViewTitle2.setTextColor(Common.FC_PRIMARY_COLOR);
            textViewTitle2.setBackgroundColor(Common.FC_DETAIL_COLOR);

        } else {

            textViewTitle1.setTextColor(Common.FC_BACKGROUND_COLOR);
            textViewTitle1.setBackgroundColor(Common.FC_SECONDARY_COLOR);

            textViewTitle2.setTextColor(Common.FC_BACKGROUND_COLOR);
            textViewTitle2.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        }

        buy6 = (LinearLayout) layout.findViewById(R.id.But06);
        buy7 = (LinearLayout) layout.findViewById(R.id.But07);

        // AdColony
        buy8 = (LinearLayout) layout.findViewById(R.id.But08);
        // Hidden until onAdColonyAdAvailabilityChange reports an available ad.
        buy8.setVisibility(View.GONE);

        // The license key goes through decode, so only its encoded form appears in the source. The
        // handler drives the store: onBillingInitialized loads the products, and
        // onProductPurchased sends the purchase for verification.
        bp = new BillingProcessor(Activity_Main.m_CNT_Context, decode("bAQoMSAZZXxyVl1QTUokJkoeQ2ZzYXRwYGRuDiAiUTJpe3lzdUZuYgwwNigdFXZmWkxSZxYAGzJG\nN0lGfUVxFElReVgYMwVyB0gCeUgWTB8iQwFFSlhpRXUKdnkZFzQ7CVR4SAhBVnRQewo9DkUPB1Ri\nAkBIeSssGzACUnEEYlRqFUgkNz0iMXZ0SEldZmNZf1Y8DEVzW3ZLYHBwRhkEGRwbHAZbSQRbFE8B\nFwsTIFdwXUcBZXwKf1EUBB1nYH5YRFdUYCEFQREjQ3phR1FYf2UkBzk8P2oDGx5AdUZVOjAKEBAX\neFZbdWtOWTwIBxpAcWVUAF5IdHkZOAY/NkdKSEV1SAp1IypEERISS38CZHZ3W3VZMgwfa0d+BW4Z\nQBh4FUEzNXFqU11Yc1MQKjA5OydUYHZ8VElPW38qHSIJZ2NyQ1BRR1s0JSE7NnRlQnpsRUxFGi42\nIzJlZ2hbcm9NWC4AAlofQgBZCG8RbUZiFTlYPRQLCWkPFnN2Ai03IippemF4cmB0YA8=\n"), new BillingProcessor.IBillingHandler() {

            @Override
            public void onBillingError(int errorCode, Throwable error) {

                String message;

                // Codes 100 to 103 and 110 get library error texts, and 1, 3 and 4 get billing
                // response texts. Code 5 reports the store as unavailable, and any other code
                // becomes the generic "Error: N".
                if (errorCode == 100) {

                    message = "BILLING ERROR: Failed load purchases.";
                } else if (errorCode == 101) {
                    message = "BILLING ERROR: Failed to initialize purchase.";
                } else if (errorCode == 102) {
                    message = "BILLING ERROR: Invalid Signature.";
                } else if (errorCode == 103) {
                    message = "BILLING ERROR: Lost Context.";
                } else if (errorCode == 110) {
                    message = "BILLING ERROR: Error (" + errorCode + ").";
                } else if (errorCode == 1) {
                    message = "BILLING RESPONSE RESULT: Canceled.";
                } else if (errorCode == 3) {
                    message = "BILLING RESPONSE RESULT: Billing unavailable.";
                } else if (errorCode == 4) {
                    message = "BILLING RESPONSE RESULT: Item unavailable.";
                } else if (errorCode == 5) {
                    message = "Error: Melodia store is not available.";
                } else {
                    message = "Error: " + errorCode;
                }

                // Each billing error is logged to analytics with 0 coins before it is shown.
                mApp.Mixpanel_Coins(message, 0);

                // A generic "Error: N" message, code 5 and code 1 (a cancel) are shown as a toast;
                // every other code opens a blocking dialog. For example, 102 opens a dialog, and 7
                // becomes "Error: 7" and is shown as a toast. Code 110 yields "BILLING ERROR:
                // Error (110).", which does not match the generic text, so it opens a dialog.
                if (!((message.equalsIgnoreCase("Error: " + errorCode)) || (errorCode == 5) || (errorCode == 1))) {

                    new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

                } else {

                    showToast(message);
                }
            }

            @Override
            public void onBillingInitialized() {

                // The flag is set before init_store so that rows built later by init_store can
                // start purchases.
                readyToPurchase = true;

                init_store();
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                // A new purchase is verified only if its productId is in the loaded productList.
                saveData(productId, details);
            }
        });

        // Must run after buy6 and buy7 are looked up above, because it attaches their click
        // listeners.
        myFunctionality();

        // AdColony

        String APP_ID = "ADCOLONY_APP_ID_PLACEHOLDER";
        String ZONE_ID = "ADCOLONY_ZONE_ID_PLACEHOLDER";

        // AdColony is configured with the hosting activity, an options string and the app and zone
        // ids; the listeners are registered right after.
        AdColony.configure((Activity) Activity_Main.m_CNT_Context, "version:1.0,store:google", APP_ID, ZONE_ID);
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);

        buy8.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The rewarded ad shows a confirmation dialog before playing and a results dialog
                // after it. The reward itself arrives through the V4VC listener registered above,
                // not through this ad listener.
                AdColonyV4VCAd ad = new AdColonyV4VCAd()
                        .withConfirmationDialog()
                        .withResultsDialog()
                        .withListener(Activity_Purchase.this);

                ad.show();
            }
        });

        return layout;
    }

    // Base64-decodes the string and XORs the result with a fixed key.
    public String decode(String s) {
        // Base64-decodes the input, then XORs the bytes with the repeating key; the XOR result is
        // turned into a String with the default charset.
        final byte[] UnXoredRaw = base64Decode(s);
        final byte[] xorRaw = xorWithKey(UnXoredRaw);
        return new String(xorRaw);
    }

    private byte[] xorWithKey(final byte[] input) {
        // XOR with a repeating key: output byte i is input byte i XOR key byte i mod key length.
        // With a key of length n, index n reuses key byte 0. Applying XOR twice restores the
        // input, so the same routine both encodes and decodes.
        final byte[] output = new byte[input.length];
        final byte[] secret = "XOR_KEY_PLACEHOLDER".getBytes();

        for (int i = 0; i < input.length; ++i) {
            output[i] = (byte) (input[i] ^ secret[i % secret.length]);
        }
        return output;
    }

    private byte[] base64Decode(final String input) {
        // Base64.DEFAULT accepts the line breaks embedded in the encoded key string.
        final byte[] raw = Base64.decode(input.getBytes(), Base64.DEFAULT);
        String encoded = null;
        try {
            // The decoded bytes are read as UTF-8 text and re-encoded with the default charset; if
            // the UTF-8 conversion throws, an empty array is returned.
            encoded = new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded != null ? encoded.getBytes() : new byte[0];
    }

    @Override
    public void onResume() {

        super.onResume();

        // AdColony
        AdColony.resume((Activity) Activity_Main.m_CNT_Context);

        mApp.GoogleAnalytics_setScreenName("Coins");
    }

    @Override
    public void onPause() {

        super.onPause();

        // AdColony
        AdColony.pause();
    }

    @Override
    public void onDestroyView() {

        // AdColony
        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // bp can be null if onCreateView never ran for this instance.
        if (bp != null) {

            bp.release();
        }

        // Refreshes the coin display once more as the screen goes away.
        mApp.upodateCoinsView();

        super.onDestroy();
    }

    private void showToast(String message) {
        Toast.makeText(Activity_Main.m_CNT_Context, message, Toast.LENGTH_LONG).show();
    }

    void myFunctionality() {

        // Opens the invite fragment with a back button and this screen's title as the screen to
        // return to; 5 is the slot number passed to addFragment.
        buy6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bundle bnd = new Bundle();

                bnd.putBoolean("isBackButton", true);
                bnd.putString("screenName", Activity_Main.m_CNT_Context.getResources().getString(R.string.title_purchase));
                mApp.addFragment("com.quaranix.trebel.Activity_Invite", 5, bnd);

                mApp.updateSherlockTop(true, Activity_Main.m_CNT_Context.getResources().getString(R.string.title_invite), Activity_Main.m_CNT_Context.getResources().getString(R.string.title_purchase));
            }
        });

        buy7.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // On API 23 and later, fine location, the one requested, must already be granted to
                // open the check-in screen. Otherwise it is requested and the screen is
                // not opened.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ActivityCompat.checkSelfPermission(Activity_Main.m_CNT_Context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    requestLocationPermissions();

                } else {

                    // A fresh MyLocation is stored in the shared Common.mMyLocation field just
                    // before the check-in fragment, slot 4, is added.
                    Common.mMyLocation = new MyLocation(Activity_Main.m_CNT_Context);

                    Bundle bnd = new Bundle();

                    bnd.putBoolean("isBackButton", true);
                    bnd.putString("screenName", Activity_Main.m_CNT_Context.getResources().getString(R.string.title_purchase));
                    mApp.addFragment("com.quaranix.trebel.Activity_Checkin", 4, bnd);

                    mApp.updateSherlockTop(true, Activity_Main.m_CNT_Context.getResources().getString(R.string.title_purchase), Activity_Main.m_CNT_Context.getResources().getString(R.string.title_purchase));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 2 is the code used by requestLocationPermissions. A grant only shows a snackbar, so
        // the user must tap check-in again to open it; a denial or an empty result shows an
        // explanatory dialog.
        if (requestCode == 2) {

            // Request for location permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Snackbar.make(Activity_Main.mSnackLayoutView, R.string.permision_available_location, Snackbar.LENGTH_SHORT).show();

            } else {

                new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.location_state_required)).setMessage(Activity_Main.m_CNT_Context.getResources().getString(R.string.location_state_license)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
            }

        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static void requestLocationPermissions() {

        // If the system says a rationale is due, an indefinite snackbar explains it and its OK
        // action sends the request; otherwise the request is sent at once. Both paths use code 2.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) Activity_Main.m_CNT_Context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            Snackbar.make(Activity_Main.mSnackLayoutView, R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ActivityCompat.requestPermissions((Activity) Activity_Main.m_CNT_Context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
            }).show();

        } else {

            ActivityCompat.requestPermissions((Activity) Activity_Main.m_CNT_Context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
    }

    /**
     * Calls Check once for each productList entry whose productId equals sku and that bp still
     * reports as purchased. A sku missing from the list, or already consumed, is never verified.
     */
    private void saveData(String sku, TransactionDetails details) {

        for (int i = 0; i < productList.size(); i++) {

            if (sku.equals(productList.get(i).get("productId")) && bp.isPurchased(productList.get(i).get("productId"))) {

                Check(sku, details);
            }
        }
    }

    /**
     * Fetches the store's product identifiers and turns them into purchase rows. It needs an
     * internet connection and a non-empty TrebelKey and TrebelSecret in shared preferences before
     * any request is sent.
     */
    private void init_store() {

        final ArrayList<String> iL = new ArrayList<String>();

        // Any earlier progress dialog is dismissed first, so Common.g_ProgressDialog refers to
        // only one dialog at a time.
        mApp.dismissProgressDialog();

        Common.g_ProgressDialog = ProgressDialog.show(Activity_Main.m_CNT_Context, "", Activity_Main.m_CNT_Context.getResources().getString(R.string.loading));

        if ((mApp.isInternetOn_check()) && (!(Common.mSharedPreferences.getString("TrebelKey", "").isEmpty())) && (!(Common.mSharedPreferences.getString("TrebelSecret", "").isEmpty()))) {

            String url = "https://ws.service.example/2.0/product/identifiers?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");

            StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    mApp.dismissProgressDialog();

                    try {

                        JSONObject obj = new JSONObject(response);

                        // opt returns null when there is no "error" key. An error object takes
                        // precedence over status: its title and message are shown and the fallback
                        // row is added.
                        JSONObject error = (JSONObject) obj.opt("error");

                        if (error != null) {

                            String message = error.getString("message");
                            String title = error.getString("title");

                            new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();

                            LLM.addView(app_store_not_available);
                            LLM.invalidate();

                        } else {

                            // Only a status of "OK" builds rows; any other status leaves the
                            // screen with just the dismissed dialog. A missing status throws
                            // JSONException and ends in the error branch below.
                            String status = obj.getString("status");

                            if ((status != null) && (status.equals("OK"))) {

                                JSONObject statusres = (JSONObject) obj.opt("result");

                                JSONArray ar = statusres.getJSONArray("identifiers");

                                for (int i = 0; i < ar.length(); i++) {

                                    // Each identifier is taken as a string, whatever its JSON
                                    // type, before being passed to bp.getItems.
                                    iL.add(ar.get(i).toString());
                                }

                                // Each map returned here is read by the keys productId, title,
                                // description, price and price_amount_micros.
                                productList = bp.getItems(iL);

                                // Sorts by price_amount_micros, ascending. For lhs 990000 (0.99)
                                // and rhs 4990000 (4.99), firstValue is greater, so the comparator
                                // returns -1 and the cheaper item comes first.
                                Collections.sort(productList, new Comparator<HashMap<String, String>>() {

                                    @Override
                                    public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                                        long secondValue = Long.parseLong(lhs.get("price_amount_micros"));
                                        long firstValue = Long.parseLong(rhs.get("price_amount_micros"));
                                        return firstValue > secondValue ? -1 : (firstValue == secondValue) ? 0 : 1;
                                    }
                                });

                                // An empty product list shows the fallback row instead of any
                                // product rows.
                                if (productList.size() == 0) {

                                    LLM.addView(app_store_not_available);
                                    LLM.invalidate();
                                }

                                for (int i = 0; i < productList.size(); i++) {

                                    LinearLayout ll = (LinearLayout) View.inflate(Activity_Main.m_CNT_Context, R.layout.coin_cell, null);

                                    TextView title = (TextView) ll.findViewById(R.id.textViewTitle);
                                    title.setTextColor(Common.FC_PRIMARY_COLOR);
                                    title.setTypeface(Common.FC_PRIMARY_FONT);
                                    String ti = productList.get(i).get("title");
                                    // Cuts the title at its first "(". For example, "100 Coins
                                    // (Store)" is shown as "100 Coins " with its trailing space
                                    // kept.
                                    if (ti.contains("(")) {

                                        title.setText(ti.substring(0, ti.indexOf("(")));

                                    } else {

                                        title.setText(ti);
                                    }
                                    TextView description = (TextView) ll.findViewById(R.id.textViewDescription);
                                    description.setTextColor(Common.FC_PRIMARY_COLOR);
                                    description.setTypeface(Common.FC_SECONDARY_FONT);
                                    description.setText(productList.get(i).get("description"));

                                    TextView cost = (TextView) ll.findViewById(R.id.textViewCost);
                                    // This color is replaced right away by the theme-dependent
                                    // branch below.
                                    cost.setTextColor(Common.FC_PRIMARY_COLOR);

                                    if (Common.isDefaultTheme) {

                                        cost.setTextColor(Common.FC_SECONDARY_COLOR);

                                    } else {

                                        cost.setTextColor(Common.FC_DETAIL_COLOR);
                                    }

                                    cost.setText(productList.get(i).get("price"));

                                    ll.findViewById(R.id.LL11).setBackgroundColor(Color.parseColor("#c0c0c0"));

                                    // The loop index is copied into a final variable so the click
                                    // listener can capture it.
                                    final int finalI = i;
                                    ll.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            // A click first checks connectivity, then billing
                                            // readiness, then pauses playback and starts the
                                            // purchase flow. The result comes back through
                                            // onProductPurchased or onBillingError.
                                            if (!isInternetOn()) {

                                                mApp.NoInternetWarning();

                                            } else {

                                                if (!readyToPurchase) {

                                                    showToast("Billing not initialized.");
                                                    return;

                                                } else {

                                                    PausePlayback();

                                                    bp.purchase((Activity) Activity_Main.m_CNT_Context, productList.get(finalI).get("productId"));
                                                }
                                            }
                                        }
                                    });

                                    LLM.addView(ll);
                                }

                                LLM.invalidate();

                                // Any listed product still owned, meaning bought but not yet
                                // consumed, is sent to Check again. This way a purchase whose
                                // verification or consumption did not complete is retried each
                                // time the store loads.
                                for (int k = 0; k < productList.size(); k++) {

                                    if (bp.isPurchased(productList.get(k).get("productId"))) {

                                        TransactionDetails details = bp.getPurchaseTransactionDetails(productList.get(k).get("productId"));

                                        Check(productList.get(k).get("productId"), details);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {

                        new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle("Error").setMessage(e.getMessage()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

                        LLM.addView(app_store_not_available);
                        LLM.invalidate();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network or server failure shows the generic no-internet error and the
                    // fallback row.
                    mApp.dismissProgressDialog();

                    mApp.NoInternetError(Activity_Main.m_CNT_Context);

                    LLM.addView(app_store_not_available);
                    LLM.invalidate();
                }
            });

            // Adding request to request queue
            VolleySingleton.getInstance(Activity_Main.m_CNT_Context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
        }
    }

    /**
     * Sends a purchase's signed data to the verification endpoint and, on confirmation, consumes
     * the item and credits the coins the server reports. It needs a stored product record with a
     * non-empty key and secret and an internet connection.
     */
    private void Check(final String sku, final TransactionDetails details) {

        mApp.dismissProgressDialog();

        Common.g_ProgressDialog = ProgressDialog.show(Activity_Main.m_CNT_Context, "", Activity_Main.m_CNT_Context.getResources().getString(R.string.loading));

        InfoUser product = mApp.getDBAccessHelper().dbUser.findProduct();

        // The credentials come from the local database record, not from the shared preferences
        // used by init_store.
        if ((product != null) && (mApp.isInternetOn_check()) && (!product.COLUMN_KEY.isEmpty()) && (!product.COLUMN_SECRET.isEmpty())) {

            String url = "https://ws.service.example/2.0/googleplay/purchase/verification?key=" + product.COLUMN_KEY + "&secret=" + product.COLUMN_SECRET;

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    mApp.dismissProgressDialog();

                    try {

                        JSONObject obj = new JSONObject(response);

                        JSONObject error = (JSONObject) obj.opt("error");

                        if (error != null) {

                            String message = error.getString("message");
                            String title = error.getString("title");

                            new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();

                        } else {

                            String status = obj.getString("status");

                            if ((status != null) && (status.equals("OK"))) {

                                JSONObject statusres = (JSONObject) obj.opt("result");

                                String v = statusres.getString("verified");
                                String p = statusres.getString("purchased");
                                String c = statusres.getString("coins");

                                // An empty or null "coins" string credits 0 coins.
                                int coins = 0;

                                if ((c != null) && (!c.isEmpty())) {

                                    coins = Integer.parseInt(c);
                                }

                                // The purchase counts only when both verified and purchased are
                                // "1". The loop stops at the first entry matching sku.
                                if (("1".equalsIgnoreCase(v)) && ("1".equalsIgnoreCase(p))) {

                                    for (int i = 0; i < productList.size(); i++) {

                                        if (sku.equals(productList.get(i).get("productId"))) {

                                            // Coins are credited only if consuming the purchase
                                            // succeeds. Otherwise nothing is granted, the item
                                            // stays owned, and the next init_store pass retries
                                            // it.
                                            if (bp.consumePurchase(productList.get(i).get("productId"))) {

                                                // Logs the earning, adds the coins, logs the charge,
                                                // refreshes the counter and then thanks the user, in
                                                // that order.
                                                mApp.Mixpanel_Coin_Earn("Coins Purchased", Common.g_i_coins_spend, coins);
                                                mApp.AddPurchasedCoins(coins, true);
                                                mApp.Mixpanel_Spend_OR_Charge_Coins("Coins Purchased", coins);

                                                mApp.upodateCoinsView();

                                                alert("Thank you, you just purchased " + coins + " coins.");

                                                mApp.Mixpanel_Coins("Purchase succeed", coins);
                                            }

                                            break;
                                        }
                                    }
                                } else {

                                    // A verified value of "0" is reported as an authentication
                                    // failure, a purchased value of "0" as needing authentication,
                                    // and anything else as a generic failure. Each dialog's OK
                                    // button replaces the product rows with the fallback row.
                                    if ("0".equalsIgnoreCase(v)) {

                                        mApp.Mixpanel_Coins(Activity_Main.m_CNT_Context.getResources().getString(R.string.authentication_failed), 0);

                                        new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.purch_title)).setMessage(Activity_Main.m_CNT_Context.getResources().getString(R.string.authentication_failed)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // Removes as many trailing children of LLM as there
                                                // are products. With 3 products, the last child is
                                                // removed three times, taking away the rows
                                                // init_store appended.
                                                for (int i = productList.size(); i > 0; i--) {

                                                    LLM.removeViewAt(LLM.getChildCount() - 1);
                                                }

                                                // The fallback text is reset before the row is shown
                                                // again.
                                                description.setText(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_store_not_availale));
                                                LLM.addView(app_store_not_available);
                                                LLM.invalidate();
                                            }
                                        }).show();

                                    } else if ("0".equalsIgnoreCase(p)) {

                                        mApp.Mixpanel_Coins(Activity_Main.m_CNT_Context.getResources().getString(R.string.authenticate), 0);

                                        new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.purch_title1)).setMessage(Activity_Main.m_CNT_Context.getResources().getString(R.string.authenticate)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                for (int i = productList.size(); i > 0; i--) {

                                                    LLM.removeViewAt(LLM.getChildCount() - 1);
                                                }

                                                description.setText(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_store_not_availale));
                                                LLM.addView(app_store_not_available);
                                                LLM.invalidate();
                                            }
                                        }).show();

                                    } else {

                                        mApp.Mixpanel_Coins(Activity_Main.m_CNT_Context.getResources().getString(R.string.something_went_wrong), 0);

                                        new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_name)).setMessage(Activity_Main.m_CNT_Context.getResources().getString(R.string.something_went_wrong)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                for (int i = productList.size(); i > 0; i--) {

                                                    LLM.removeViewAt(LLM.getChildCount() - 1);
                                                }

                                                description.setText(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_store_not_availale));
                                                LLM.addView(app_store_not_available);
                                                LLM.invalidate();
                                            }
                                        }).show();
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {

                        // A malformed verification response is treated like the generic failure:
                        // it is logged, a dialog is shown, and the rows are replaced on OK.
                        mApp.Mixpanel_Coins(Activity_Main.m_CNT_Context.getResources().getString(R.string.something_went_wrong), 0);

                        new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_name)).setMessage(Activity_Main.m_CNT_Context.getResources().getString(R.string.something_went_wrong)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                for (int i = productList.size(); i > 0; i--) {

                                    LLM.removeViewAt(LLM.getChildCount() - 1);
                                }

                                description.setText(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_store_not_availale));
                                LLM.addView(app_store_not_available);
                                LLM.invalidate();
                            }
                        }).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    mApp.dismissProgressDialog();

                    // A network failure during verification is reported with the authentication
                    // message, and the rows are replaced on OK. Unlike the other branches, this
                    // one leaves the fallback text as it is.
                    mApp.Mixpanel_Coins(Activity_Main.m_CNT_Context.getResources().getString(R.string.authenticate), 0);

                    new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_name)).setMessage(Activity_Main.m_CNT_Context.getResources().getString(R.string.authenticate)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            for (int i = productList.size(); i > 0; i--) {

                                LLM.removeViewAt(LLM.getChildCount() - 1);
                            }

                            LLM.addView(app_store_not_available);
                            LLM.invalidate();
                        }
                    }).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // No extra headers are sent; the credentials travel in the URL query.
                    HashMap<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    // The POST form body carries the signed purchase data and its signature, so
                    // the server can check the purchase itself.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("signedData", details.purchaseInfo.responseData);
                    params.put("signature", details.purchaseInfo.signature);

                    return params;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(Activity_Main.m_CNT_Context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
        }
    }

    void alert(String message) {

        // A null listener on the neutral button means the button only dismisses the dialog.
        new QustomDialogBuilder(Activity_Main.m_CNT_Context).setCancelable(false).setTitle(Activity_Main.m_CNT_Context.getResources().getString(R.string.app_name)).setMessage(message).setNeutralButton("OK", null).show();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Resets the timer each time the fragment becomes visible, so onStop measures only the
        // latest visit.
        m_enter_time = System.currentTimeMillis();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Whole seconds by integer division: 2500 ms gives 2, and anything under 1000 ms gives 0
        // and is not logged.
        int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);

        if ((m_enter_time > 0) && (duration > 0)) {

            mApp.Mixpanel_Analytics("Coins View", "None Mode", duration);
        }
    }

    public boolean isInternetOn() {

        // A network that is still connecting also counts as online.
        ConnectivityManager cm = (ConnectivityManager) Activity_Main.m_CNT_Context.getSystemService(Activity_Main.m_CNT_Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;

        return false;
    }

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean isAvailable, String zone_id) {

        ((Activity) Activity_Main.m_CNT_Context).runOnUiThread(new Runnable() {

            public void run() {

                if (isAvailable) {

                    buy8.setVisibility(View.VISIBLE);
                } else {

                    buy8.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {

        // A successful reward always credits a fixed 25 coins, whatever amount the reward object
        // reports.
        if (reward.success()) {

            mApp.Mixpanel_Coin_Earn("AdColony Ad", Common.g_i_coins_spend, 25);
            mApp.AddPurchasedCoins(25, true);
            mApp.Mixpanel_Spend_OR_Charge_Coins("Video Ad", 25);

            mApp.upodateCoinsView();
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {

    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {

        // Music is paused so the video ad plays alone.
        PausePlayback();
    }

    private void PausePlayback() {

        // The player is paused only when the service and player exist and are playing. The
        // chat-head service is stopped in every case.
        if (mApp.getService() != null && mApp.getService().getCurrentMediaPlayer() != null && mApp.getService().getCurrentMediaPlayer().isPlaying()) {

            mApp.getService().pause();
        }

        Activity_Main.m_CNT_Context.stopService(Common.i_ChatHeadIntent);
    }
}
