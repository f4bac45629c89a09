/*
 * Shows a preview screen for a list of artists or collections passed in the fragment arguments,
 * with one ViewFlipper per entry, each driven by its own Activity_Tab_Store_Collection.
 * onCreateView builds every flipper up front and stacks them in one parent flipper, so a child
 * index, a list index and album_position all name the same entry. The header button opens a picker
 * dialog that changes album_position, loads that entry and flips to it, while search, context-menu
 * and close callbacks are forwarded to the collection at album_position. When ad-free mode is off,
 * a static Handler loop reloads a banner and credits coins from ad events. Most state is static,
 * so onCreateView must run before any callback or updateColors uses these fields.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that hosts the per-entry collection views and forwards search and menu events to the
 * one currently selected.
 */
public class Activity_Preview_Artist_Browse extends android.support.v4.app.Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Single banner shared through a static field, so the static reload task can reach it; stays
     * null in ad-free mode, which the null checks below allow for.
     */
    public static PublisherAdView adView;

    /**
     * Position read from the arguments; it seeds album_position, which later changes with the
     * picker.
     */
    public static int g_i_position = 0;
    /**
     * Index of the selected entry, used for m_L_ListKind, BrowserNewReleasesView, flippy_albums
     * and the children of the main flipper alike.
     */
    public static int album_position = 0;

    /**
     * Entries decoded from the "arraylist" argument; kept from an earlier screen when no arguments
     * arrive.
     */
    public static List<HashMap<String, String>> m_L_ListKind = new ArrayList<>();
    /**
     * One collection fragment per entry, at the same index as its flipper in flippy_albums.
     */
    public static ArrayList< Activity_Tab_Store_Collection> BrowserNewReleasesView = new ArrayList<>();

    public static ArrayList<ViewFlipper> flippy_albums = new ArrayList<>();

    static LinearLayout smallAdv;

    /**
     * Handler on the thread that loads this class, used only to schedule mUpdateAdTask.
     */
    public static Handler UpdateAd = new Handler();

    // Reloads the banner every 30 seconds while this screen is visible
    static Runnable mUpdateAdTask = new Runnable() {
        public void run() {
            // Loads only when the top of the activity stack holds 16 and the app is visible;
            // otherwise this run loads nothing but still reschedules below.
            if (Common.iCurrentActivity.size() > 0 && Common.iCurrentActivity.peek() == 16 && Common.activityVisible) {
                if (Common.internetON())
                {
                    if(Activity_Main.m_AD_Request != null && adView != null)
                        adView.loadAd(Activity_Main.m_AD_Request);
                }
                else if (adView != null)
                    UpdateAd.removeCallbacks(mUpdateAdTask);
            }
            // Rescheduling happens on every path except ad-free mode, so the loop stops only once
            // ad-free mode is on.
            if (!Common.g_adFreeMode)
                UpdateAd.postDelayed(this, 30000);
        }
    };

    /**
     * Removing before posting keeps at most one copy of the task queued, and the post runs it at
     * once rather than after 30 seconds.
     */
    public static void updateAd() {
        UpdateAd.removeCallbacks(mUpdateAdTask);
        UpdateAd.post(mUpdateAdTask);
    }

    private static ImageButton mButton;
    RelativeLayout mRelateiveLayout;

    private static ImageView mTitlePntik;
    public static SearchView searchView;
    private ToggleButton List;
    private Button Next;

    private static Common mApp;
    static ListView m_LV_Indexer;
    private static Context m_CNT_Context;

    private ViewFlipper flippy;

    String[] moodgroupnamelist = { "All" };

    /**
     * Passes the menu item to the selected collection first, then returns whatever the base
     * Fragment returns.
     */
    @Override
    public boolean onContextItemSelected(MenuItem a_MI_Item) {
        BrowserNewReleasesView.get(album_position).onContextItemSelected(a_MI_Item);
        return super.onContextItemSelected(a_MI_Item);
    }

    /**
     * Restores the header controls that the search-click listener hid and hides the side index
     * again. Returns false so SearchView keeps its default close behaviour.
     */
    @Override
    public boolean onClose() {
        searchView.clearFocus();
        searchView.clearFocus();
        Next.setVisibility(View.VISIBLE);
        List.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mTitlePntik.setVisibility(View.VISIBLE);
        m_LV_Indexer.setVisibility(View.GONE);
        BrowserNewReleasesView.get(album_position).onClose();
        return false;
    }

    /**
     * Any typing hides the side index and sends the text to the selected collection; false leaves
     * SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        m_LV_Indexer.setVisibility(View.GONE);
        BrowserNewReleasesView.get(album_position).onQueryTextChange(newText);
        return false;
    }

    /**
     * Clearing focus drops the soft keyboard before the selected collection runs the query.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        BrowserNewReleasesView.get(album_position).onQueryTextSubmit(query);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {

        mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_tab_view_sub, a_VG_Container, false);
        m_CNT_Context = getActivity();
        mApp = (Common) m_CNT_Context.getApplicationContext();

        // The banner is only created and added when ad-free mode is off; otherwise adView keeps
        // its previous value.
        if (!Common.g_adFreeMode) {
            smallAdv = (LinearLayout) mRelateiveLayout.findViewById(R.id.SmallAd);
            smallAdv.setVisibility(View.VISIBLE);

            adView = new PublisherAdView(m_CNT_Context);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
            // Converts the banner's dp size to pixels; at density 2.0 the 320x50 banner becomes
            // 640x100.
            AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(Math.round(AdSize.BANNER.getWidth() * Common.g_fDensity), Math.round(AdSize.BANNER.getHeight() * Common.g_fDensity));
            adView.setLayoutParams(params1);
            adView.setBackgroundResource(R.drawable.banner);
            adView.setAdListener(new AdListener() {
                public void onAdClosed() {
                }

                // Failures are ignored; the 30-second loop simply tries again.
                public void onAdFailedToLoad(int error) {
                }

                public void onAdLeftApplication() {
                    adView.pause();
                }

                // Credits coins for a click, truncating the product to int; for example 1000 coins
                // per dollar times a cost of 0.0025 gives 2 coins.
                public void onAdOpened() {
                    mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_clickToWebCost), false);
                    mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small clicks", (int) (Common.g_dollarInCoins * Common.g_clickToWebCost));
                }

                public void onAdLoaded() {
                    // Coins for a load are credited only when both bonus dialogs exist and neither
                    // is showing; a null dialog skips the credit too.
                    if (Common.g_bonus100Dialog == null || Common.g_bonus100Dialog.isShowing())
                        return;

                    if (Common.g_bonus1300Dialog == null || Common.g_bonus1300Dialog.isShowing())
                        return;

                    mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_bannerSmallCost), false);
                    mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner", (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost));
                }
            });
            smallAdv.addView(adView);
            // The banner loop loads it while the screen is shown
            updateAd();
        }

        setHasOptionsMenu(true);

        mTitlePntik = (ImageView) mRelateiveLayout.findViewById(R.id.imageView2);
        mButton = (ImageButton) mRelateiveLayout.findViewById(R.id.button);
        mButton.setVisibility(View.VISIBLE);

        ((ImageButton) mRelateiveLayout.findViewById(R.id.filter)).setVisibility(View.INVISIBLE);

        // Search is wired to this fragment, which forwards each event to the selected collection.
        searchView = (SearchView) mRelateiveLayout.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Opening search hides the header controls and shows the side index, then lets the
        // selected collection fill it.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
                Next.setVisibility(View.GONE);
                List.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);
                mTitlePntik.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);
                mTitlePntik.setVisibility(View.GONE);

                m_LV_Indexer.setVisibility(View.VISIBLE);
                m_LV_Indexer.setBackgroundColor(Common.FC_PRIMARY_COLOR);
                // All three stops share one colour, so the divider is a flat grey line one pixel
                // high.
                int[] colors = { Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
                GradientDrawable dividerDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                m_LV_Indexer.setDivider(dividerDrawable);
                m_LV_Indexer.setDividerHeight(1);
                m_LV_Indexer.invalidate();
                BrowserNewReleasesView.get(album_position).onsearchclick(m_LV_Indexer);
            }
        });

        Bundle l_B_args = getArguments();

        // Without arguments the static position and list from the previous showing are reused.
        if (l_B_args != null) {
            g_i_position = l_B_args.getInt("position");
            m_L_ListKind = mApp.JsonToObj(l_B_args.getString("arraylist"));
        }
        album_position = g_i_position;

        flippy = (ViewFlipper) mRelateiveLayout.findViewById(R.id.view_flipper);
        // Cleared so views from an earlier creation do not stay beside the new ones.
        flippy.removeAllViews();

        List = (ToggleButton) mRelateiveLayout.findViewById(R.id.buttonL);

        Next = (Button) mRelateiveLayout.findViewById(R.id.buttonName);
        // Kind 7 titles by artistName, kind 3 by collectionName; the size check avoids an
        // out-of-range get when the list is short.
        if (mApp.for_kind_of_list == 7 && m_L_ListKind.size() > album_position)
            Next.setText(m_L_ListKind.get(album_position).get("artistName"));
        if (mApp.for_kind_of_list == 3 && m_L_ListKind.size() > album_position)
            Next.setText(m_L_ListKind.get(album_position).get("collectionName"));

        m_LV_Indexer = (ListView) mRelateiveLayout.findViewById(R.id.sideIndex);

        Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;

        // Names for the picker dialog; for kinds other than 3 and 7 the entries stay null.
        final String[] groupnamelist = new String[m_L_ListKind.size()];
        BrowserNewReleasesView = new ArrayList< Activity_Tab_Store_Collection>(m_L_ListKind.size());
        flippy_albums.clear();

        // Builds one flipper and one collection per entry; adding each flipper at index i keeps
        // parent child indexes equal to list indexes.
        for (int i = 0; i < m_L_ListKind.size(); i++) {
            if (mApp.for_kind_of_list == 3)
                groupnamelist[i] = m_L_ListKind.get(i).get("collectionName");

            if (mApp.for_kind_of_list == 7)
                groupnamelist[i] = m_L_ListKind.get(i).get("artistName");

            flippy_albums.add(i, (ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null));

            Activity_Tab_Store_Collection atsc = new Activity_Tab_Store_Collection();
            atsc.setArguments(null);
            atsc.setFlipper(m_CNT_Context, flippy_albums.get(i));
            BrowserNewReleasesView.add(i, atsc);

            // Child 0 is the tile layout and child 1 the list layout, chosen from the saved mode.
            flippy_albums.get(i).setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
            flippy.addView(flippy_albums.get(i), i);
        }

        // Flips the stored mode rather than reading isChecked, saves it, and flips only the
        // selected entry's flipper; other entries get the mode when they are picked.
        List.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Common.g_TileViewMode = !Common.g_TileViewMode;
                mApp.mSharedPreferences.edit().putBoolean("TileViewMode", Common.g_TileViewMode).apply();
                Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;

                updateColors();

                flippy_albums.get(album_position).showNext();
            }
        });

        Common.iStore_Current = 0;

        Next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                View viewList = View.inflate(m_CNT_Context, R.layout.dialog, null);
                ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
                pntik.setColorFilter(Common.FC_SECONDARY_COLOR);

                viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));

                final Dialog dialogMarketList = new Dialog(m_CNT_Context);
                dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMarketList.setContentView(viewList);

                // A zero colour is fully transparent, so only the dialog layout's own shape shows.
                dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                final WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
                wmlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                // The dialog is pinned to the top, full width, and moved down by wmlp.y.
                wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                wmlp.x = 0; // x position
                wmlp.x = 0; // x position

                RelativeLayout oval = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);

                int[] value = { 0, 0 };
                oval.getLocationOnScreen(value);

                // Places the dialog near the middle of the header; a header at screen y 200 and 80
                // pixels high gives 200 - 24 + 40 = 216.
                wmlp.y = value[1] - 24 + (oval.getHeight() / 2); // y position
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) m_CNT_Context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Three quarters of the screen height; 1920 pixels gives 1440.
                wmlp.height = 3 * metrics.heightPixels / 4;

                dialogMarketList.show();

                // The list is filled after show(), with the names gathered in the building loop.
                ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);

                lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context, R.layout.topic_row, R.id.childname, groupnamelist, Common.FC_SECONDARY_COLOR);
                lvForDialog.setAdapter(adapter);
                lvForDialog.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        dialogMarketList.dismiss();
                        // The clicked row index is taken as the new album_position, which relies
                        // on the dialog rows being in the same order as m_L_ListKind.
                        album_position = position;
                        Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;

                        // Applies the current tile or list mode to the newly picked flipper before
                        // its list loads.
                        flippy_albums.get(album_position).setDisplayedChild(Common.g_TileViewMode ? 0 : 1);

                        if (mApp.for_kind_of_list == 7) {
                            BrowserNewReleasesView.get(album_position).loadList(7);

                            Next.setText(m_L_ListKind.get(album_position).get("artistName"));
                        }

                        if (mApp.for_kind_of_list == 3) {
                            BrowserNewReleasesView.get(album_position).loadList(3);

                            Next.setText(m_L_ListKind.get(album_position).get("collectionName"));
                        }

                        BrowserNewReleasesView.get(album_position).UpdateColors();
                        updateColors();

                        // Matches the index used when the flipper was added, so the picked entry
                        // becomes visible.
                        flippy.setDisplayedChild(album_position);
                    }
                });

            }

        });

        Next.setVisibility(View.VISIBLE);
        List.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mTitlePntik.setVisibility(View.VISIBLE);

        m_LV_Indexer.setVisibility(View.GONE);

        mApp.getDBAccessHelper().dbColors.getDefaultColor();

        Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;

        // Both size checks keep an empty or short list from failing on a stale album_position.
        if (flippy_albums.size() > album_position)
            flippy_albums.get(album_position).setDisplayedChild(Common.g_TileViewMode ? 0 : 1);

        if (BrowserNewReleasesView.size() > album_position) {
            if (mApp.for_kind_of_list == 7) {
                BrowserNewReleasesView.get(album_position).loadList(7);

                if (m_L_ListKind.size() > album_position) {
                    Next.setText(m_L_ListKind.get(album_position).get("artistName"));
                }
            }

            if (mApp.for_kind_of_list == 3) {
                BrowserNewReleasesView.get(album_position).loadList(3);

                if (m_L_ListKind.size() > album_position) {
                    Next.setText(m_L_ListKind.get(album_position).get("collectionName"));
                }
            }
            BrowserNewReleasesView.get(album_position).UpdateColors();
        }

        Common.iStore_Current = 2;

        Common.isDefaultTheme = mApp.mSharedPreferences.getBoolean("DefaultTheme", true);

        mApp.getDBAccessHelper().dbColors.getDefaultColor();

        updateColors();

        flippy.setDisplayedChild(album_position);

        return mRelateiveLayout;
    }

    /**
     * Repaints this fragment's header from the current theme colours. It relies on the views
     * assigned in onCreateView.
     */
    @SuppressWarnings("deprecation")
    private void updateColors() {
        mRelateiveLayout.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        RelativeLayout oval = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);
        oval.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        Drawable myTitlePntik = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_pulldown);
        if (myTitlePntik != null) {
            myTitlePntik.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mTitlePntik.setImageDrawable(myTitlePntik);
        }

        Drawable myButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_playlist);
        if (myButton != null) {
            myButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mButton.setImageDrawable(myButton);
        }

        Drawable myToggleButton;
        // The toggle's drawable shows the current mode, so it is re-picked on every repaint.
        if (Common.g_TileViewMode)
            myToggleButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_toggle_grid);
        else
            myToggleButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_toggle_list);

        if (myToggleButton != null) {
            myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            myToggleButton.setAlpha(255);
            List.setBackgroundDrawable(myToggleButton);
        }

        Next.setTypeface(Common.FC_PRIMARY_FONT);
        Next.setTextColor(Common.FC_PRIMARY_COLOR);

        // The search icon is a framework view, looked up by its resource name because it has no
        // app id.
        int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
        searchIcon.setImageDrawable(myIcon1);
        searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);

        // Copies the current theme colours into the _O fields.
        Common.FC_BACKGROUND_COLOR_O = Common.FC_BACKGROUND_COLOR;
        Common.FC_DETAIL_COLOR_O = Common.FC_DETAIL_COLOR;
        Common.FC_PRIMARY_COLOR_O = Common.FC_PRIMARY_COLOR;
        Common.FC_SECONDARY_COLOR_O = Common.FC_SECONDARY_COLOR;

        mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_preview), "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears focus on both this search view and the store screen's, resumes the banner if one
     * exists, and repaints in case the theme changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        searchView.clearFocus();

        Activity_Tab_Store.searchView.clearFocus();

        if (adView != null)
            adView.resume();

        updateColors();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adapter for the picker dialog: rows take the given colour as background and the theme
     * background colour as text.
     */
    class DialogBoxAdapter extends ArrayAdapter< String> {
        int m_color;

        public DialogBoxAdapter(Context context, int resource, int textViewResourceId, String[] a_items, int a_color) {
            super(context, resource, textViewResourceId);

            m_color = a_color;

            // Items are added one by one, so a null name becomes a null row.
            for (String item : a_items) {
                add(item);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = ViewHolder.get(convertView, parent);

            final String chartItem = getItem(position);

            vh.title.setTypeface(Common.FC_PRIMARY_FONT);
            vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
            vh.title.setText(chartItem);

            vh.root.setBackgroundColor(m_color);

            return vh.root;
        }
    }

    /**
     * Caches a row's root and title; the root's tag points back at its holder for reuse.
     */
    private static class ViewHolder {
        public final View root;
        public final TextView title;

        private ViewHolder(ViewGroup parent) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
            root.setTag(this);

            title = (TextView) root.findViewById(R.id.childname);
        }

        /**
         * A recycled view is assumed to come from this holder, since its tag is cast without a
         * check.
         */
        public static ViewHolder get(View convertView, ViewGroup parent) {
            return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
        }
    }
}
