/*
 * Shows a dialog-style screen listing playlists and adds one track, or every song of a genre,
 * artist or album, to the playlist the user picks. The intent extra ChooseFrom picks which of
 * those four sources applies, and the one matching identifier extra is read in onCreate and
 * captured in final copies for the listeners. The create-new button forwards the same extras to
 * CreatePlaylist, and the cancel button closes the screen unchanged. A list tap builds an array of
 * song ids from the database helper and passes it with the playlist name to the app object's
 * addToPlaylist, refreshes the playlists tab and closes.
 */
package com.quaranix.trebel.utils.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.Activity_Tab_Playlists_Playlist;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.List;

public class ChoosePlaylist extends Activity
{
    /**
     * Application object cast to Common, giving the database helper and addToPlaylist used by the
     * list listener.
     */
    private Common mApp;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        mApp = (Common) getApplicationContext();

        // Defaults are empty strings, so an extra that is not read stays empty rather than null.
        String ChooseFrom = "";
        String TrackId = "";
        String tName = "";
        String AId = "";
        String AName = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            ChooseFrom = extras.getString("ChooseFrom");
            // Matching ignores case, so "Track" or "TRACK" also reads TrackId; only the extra for
            // the matched type is read.
            if(ChooseFrom != null && ChooseFrom.equalsIgnoreCase("track")) TrackId = extras.getString("TrackId");
            if(ChooseFrom != null && ChooseFrom.equalsIgnoreCase("genre")) tName = extras.getString("GenreName");
            if(ChooseFrom != null && ChooseFrom.equalsIgnoreCase("artist")) AName = extras.getString("ArtistName");
            if(ChooseFrom != null && ChooseFrom.equalsIgnoreCase("album")) AId = extras.getString("AlbumName");
        }

        Common.g_doNothing = true;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_playlist);
        // Full width but only as tall as the content, so the layout shows as a dialog rather than
        // a full screen.
        getWindow().setLayout (WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout main_background = (LinearLayout)findViewById(R.id.main_background);
        main_background.setBackgroundColor(Common.FC_SECONDARY_COLOR);

        LinearLayout ll1 = (LinearLayout)findViewById(R.id.line1);
        ll1.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        LinearLayout ll2 = (LinearLayout)findViewById(R.id.line2);
        ll2.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        TextView mTitle = (TextView)findViewById(R.id.title);
        mTitle.setTypeface(Common.FC_PRIMARY_FONT);
        mTitle.setTextColor(Common.FC_BACKGROUND_COLOR);

        Button m_btn_NewPlaylist = (Button)findViewById(R.id.create_new);
        // Anonymous listeners can only capture final locals, so the values read above are copied
        // here.
        final String finalChooseFrom = ChooseFrom;
        final String finalTrackId = TrackId;
        final String finalTName = tName;
        final String finalAName = AName;
        final String finalAId = AId;
        m_btn_NewPlaylist.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                switch (e.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Fires on the press itself, not on release, so the new screen opens as
                        // soon as the button is touched.
                        Intent i1 = new Intent(mApp.getApplicationContext(), CreatePlaylist.class);

                        // With no ChooseFrom extra the press does nothing, and this screen stays
                        // open.
                        if(finalChooseFrom != null)
                        {
                            i1.putExtra("ChooseFrom", finalChooseFrom);
                            if(finalChooseFrom.equalsIgnoreCase("track")) i1.putExtra("TrackId", finalTrackId);
                            if(finalChooseFrom.equalsIgnoreCase("genre")) i1.putExtra("GenreName", finalTName);
                            if(finalChooseFrom.equalsIgnoreCase("artist")) i1.putExtra("ArtistName", finalAName);
                            if(finalChooseFrom.equalsIgnoreCase("album")) i1.putExtra("AlbumName", finalAId);
                            ((Activity)Activity_Main.m_CNT_Context).startActivityForResult(i1,4);
                            finish();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event to the button's own touch handling.
                return false;
            }
        });
        Button mCancelButton = (Button)findViewById(R.id.cancel);
        mCancelButton.setTypeface(Common.FC_PRIMARY_FONT);
        mCancelButton.setTextColor(Common.FC_BACKGROUND_COLOR);
        mCancelButton.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        mCancelButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Closes on the press, with no playlist change.
                        finish();//just leave without changes being done
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        ListView m_LV_Playlists = (ListView)findViewById(R.id.listView2);
        m_LV_Playlists.setTextFilterEnabled(true);
        m_LV_Playlists.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        // The same list backs the adapter and the click handler, so a row position maps straight
        // to a playlist name.
        final List<String> playlists = mApp.getDBAccessHelper().dbPlaylists.getTrebelPlaylists();
        DialogBoxAdapter adapter = new DialogBoxAdapter(mApp.getApplicationContext(), R.layout.topic_row, R.id.childname, playlists, Common.FC_SECONDARY_COLOR);
        m_LV_Playlists.setAdapter(adapter);
        m_LV_Playlists.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String plName = playlists.get(position);
                // Without a source type there is nothing to add, so the tap is ignored and the
                // screen stays open.
                if(finalChooseFrom == null) return;
                long[] list = null;
                //create a list of song ids and add them to a playlist
                if(finalChooseFrom.equalsIgnoreCase("track"))
                {
                    // TrackId is looked up as a Trebel id first; if no product matches, the same
                    // string is used as an index id, giving a one-element array either way.
                    InfoTrack1 tr = mApp.getDBAccessHelper().dbTrack.findProduct(finalTrackId);
                    if(tr != null)
                        list = new long[]{mApp.getDBAccessHelper().getSongByTrebelId(finalTrackId)};
                    else list = new long[]{mApp.getDBAccessHelper().getSongByIndexId(finalTrackId)};
                }

                if(finalChooseFrom.equalsIgnoreCase("genre"))
                    list = mApp.getDBAccessHelper().getAllSongsByGenre(finalTName);
                if(finalChooseFrom.equalsIgnoreCase("artist"))
                    list = mApp.getDBAccessHelper().getAllSongsInArtist(finalAName);
                if(finalChooseFrom.equalsIgnoreCase("album"))
                    list = mApp.getDBAccessHelper().getAllSongsInAlbum(finalAId);

                // For example, ChooseFrom "artist" with ArtistName set builds an array of all that
                // artist's song ids, which is added to plName with the add message shown.
                mApp.addToPlaylist(list, plName, Common.ADD_TO_PLAYLIST_MESSAGE.SHOW, false);

                // Refreshes the playlists tab before this screen closes.
                Activity_Tab_Playlists_Playlist.initPlaylists();

                finish();
            }
        });
    }

    /**
     * Row adapter that draws each playlist name with the app font, text colour and the background
     * colour given at construction.
     */
    class DialogBoxAdapter extends ArrayAdapter<String>
    {
        int m_color;

        public DialogBoxAdapter(Context context, int resource, int textViewResourceId, List<String> a_items, int a_color)
        {
            // The super call gets no list, so the adapter keeps its own copy and the loop below
            // fills it in the same order as a_items.
            super(context, resource, textViewResourceId);
            m_color = a_color;

            for (int i=0; i < a_items.size(); i++)
                add(a_items.get(i));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder of a recycled row, or builds a new row when none is offered.
            DialogViewHolder vh = DialogViewHolder.get(convertView, parent);

            // set the text
            vh.title.setText(getItem(position));
            // The colour is set on every bind because recycled rows pass through here again.
            vh.root.setBackgroundColor(m_color);

            return vh.root;
        }
    }

    /**
     * Holds a row's root view and title so recycled rows skip inflation and lookup.
     */
    private static class DialogViewHolder
    {
        public final View root;
        public final TextView title;

        private DialogViewHolder(ViewGroup parent)
        {
            root = View.inflate(parent.getContext(), R.layout.topic_row, null);
            // Tagging the root with its holder lets get recover it from a recycled view.
            root.setTag(this);

            title = (TextView)root.findViewById(R.id.childname);

            title.setTypeface(Common.FC_PRIMARY_FONT);
            title.setTextColor(Common.FC_BACKGROUND_COLOR);
            // Title text is fixed at size 20, centred, in the primary font and background colour.
            title.setTextSize(20);
            title.setGravity(Gravity.CENTER);
        }

        public static DialogViewHolder get(View convertView, ViewGroup parent)
        {
            // A non-null convertView must be a row built by this holder; its tag is cast back
            // directly.
            return (null == convertView) ? new DialogViewHolder(parent) : (DialogViewHolder)convertView.getTag();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Writes nothing into the bundle, so onCreate receives none of this screen's state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outcicle)
    {
    }

}
