/*
 * Binds playlist track rows, each a map of strings, to recycled list rows for a list that supports
 * loading more items. Each row shows a title, an artist and album art. The art comes from Glide,
 * or from a stub tinted with a colour derived from the title. A right-hand action icon's image and
 * opacity depend on the row flag, the track's database record and connectivity. Pressing that icon
 * either starts a one-track download, shows a no-internet warning, or opens a pop-up menu placed
 * above or below the icon. In that menu, item codes 5, 1, 10 and 17 play the list, add to a
 * playlist, delete the track or remove it from the current playlist, and several of these call
 * static refresh methods of other screens. A static flag shared by all instances lets only one
 * menu dialog be open at a time.
 */
package com.quaranix.trebel.utils.listadapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaranix.trebel.Activity_Tab_Playlists;
import com.quaranix.trebel.Activity_Tab_Playlists_Playlist;
import com.quaranix.trebel.Activity_Tab_Playlists_Track;
import com.quaranix.trebel.Activity_Tab_Sub;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.ChoosePlaylist;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//----------------------------------------------------------------------------------------------------------------------
public class LazyAdapterPlaylistsTracks_List extends ArrayAdapter<HashMap<String, String>> implements LoadMoreListView.LoadMoreListAdapter, Common.Defs {
//----------------------------------------------------------------------------------------------------------------------

    public Context m_CNT_Context;
    /**
     * Rows are read by keys such as TrackName, ArtistName, AlbumArt, TrackId and id. getCount and
     * getView read this reference, which is the same list object that was passed to the
     * constructor.
     */
    List<HashMap<String, String>> myList;
    /**
     * This flag is static, so every instance of the adapter shares it. It is set when a menu
     * dialog opens and cleared on dismiss or when an item is picked, and showMenuDialog opens
     * nothing while it is true.
     */
    private static boolean isDialogVisible = false;
    /**
     * Holds the application object cast to Common, so the constructor throws ClassCastException if
     * the application class is not Common.
     */
    private Common mApp;

    // .........................................
    public LazyAdapterPlaylistsTracks_List(Context a_context, List<HashMap<String, String>> a_data) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default view building.
        super(a_context, 0, a_data);
        myList = a_data;
        m_CNT_Context = a_context;
        mApp = (Common) m_CNT_Context.getApplicationContext();
    }

    // .........................................
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Reports false for every view type, as the LoadMoreListAdapter interface requires an
        // answer.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // .........................................
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Inflates a new row when convertView is null and otherwise reuses the holder stored in
        // its tag. Because rows are recycled, every colour, font, image and visibility below is
        // set on each call, not only for new rows.
        final ViewHolder vh = ViewHolder.get(convertView, parent);
        final HashMap<String, String> chartItem = myList.get(position);

        final String mUnknownAlbum = m_CNT_Context.getString(R.string.unknown_album_name);
        final String mUnknownArtist = m_CNT_Context.getString(R.string.unknown_artist_name);

        // Resets the colours, fonts and the stub icon background so that a recycled row keeps
        // nothing from the item it showed before.
        vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
        vh.line2.setTextColor(Common.FC_PRIMARY_COLOR);
        vh.icon.setBackgroundResource(R.drawable.t_ic_stub);
        vh.icon.setPadding(0, 0, 1, 0);
        vh.duration.setTextColor(Common.FC_PRIMARY_COLOR);
        vh.ll.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        vh.line1.setTypeface(Common.FC_PRIMARY_FONT);
        vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);
        vh.line2.setTypeface(Common.FC_SECONDARY_FONT);
        vh.line2.setTextColor(Common.FC_PRIMARY_COLOR);

        vh.line1.setTypeface(Common.FC_PRIMARY_FONT);
        vh.line1.setTextColor(Common.FC_PRIMARY_COLOR);

        // show song title.........-
        String songName = chartItem.get("TrackName");
        // A missing title or the literal "<unknown>" counts as unknown. This flag also forces the
        // tinted stub below, even when an art URL exists.
        boolean unknown = (songName == null || songName.equals("<unknown>"));
        String displaySongName = songName;
        displaySongName = (unknown) ? mUnknownAlbum : displaySongName;
        vh.line1.setText(displaySongName);

        // show artist name.......-
        String artistName = chartItem.get("ArtistName");
        String displayArtistName = artistName;
        // Uses the same null-or-"<unknown>" rule as the title, with the unknown-artist string as
        // the replacement.
        displayArtistName = (artistName == null || artistName.equals("<unknown>")) ? mUnknownArtist : displayArtistName;
        vh.line2.setText(displayArtistName);

        // show album art.........-
        String art = chartItem.get("AlbumArt");
        // The stub path is taken for an unknown title or an empty or missing art URL. Glide.clear
        // cancels any load still pending on this recycled ImageView, so an earlier row's image
        // cannot land on this row.
        if (unknown || art == null || art.length() == 0) {
            // tint the stub with a color derived from the song name
            Glide.clear(vh.icon);
            vh.icon.setImageDrawable(null);
            vh.icon.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_stub));
             Drawable levelIcon = vh.icon.getBackground();
             String nme = mApp.md5(displaySongName);
            // The first six characters of the string returned by mApp.md5 are read as three hex
            // pairs for red, green and blue, with alpha 188. For example, a result starting
            // "ff8000" gives red 255, green 128 and blue 0, and the same displayed title always
            // yields the same tint.
            int color = Color.argb(188,
                    (int) Long.parseLong(nme.substring(0,2), 16),
                    (int) Long.parseLong(nme.substring(2,4), 16),
                    (int) Long.parseLong(nme.substring(4,6), 16));
            // mutate gives this row its own drawable state, so the multiply filter does not tint
            // other views built from the same stub resource.
            levelIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        else
            Glide.with(m_CNT_Context)
                    .load(art)
                    .placeholder(R.drawable.t_ic_stub)
                    .error(R.drawable.t_ic_stub)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vh.icon);

        // The row flag "1", compared without regard to case, marks songs whose state is looked up
        // in the track table by the row's TrackId.
        final boolean isTrebelSong = chartItem.get("isTrebelSong").equalsIgnoreCase("1");
        boolean isDownloaded = false;
        boolean isAudioLicense = false;
        String trackId = "";
        boolean haveYoutubeID = false;

        if (isTrebelSong) {
            trackId = chartItem.get("TrackId");
            InfoTrack1 m_TI_TrackInfo = mApp.getDBAccessHelper().dbTrack.getProduct(trackId);
            // If no record is found, the downloaded, licensed and haveYoutubeID values all stay
            // false. The row then gets the plain menu icon, and pressing it does nothing.
            if (m_TI_TrackInfo != null) {
                 isDownloaded = m_TI_TrackInfo.Downloaded.equalsIgnoreCase("1");
                 isAudioLicense = m_TI_TrackInfo.trackAudioLicensed.equalsIgnoreCase("1");
                // haveYoutubeID is true exactly when the record's fcyt string is non-empty.
                if (!m_TI_TrackInfo.fcyt.isEmpty())
                    haveYoutubeID = true;
                else
                    haveYoutubeID = false;
            }
        }

        // show menu icon.........-
        if (!isTrebelSong) {
            vh.menu.setBackgroundResource(R.drawable.t_ic_ab_menu);
            Drawable myIcon = vh.menu.getBackground();
            myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            vh.menu.setImageDrawable(myIcon);
            vh.menu.setImageAlpha(255);
        } else {
            // For flagged rows the icon is chosen as follows: licensed and downloaded gives menu,
            // licensed but not downloaded gives download, unlicensed with fcyt gives stream, and
            // anything else gives menu. When online, every one of these is fully opaque.
            if (Common.internetON()) {
                vh.menu.setImageAlpha(255);
                if (isAudioLicense) {
                    if (isDownloaded) {
                        vh.menu.setBackgroundResource(R.drawable.t_ic_ab_menu);
                        Drawable myIcon = vh.menu.getBackground();
                        myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                        vh.menu.setImageDrawable(myIcon);
                    } else {
                        vh.menu.setBackgroundResource(R.drawable.t_ic_ab_download);
                        Drawable myIcon = vh.menu.getBackground();
                        myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                        vh.menu.setImageDrawable(myIcon);
                    }
                } else if (haveYoutubeID) {
                    vh.menu.setBackgroundResource(R.drawable.t_ic_ab_stream);
                    Drawable myIcon = vh.menu.getBackground();
                    myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    vh.menu.setImageDrawable(myIcon);
                } else {
                    vh.menu.setBackgroundResource(R.drawable.t_ic_ab_menu);
                    Drawable myIcon = vh.menu.getBackground();
                    myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    vh.menu.setImageDrawable(myIcon);
                }
            } else{
                // Offline, the same icons are chosen, but download and stream are dimmed to alpha
                // 100 out of 255, because pressing them then only shows the no-internet warning.
                if (isAudioLicense) {
                    if (isDownloaded) {
                        vh.menu.setBackgroundResource(R.drawable.t_ic_ab_menu);
                        Drawable myIcon = vh.menu.getBackground();
                        myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                        vh.menu.setImageDrawable(myIcon);
                        vh.menu.setImageAlpha(255);
                    } else {
                        vh.menu.setBackgroundResource(R.drawable.t_ic_ab_download);
                        Drawable myIcon = vh.menu.getBackground();
                        myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                        vh.menu.setImageDrawable(myIcon);
                        vh.menu.setImageAlpha(100);
                    }
                } else if (haveYoutubeID) {
                    vh.menu.setBackgroundResource(R.drawable.t_ic_ab_stream);
                    Drawable myIcon = vh.menu.getBackground();
                    myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    vh.menu.setImageDrawable(myIcon);
                    vh.menu.setImageAlpha(100);
                } else {
                    vh.menu.setBackgroundResource(R.drawable.t_ic_ab_menu);
                    Drawable myIcon = vh.menu.getBackground();
                    myIcon.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    vh.menu.setImageDrawable(myIcon);
                    vh.menu.setImageAlpha(255);
                }
            }
        }

        // setup picture button............-------------------
        vh.menu.setBackgroundColor(Color.TRANSPARENT);
        // The parent's hit rectangle is only known after layout, so the touch-area setup is posted
        // to run later on the UI thread.
        final View parent1 = (View) vh.menu.getParent();
        parent1.post(new Runnable() {
            public void run() {
                final Rect r = new Rect();
                parent1.getHitRect(r);
                // Turns the rectangle into a square at its right end whose side equals the row
                // height. For example, top 100, bottom 160 and right 720 become bottom 60, left
                // 660 and top 0, a 60 by 60 area that the touch delegate hands to the menu icon.
                r.bottom -= r.top;
                r.left = r.right - r.bottom; // responsive touchable area
                r.top = 0;
                parent1.setTouchDelegate(new TouchDelegate(r, vh.menu));
            }
        });
        // Copies the values into final locals so the anonymous listener can capture them. They
        // hold the state at bind time, not at press time.
        final String finalTrackId = trackId;
        final boolean finalIsAudioLicense = isAudioLicense;
        final boolean finalIsDownloaded = isDownloaded;
        final boolean finalHaveYoutubeID = haveYoutubeID;
        vh.menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the list from intercepting this gesture, for example turning it into a
                // scroll, once the icon has received the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    // Every action runs on ACTION_DOWN. The listener returns false so the event
                    // still reaches the view's own handling, and ACTION_UP calls performClick.
                    case MotionEvent.ACTION_DOWN: {
                        Activity_Tab_Playlists.searchView.clearFocus();
                        hideSoftKeyBoardOnTabClicked(v);
                        // Saves the first visible index and the top offset of the first child into
                        // static fields of Activity_Tab_Playlists_Track before any action that may
                        // reload that list.
                        Activity_Tab_Playlists_Track.mLastListPosCourse = Activity_Tab_Playlists_Track.m_LV_SongsList.getFirstVisiblePosition();
                        View cv = Activity_Tab_Playlists_Track.m_LV_SongsList.getChildAt(0);
                        if (cv != null)
                            Activity_Tab_Playlists_Track.mLastListPosFine = cv.getTop();

                        // Unflagged rows, and licensed downloaded ones, open the menu. Licensed
                        // but not downloaded rows start a download of this one track when online,
                        // or show the warning when offline. Unlicensed rows with fcyt open the
                        // menu only when online, and any other flagged row does nothing.
                        if (!isTrebelSong)
                            showMenuDialog(vh.menu, chartItem.get("TrackId"), position);
                        else {
                            if (finalIsAudioLicense) {
                                if (finalIsDownloaded)
                                    showMenuDialog(vh.menu, chartItem.get("TrackId"), position);
                                else {
                                    if (Common.internetON()) {
                                        ArrayList<Long> trackIds = new ArrayList<>();
                                        trackIds.clear();
                                        // Long.parseLong requires TrackId to be a decimal number,
                                        // otherwise NumberFormatException is thrown.
                                        trackIds.add(Long.parseLong(finalTrackId));
                                        mApp.downloadCloudFiles(trackIds);
                                    }
                                    else {
                                        mApp.NoInternetWarningUnlock(m_CNT_Context);
                                    }
                                }
                            } else if (finalHaveYoutubeID) {
                                if (Common.internetON()) {
                                    showMenuDialog(vh.menu, chartItem.get("TrackId"), position);
                                }
                                else {
                                    mApp.NoInternetWarningUnlock(m_CNT_Context);
                                }
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        v.performClick();
                        break;
                    }
                }
                return false;
            }
        });

        // The menu icon is always shown. Duration is hidden with INVISIBLE, so it still keeps its
        // space in the layout.
        vh.menu.setVisibility(View.VISIBLE);
    vh.duration.setVisibility(View.INVISIBLE);

        // The lock icon is shown only for flagged rows; GONE removes it from the layout for all
        // other rows.
        if (chartItem.get("isTrebelSong").equalsIgnoreCase("1"))
            vh.lock.setVisibility(View.VISIBLE);
        else
            vh.lock.setVisibility(View.GONE);

        return vh.root;
    }

    //=============================================================================================================================
    private static class ViewHolder {
        public final View root;
        public final LinearLayout ll;
        public final TextView line1;
        public final TextView line2;
        public final ImageView icon;
        public final ImageView menu;
        public final TextView duration;
        public final ImageView lock;

        /**
         * Inflates with attachToRoot false so that the ListView adds the row itself, then tags the
         * root with this holder for later reuse.
         */
        private ViewHolder(ViewGroup parent) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_common, parent, false);
            root.setTag(this);
            ll = (LinearLayout) root.findViewById(R.id.ll);
            line1 = (TextView) root.findViewById(R.id.line1);
            line2 = (TextView) root.findViewById(R.id.line2);
            icon = (ImageView) root.findViewById(R.id.icon);
            menu = (ImageView) root.findViewById(R.id.imageButtonMenu);
            duration = (TextView) root.findViewById(R.id.duration);
            lock = (ImageView) root.findViewById(R.id.lock);
        }

        public static ViewHolder get(View convertView, ViewGroup parent) {
            // Assumes that any convertView came from this adapter, so its tag is a ViewHolder; a
            // tag of another type causes a ClassCastException.
            return convertView == null ? new ViewHolder(parent) : ((ViewHolder) convertView.getTag());
        }
    }

    //=============================================================================================================================
    //--- list to actions ------------------------------------------------------------------------------------
    void showMenuDialog(ImageView iv, final String a_trackId, final int pos) {
        // Clears search focus even when a dialog is already open, in which case nothing else
        // happens.
        Activity_Tab_Playlists.searchView.clearFocus();
        // inflate dialog view...............................-
        if (!isDialogVisible) {
            isDialogVisible = true;
            // The layout holds two pointer images, imageView1 and imageView2, tinted with the
            // secondary colour. Only the one that faces the icon is made visible below.
            View viewList = View.inflate(m_CNT_Context, R.layout.dialog_2, null);
            ImageView pntikUp = (ImageView) viewList.findViewById(R.id.imageView1);
            pntikUp.setColorFilter(Common.FC_SECONDARY_COLOR);
            ImageView pntikDown = (ImageView) viewList.findViewById(R.id.imageView2);
            pntikDown.setColorFilter(Common.FC_SECONDARY_COLOR);
            viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));

            // create alert dialog...............................-
            final Dialog dialogMarketList = new Dialog(m_CNT_Context);
            dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMarketList.setContentView(viewList);
            // A transparent window background lets only the inflated layout draw.
            dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Dismissal by any means, including back or a touch outside, clears the static flag so
            // that the next press can open a dialog.
            dialogMarketList.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    isDialogVisible = false;
                }
            });

            // calc position......................................-
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) m_CNT_Context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The context must be an Activity for the cast above to succeed; height is the full
            // display height in pixels.
            int height = displaymetrics.heightPixels;
            int[] location = new int[]{0, 0};
            iv.getLocationOnScreen(location);

            WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.x = 0;
            // When the icon's top is in the upper half of the screen, the dialog hangs from the
            // top with the up pointer shown, and y = icon top + half the icon height - 20dp. For
            // example, with height 1920, density 3, icon top 400 and icon height 48, y = -60 + 400
            // + 24 = 364.
            if (location[1] < (height / 2)) {
                pntikUp.setVisibility(View.VISIBLE);
                pntikDown.setVisibility(View.INVISIBLE);
                wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                wmlp.y = (int) (-20 * Common.g_fDensity + location[1] + iv.getHeight() / 2);
            } else {
                // Otherwise the dialog is anchored to the bottom, and y is its distance from the
                // screen bottom. With icon top 1500 in the example above, y = 1920 - (60 + 1500 -
                // 24) = 384.
                pntikUp.setVisibility(View.INVISIBLE);
                pntikDown.setVisibility(View.VISIBLE);
                wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                wmlp.y = (int) (height - (20 * Common.g_fDensity + location[1] - iv.getHeight() / 2));
            }

            // show dialog........................................-
            dialogMarketList.show();

            // show list..........................................-
            ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
            lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
            // The same list of codes drives both the labels and the click switch, so position i
            // maps to myItems.get(i).
            final List<Integer> myItems = MyMenuDialogItems(a_trackId);
            final DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,
                    R.layout.topic_row,
                    R.id.childname,
                    myItems,
                    Common.FC_SECONDARY_COLOR);
            lvForDialog.setAdapter(adapter);
            lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a_ADPV_AdapterView, View view, int position, long id) {
                    Activity_Tab_Playlists.searchView.clearFocus();
                    // The flag is cleared here as well as in the dismiss listener, before the
                    // chosen action runs.
                    dialogMarketList.dismiss();
                    isDialogVisible = false;
                    switch (myItems.get(position)) {
                        case 1: {
                            // Code 1 starts ChoosePlaylist with request code 1 and the extras
                            // ChooseFrom "track" and TrackId. The context must be a
                            // FragmentActivity.
                            Intent a_OPlaylistIntent = new Intent();
                            a_OPlaylistIntent.setClass(m_CNT_Context, ChoosePlaylist.class);
                            a_OPlaylistIntent.putExtra("ChooseFrom", "track");
                            a_OPlaylistIntent.putExtra("TrackId", a_trackId);
                            ((FragmentActivity) m_CNT_Context).startActivityForResult(a_OPlaylistIntent, 1);
                            break;
                        }
                        case 10: {
                            // Code 10 runs its steps in this order: remove playlist memberships,
                            // refresh the playlists screen, delete the track record, delete the
                            // local file, delete the song record, refresh the songs, pause
                            // playback if it is running, and refresh the sub screen.
                            mApp.getDBAccessHelper().dbPlaylistsMembers.deleteTrebelSongsFromPlaylist(a_trackId);
                            Activity_Tab_Playlists_Playlist.initPlaylists();

                            mApp.getDBAccessHelper().dbTrack.deleteProduct(a_trackId);
                            deleteProduct(m_CNT_Context,a_trackId);

                            mApp.getDBAccessHelper().deleteTrebelSong(a_trackId);

                            Activity_Tab_Playlists_Track.initSongs();

                            if (mApp.getService() != null && mApp.getService().isPlayingMusic())
                                mApp.getService().pause();

                            Activity_Tab_Sub.initSongs();
                            break;
                        }
                        case 5: {
                            // Code 5 plays the whole current list, starting at the pressed row.
                            play_selection(pos);
                            break;
                        }
                        case 17: {
                            // Code 17 rechecks the same condition that MyMenuDialogItems used to
                            // offer it, so nothing happens if the library or playlist changed
                            // while the dialog was open.
                            if (Common.iUserLibrary_Current == 0 && Activity_Tab_Sub.mPlaylist != null && !Activity_Tab_Sub.mPlaylist.isEmpty() && !Activity_Tab_Sub.mPlaylist.trim().equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.downloads))) {
                                long[] list = {Long.parseLong(a_trackId)};
                                InfoTrack1 tr = mApp.getDBAccessHelper().dbTrack.findProduct(a_trackId);
                                // A track found in the track table is removed through the
                                // flagged-song path, and any other track through the library-song
                                // path. In both cases it is removed from the playlist named in
                                // Activity_Tab_Sub.mPlaylist.
                                if (tr != null)
                                    mApp.getDBAccessHelper().dbPlaylistsMembers.removeTrebelSongsFromPlaylists(list, Activity_Tab_Sub.mPlaylist);
                                else
                                    mApp.getDBAccessHelper().dbPlaylistsMembers.removeLibrarySongsFromPlaylists(list, Activity_Tab_Sub.mPlaylist);

                                Activity_Tab_Sub.initSongs();
                            }
                        }
                    }
                }
            });
        }
    }

    public void deleteProduct(Context context, String fcid) {
        // The file name is the track id itself. By default it lives in the internal files
        // directory, so id "42" gives <files dir>/42, but the external files directory is used
        // instead when storage is mounted and that directory is available. If the file does not
        // exist, nothing is done.
        String n = context.getFilesDir() + File.separator + fcid;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = context.getExternalFilesDir(null);
            if (f != null)
                n = f.getAbsolutePath() + File.separator + fcid;
        }
        final File d = new File(n);
        if (d.exists())
            d.delete();
    }

    public List<Integer> MyMenuDialogItems(String a_trackId) {
        List<Integer> menu = new ArrayList<>();
        // Items are added in this order: play, add to playlist, delete when the id is non-empty,
        // and remove from playlist only when the current library is 0 and a playlist other than
        // downloads is selected. For example, an empty id with no playlist gives [5, 1].
        menu.add(5);
        menu.add(1);
        if (!a_trackId.isEmpty())
           menu.add(10);
        if (Common.iUserLibrary_Current == 0 && Activity_Tab_Sub.mPlaylist!=null && !Activity_Tab_Sub.mPlaylist.isEmpty() && !Activity_Tab_Sub.mPlaylist.trim().equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.downloads)))
            menu.add(17);
        return menu;
    }

    class DialogBoxAdapter extends ArrayAdapter<String> {
        /**
         * Background colour of each row; the text is drawn in FC_BACKGROUND_COLOR on top of it.
         */
        int m_color;

        // .............................................................
        public DialogBoxAdapter(Context context, int resource, int textViewResourceId, List<Integer> a_items, int a_color) {
            // The adapter starts with no list, and labels are added here in myItems order. Each
            // code in myItems needs a case here, or the labels shift against the codes the click
            // handler reads.
            super(context, resource, textViewResourceId);
            m_color = a_color;
            for (int i = 0; i < a_items.size(); i++) {
                switch (a_items.get(i)) {
                    case 5: {
                        add(m_CNT_Context.getString(R.string.play_selection));
                        break;
                    }
                    case 1: {
                        add(m_CNT_Context.getString(R.string.add_to_playlist));
                        break;
                    }
                    case 10: {
                        add(m_CNT_Context.getString(R.string.delete_item));
                        break;
                    }
                    case 17: {
                        add(m_CNT_Context.getString(R.string.remove_from_playlist));
                        break;
                    }
                }
            }
        }

        // .............................................................
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DialogViewHolder vh = DialogViewHolder.get(convertView, parent);
            final String chartItem = getItem(position);

            vh.title.setTypeface(Common.FC_PRIMARY_FONT);
            // The text uses the main background colour while the row uses m_color, which inverts
            // the list's colour scheme.
            vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
            vh.title.setText(chartItem);
            vh.root.setBackgroundColor(m_color);

            return vh.root;
        }
    }

    //=============================================================================================================================
    private static class DialogViewHolder {
        public final View root;
        public final TextView title;

        private DialogViewHolder(ViewGroup parent) {
            // Uses the same tag-and-reuse pattern as ViewHolder.
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
            root.setTag(this);
            title = (TextView) root.findViewById(R.id.childname);
        }

        public static DialogViewHolder get(View convertView, ViewGroup parent) {
            return convertView == null ? new DialogViewHolder(parent) : ((DialogViewHolder) convertView.getTag());
        }
    }

    // .........................................
    // ---- work on playlist tracks -----------
    private void play_selection(int pos) {
        // Builds an SQL IN list from each row's id value. For example, ids 3, 7 and 9 give "3, 7,
        // 9, ", the trailing ", " is cut, and the result is " AND  Lib._id IN (3, 7, 9) ". pos is
        // passed as the starting index.
        String song_list = "";
        for (int i=0; i<myList.size(); i++) {
            song_list += myList.get(i).get("id") + ", ";
        }
        song_list = song_list.substring(0, song_list.length() - 2);
        song_list = " AND  Lib._id IN (" + song_list + ") ";

        mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list, 0, pos, true, false);
        // The shuffle flag is reset after playback has been started.
        Common.sufflePlaySelected = false;
    }

    // .........................................
    @Override
    public int getCount() {
        // Counts myList directly.
        return myList.size();
    }

    // .............................................................
    private void hideSoftKeyBoardOnTabClicked(View v) {
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown in forced mode.
        if (v != null && m_CNT_Context != null) {
            InputMethodManager imm = (InputMethodManager) m_CNT_Context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
