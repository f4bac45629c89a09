/*
 * Shows the user's playlists in a list, with the downloads and top-played playlists always first.
 * initPlaylists makes sure both of these exist in the database, then builds a list of maps from a
 * playlist cursor and hands it to a new adapter. onCreateView then styles the list with the theme
 * background and a grey two-pixel divider. Each build also clears Activity_Main.PlaylistList1.
 */
package com.quaranix.trebel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaranix.trebel.utils.listadapters.LazyAdapterPlaylists_List;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_Settings_Playlists extends Fragment {

    private ListView	m_LV_Playlists;
    /**
     * Rows for the adapter: maps with name, id, category and, for most rows, a song count stored
     * as a string.
     */
    private List<HashMap<String, String>> m_L_ListPlaylists = new ArrayList<HashMap<String, String>>();

    private LazyAdapterPlaylists_List m_PlaylistListAdapter;

    private Context		m_CNT_Context;
    private Common		mApp;

    static String[] mCols = { "_id", "name" };


    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
        RelativeLayout l_RL_Playlists = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_settings_playlists, a_VG_Container, false);

        m_CNT_Context = getActivity();

        mApp = (Common) m_CNT_Context.getApplicationContext();

        m_LV_Playlists = (ListView) l_RL_Playlists.findViewById(R.id.ListViewPlaylists);

        initPlaylists();

        m_LV_Playlists.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        // All three gradient stops are the same grey, so the divider draws as a solid line.
        int colors[] = { Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        m_LV_Playlists.setDivider(gradient);
        m_LV_Playlists.setDividerHeight(2);
        m_LV_Playlists.invalidate();

        return l_RL_Playlists;
    }

    void initPlaylists() {

        // The two built-in playlists keep their sharing in rows of their own, made when first listed
        for (String l_ST_Name : new String[] { m_CNT_Context.getResources().getString(R.string.downloads), m_CNT_Context.getResources().getString(R.string.profile_top_played) }) {
            if (!mApp.getDBAccessHelper().dbPlaylists.isPlaylistExcist(l_ST_Name)) {
                mApp.getDBAccessHelper().dbPlaylists.AddOrUpdateLibraryPlaylist(l_ST_Name, "", "", "", "false", "", "");
            }
        }

        Cursor c = mApp.getDBAccessHelper().dbPlaylists.getPlaylistCursor("");

        // Cleared so that each call rebuilds the rows instead of adding to them.
        m_L_ListPlaylists.clear();

        // The downloads row has an empty id and category and carries a song count. The top-played
        // row below has no count key.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("name", m_CNT_Context.getResources().getString(R.string.downloads));
        item.put("category", "");
        item.put("id", "");

        int count = mApp.getDBAccessHelper().dbPlaylistsMembers.getSongsCount(m_CNT_Context.getResources().getString(R.string.downloads));
        item.put("count", "" + count);

        m_L_ListPlaylists.add(item);

        HashMap<String, String> item1 = new HashMap<String, String>();
        item1.put("name", m_CNT_Context.getResources().getString(R.string.profile_top_played));
        item1.put("id", "");
        item1.put("category", "");
        m_L_ListPlaylists.add(item1);

        Activity_Main.PlaylistList1.clear();

        // moveToFirst returns false on an empty cursor, so the loop is skipped and only the two
        // built-in rows are listed.
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();

                // Skip the built-in playlists, which are already listed above
                if (!c.getString(c.getColumnIndexOrThrow("name")).equals(m_CNT_Context.getResources().getString(R.string.downloads)) && !c.getString(c.getColumnIndexOrThrow("name")).equals(m_CNT_Context.getResources().getString(R.string.profile_top_played))) {
                    String a_ST_Title = c.getString(c.getColumnIndexOrThrow("name"));
                    String a_ST_ID = c.getString(c.getColumnIndexOrThrow("id"));

                    map.put("name", a_ST_Title);
                    map.put("id", a_ST_ID);

                    // The mood, looked up by title, fills the category field.
                    String a_ST_Type = mApp.getDBAccessHelper().dbPlaylists.getPlaylistMood(a_ST_Title);

                    map.put("category", a_ST_Type);

                    count = mApp.getDBAccessHelper().dbPlaylistsMembers.getSongsCount(a_ST_Title);
                    map.put("count", "" + count);

                    m_L_ListPlaylists.add(map);
                }
            } while (c.moveToNext());
        }
        // Closed once every row has been copied into a map.
        c.close();

        m_PlaylistListAdapter = new LazyAdapterPlaylists_List(m_CNT_Context, m_L_ListPlaylists);
        m_LV_Playlists.setAdapter(m_PlaylistListAdapter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onResume() {
        super.onResume();
    }
}
