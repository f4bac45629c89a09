/*
 * Lets the user send a chosen amount of coins to another user whose id arrives in the launching
 * intent's extras. onCreate themes the layout with the shared Common colours and fonts, and the
 * amount button opens moodsDialog, a dropdown whose choices depend on the current coin balance;
 * picking one writes that amount's label onto the button. The send button reads the amount back
 * from the button text and posts a transfer request with Volley, using the key and secret of the
 * stored user record. The activity closes at once, and the local balance is lowered only when the
 * server answers successfully.
 */
package com.quaranix.trebel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCoins extends Activity {
    /**
     * Application object cast from getApplicationContext in onCreate; it supplies the database
     * helper, the coin bookkeeping and the error dialogs.
     */
    Common mApp;

    /**
     * Set to this activity in onCreate; every resource and toast lookup goes through it, so it
     * must be set before any listener runs.
     */
    Context m_CNT_Context;

    /**
     * Amount picker: a tap opens moodsDialog, and the button's text holds the chosen amount, which
     * the send button later parses.
     */
    private Button mMoods;

    // Empty while no amount fits the balance (under 1100 coins), so the list opens with nothing to pick
    String[] groupnamelist = new String[0];

    /**
     * Recipient id from the intent extra "id", sent as the transfer's user field; it stays empty
     * when the intent carries no extras.
     */
    String id = "";

    /**
     * Builds the amount list from the balance and shows it in a frameless dialog placed at the
     * amount button. It must run after onCreate has set mMoods and m_CNT_Context.
     */
    void moodsDialog()
    {
        int dcoins = 0;

        // check coins value
        dcoins = Common.g_i_coins_spend - 1000;

        // Each band offers every amount up to its lower bound, in the same order, so list position
        // i always names the same amount; the click handler below relies on that order.
        if (dcoins >= 100 && dcoins < 200)
        {
            final int datsize = 1;

            groupnamelist = new String[datsize];

            groupnamelist[0] = m_CNT_Context.getResources().getString(R.string.a_100_coins);
        }
        else if (dcoins >= 200 && dcoins < 500)
        {
            final int datsize = 2;

            groupnamelist = new String[datsize];

            groupnamelist[0] = m_CNT_Context.getResources().getString(R.string.a_100_coins);
            groupnamelist[1] = m_CNT_Context.getResources().getString(R.string.a_200_coins);
        }
        else if (dcoins >= 500 && dcoins < 1000)
        {
            final int datsize = 3;

            groupnamelist = new String[datsize];

            groupnamelist[0] = m_CNT_Context.getResources().getString(R.string.a_100_coins);
            groupnamelist[1] = m_CNT_Context.getResources().getString(R.string.a_200_coins);
            groupnamelist[2] = m_CNT_Context.getResources().getString(R.string.a_500_coins);
        }
        else if (dcoins >= 1000 && dcoins < 5000)
        {
            final int datsize = 4;

            groupnamelist = new String[datsize];

            groupnamelist[0] = m_CNT_Context.getResources().getString(R.string.a_100_coins);
            groupnamelist[1] = m_CNT_Context.getResources().getString(R.string.a_200_coins);
            groupnamelist[2] = m_CNT_Context.getResources().getString(R.string.a_500_coins);
            groupnamelist[3] = m_CNT_Context.getResources().getString(R.string.a_1000_coins_);
        }
        else if (dcoins >= 5000 && dcoins < 10000)
        {
            final int datsize = 5;

            groupnamelist = new String[datsize];

            groupnamelist[0] = m_CNT_Context.getResources().getString(R.string.a_100_coins);
            groupnamelist[1] = m_CNT_Context.getResources().getString(R.string.a_200_coins);
            groupnamelist[2] = m_CNT_Context.getResources().getString(R.string.a_500_coins);
            groupnamelist[3] = m_CNT_Context.getResources().getString(R.string.a_1000_coins_);
            groupnamelist[4] = m_CNT_Context.getResources().getString(R.string.a_5000_coins_);
        }
        else if (dcoins >= 10000)
        {
            final int datsize = 6;

            groupnamelist = new String[datsize];

            groupnamelist[0] = m_CNT_Context.getResources().getString(R.string.a_100_coins);
            groupnamelist[1] = m_CNT_Context.getResources().getString(R.string.a_200_coins);
            groupnamelist[2] = m_CNT_Context.getResources().getString(R.string.a_500_coins);
            groupnamelist[3] = m_CNT_Context.getResources().getString(R.string.a_1000_coins_);
            groupnamelist[4] = m_CNT_Context.getResources().getString(R.string.a_5000_coins_);
            groupnamelist[5] = m_CNT_Context.getResources().getString(R.string.a_10000_coins_);
        }

        // Inflates the dialog layout, tints its icon and makes its own background transparent so
        // that only the list colour shows.
        View viewList = View.inflate(m_CNT_Context,R.layout.dialog, null);

        ImageView pntik  = (ImageView) viewList.findViewById(R.id.imageView1);
        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);

        viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));

        final Dialog dialogMarketList = new Dialog(this);
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);
        // The transparent window background removes the default dialog frame.
        dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();

        // Full-width window anchored to the top, so wmlp.y below is measured from the top of the
        // screen.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.x = 0;

        final Button oval = this.mMoods;

        // Fixed 220 dp height converted to pixels with the shared density, e.g. 440 px at density
        // 2.
        wmlp.height = (int)(220.0f * Common.g_fDensity);

        int[] location = new int[]{0, 0};
        oval.getLocationOnScreen(location);

        // Places the dialog 25 px above the button's vertical centre: with the button's top at 600
        // and a height of 80, the dialog starts at 600 - 25 + 40 = 615.
        wmlp.y = location[1] - 25 + oval.getHeight() / 2;

        dialogMarketList.show();

        final ListView lvForDialog = (ListView)viewList.findViewById(R.id.listView);
        lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        // The adapter copies groupnamelist into its own list, so reassigning the field later does
        // not change a dialog that is already open.
        DialogBoxAdapter adapter = new DialogBoxAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1,
                groupnamelist, Common.FC_SECONDARY_COLOR);

        lvForDialog.setAdapter(adapter);
        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                dialogMarketList.dismiss();

                // Each position maps back to the same string resource used to build that row, so
                // the button shows exactly the label that was tapped.
                switch (position)
                {
                    case 0:
                        mMoods.setText(m_CNT_Context.getResources().getString(R.string.a_100_coins));
                        break;

                    case 1:
                        mMoods.setText(m_CNT_Context.getResources().getString(R.string.a_200_coins));
                        break;

                    case 2:
                        mMoods.setText(m_CNT_Context.getResources().getString(R.string.a_500_coins));
                        break;

                    case 3:
                        mMoods.setText(m_CNT_Context.getResources().getString(R.string.a_1000_coins_));
                        break;

                    case 4:
                        mMoods.setText(m_CNT_Context.getResources().getString(R.string.a_5000_coins_));
                        break;

                    case 5:
                        mMoods.setText(m_CNT_Context.getResources().getString(R.string.a_10000_coins_));
                        break;
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        m_CNT_Context = this;

        mApp = (Common)m_CNT_Context.getApplicationContext();

        // The hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // This must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.send_coin);

        // Stretches the window to full width while keeping its height to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout LL = (LinearLayout) findViewById(R.id.LL);
        LL.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        LinearLayout LL_button_background = (LinearLayout) findViewById(R.id.button_background);
        LL_button_background.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(Common.FC_PRIMARY_FONT);
        mTitle.setTextColor(Common.FC_BACKGROUND_COLOR);

        TextView mPrompt = (TextView) findViewById(R.id.prompt);
        mPrompt.setTypeface(Common.FC_SECONDARY_FONT);
        mPrompt.setTextColor(Common.FC_BACKGROUND_COLOR);

        Button mSaveButton = (Button) findViewById(R.id.send);
        mSaveButton.setTypeface(Common.FC_PRIMARY_FONT);
        mSaveButton.setTextColor(Common.FC_BACKGROUND_COLOR);
        mSaveButton.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        Button mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setTypeface(Common.FC_PRIMARY_FONT);
        mCancelButton.setTextColor(Common.FC_BACKGROUND_COLOR);
        mCancelButton.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        mMoods = (Button) findViewById(R.id.buttonMood);
        mMoods.setTypeface(Common.FC_SECONDARY_FONT);
        mMoods.setTextColor(Common.FC_SECONDARY_COLOR);
        mMoods.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        this.mMoods.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moodsDialog();
            }
        });

        Bundle b = this.getIntent().getExtras();

        if (b != null)
        {
            id = b.getString("id");
        }

        mPrompt.setText(m_CNT_Context.getResources().getString(R.string.number_of_coins_to_send));

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends only when the button holds a real amount: empty text does nothing, and the
                // "select" placeholder (compared case-insensitively) shows a prompt instead.
                if (!mMoods.getText().toString().trim().isEmpty())
                {
                    if (!mMoods.getText().toString().trim().equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.select)))
                    {
                        // The button text is parsed directly as an int, so parseInt throws
                        // NumberFormatException unless the label is a plain number.
                        final int coins = Integer.parseInt(mMoods.getText().toString());

                        // Stored user record that supplies the key and secret for the request URL;
                        // when none is found, no request is sent but the activity still closes.
                        InfoUser pr = mApp.getDBAccessHelper().dbUser.findProduct();

                        if (pr != null) {


                            JSONObject testObj = new JSONObject();
                            JSONObject testObj1 = new JSONObject();

                            try {

                                testObj1.put("user", id);
                                testObj1.put("coin", coins);

                                // The body has the shape {"transfer": {"user": id, "coin":
                                // coins}}. A JSONException leaves a partly filled body, which is
                                // still sent.
                                testObj.put("transfer", testObj1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The credentials travel as query parameters, not as headers.
                            String url = "https://api.service.example/coins/transfer?key=" + pr.COLUMN_KEY + "&secret=" + pr.COLUMN_SECRET;

                            // With a non-null body, this Volley constructor sends a POST.
                            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, testObj,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {

                                            // On success the amount is recorded as negative.
                                            // Mixpanel_Coin_Earn receives g_i_coins_spend as it
                                            // was before AddPurchasedCoins lowers it by coins, and
                                            // then the coins view is refreshed.
                                            mApp.Mixpanel_Spend_OR_Charge_Coins("Spent on coin gift", -coins);
                                            mApp.Mixpanel_Coin_Earn("Spent on coin gift", Common.g_i_coins_spend, -coins);

                                            mApp.AddPurchasedCoins(-coins, false);

                                            mApp.upodateCoinsView();

                                            Toast.makeText(m_CNT_Context, m_CNT_Context.getResources().getString(R.string.coin_sent), Toast.LENGTH_SHORT).show();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // Any Volley failure, whatever its cause, shows the
                                    // no-internet error and leaves the balance unchanged.
                                    mApp.NoInternetError(m_CNT_Context);
                                }
                            }) {

                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {

                                    // Returns an empty map, so no extra headers are added to the
                                    // request.
                                    Map<String, String> params = new HashMap<String, String>();

                                    return params;
                                }

                                @Override
                                public String getBodyContentType()
                                {
                                    // Declares the JSON body as UTF-8.
                                    return "application/json; charset=utf-8";
                                }
                            };

                            // Adding request to request queue
                            VolleySingleton.getInstance(m_CNT_Context).addToRequestQueue(jsonObjReq, TrebelURL.tag_string_req);
                        }

                        // Closes right after queueing, before any response arrives; the callbacks
                        // above run afterwards through m_CNT_Context.
                        finish();
                    }
                    else
                    {
                        // Non-cancelable notice asking the user to pick an amount; its single
                        // button only dismisses it.
                        new QustomDialogBuilder(m_CNT_Context)

                                .setCancelable(false)

                                .setTitle(m_CNT_Context.getResources()

                                        .getString(R.string.select_coins))

                                .setMessage(m_CNT_Context.getResources()

                                        .getString(R.string.select_coins_message))

                                .setNegativeButton(m_CNT_Context.getResources().getString(R.string.ok), null)

                                .show();
                    }
                }
            }
        });

        // Cancel closes the screen without sending anything.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * List adapter for the amount dialog: every row uses the primary font, the background colour
     * as its text colour, and the colour passed in as its row background.
     */
    class DialogBoxAdapter extends ArrayAdapter<String>
    {
        public DialogBoxAdapter(Context context, int resource, int textViewResourceId,
                      String[] a_items, int a_color)
        {
            // No array is passed to super; items are added one by one, so the adapter keeps its
            // own list.
            super(context, resource, textViewResourceId);

            m_color = a_color;

            for (String item : a_items)
            {
                this.add(item);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the ListView offers one; otherwise it inflates a new
            // topic_row.
            ViewHolder vh = ViewHolder.get(convertView, parent);

            String chartItem = getItem(position);

            vh.title.setTypeface(Common.FC_PRIMARY_FONT);
            vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
            vh.title.setText(chartItem);

            vh.root.setBackgroundColor(m_color);

            return vh.root;
        }

        /**
         * Row background colour, fixed at construction.
         */
        int m_color;
    }

    /**
     * Holds a row's root and title, stored as the root's tag so that a recycled row returns its
     * holder without another findViewById.
     */
    private static class ViewHolder {

        public final View root;

        public final TextView title;

        private ViewHolder(ViewGroup parent)
        {
            this.root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
            this.root.setTag(this);

            this.title = (TextView) root.findViewById(R.id.childname);
        }

        public static ViewHolder get(View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                return new ViewHolder(parent);
            }

            // Assumes every convertView came from this holder, which holds for every row this
            // adapter returns.
            return (ViewHolder) convertView.getTag();
        }
    }
}
