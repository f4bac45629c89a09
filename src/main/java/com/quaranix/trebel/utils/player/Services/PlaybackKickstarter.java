package com.quaranix.trebel.utils.player.Services;

import android.content.Context;
import android.content.Intent;

import com.quaranix.trebel.Activity_PlayerView;
import com.quaranix.trebel.utils.player.Utils.Common;

/**
 * Starts playback of a library query: opens the player screen and, once it is on screen, hands the
 * query to the playback service, which starts if it isn't running.
 */
public class PlaybackKickstarter implements Activity_PlayerView.NowPlayingActivityListener1 {

	// The player screen's entry in Common.iCurrentActivity
	public static final int PLAYER_SCREEN = 7;

	private Common mApp;
	private String m_ST_Filter;
	private int m_i_Position;
	private boolean m_b_Shuffle;

	public PlaybackKickstarter(Context a_CNT_Context) {
		mApp = (Common) a_CNT_Context.getApplicationContext();
	}

	/**
	 * a_ST_Filter picks the queue from the song library (" AND  Lib._id IN (3, 7) "); a_i_Position
	 * is the song to start with, counted in the library's order. Every caller passes 0 for
	 * a_i_Route; a_b_Shuffle turns the player's shuffle on, as its Shuffle button does.
	 */
	public void initPlayback(Context a_CNT_Context, String a_ST_Filter, int a_i_Route, int a_i_Position,
			boolean a_b_ShowPlayer, boolean a_b_Shuffle) {
		m_ST_Filter = a_ST_Filter;
		m_i_Position = a_i_Position;
		m_b_Shuffle = a_b_Shuffle;
		if (a_b_ShowPlayer) {
			// The player screen calls onNowPlayingActivityReady() from onResume() when it finds this
			Common.start_service = Activity_PlayerView.START_SERVICE;
			mApp.addFragment("com.quaranix.trebel.Activity_PlayerView", PLAYER_SCREEN, null);
		} else {
			onNowPlayingActivityReady();
		}
	}

	@Override
	public void onNowPlayingActivityReady() {
		if (m_ST_Filter != null) {
			mApp.startService(new Intent(mApp, AudioPlaybackService.class)
					.putExtra(AudioPlaybackService.EXTRA_FILTER, m_ST_Filter)
					.putExtra(AudioPlaybackService.EXTRA_POSITION, m_i_Position)
					.putExtra(AudioPlaybackService.EXTRA_SHUFFLE, m_b_Shuffle));
			m_ST_Filter = null;
		}
	}
}
