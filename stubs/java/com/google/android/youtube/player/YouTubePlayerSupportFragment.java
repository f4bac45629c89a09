// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support Fragment
// showing a plain black view whose player plays nothing but keeps a player's state (loaded video,
// playing or paused, a position that advances while playing) and calls the registered listeners in
// a player's order. Every video is taken to last VIDEO_MILLIS, as the stand-in has none to measure.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	static final int VIDEO_MILLIS = 180000;

	private String m_ST_DeveloperKey;
	private YouTubePlayer.OnInitializedListener m_OIL_Listener;
	private Player m_P_Player;

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	@Override
	public void initialize(String a_ST_DeveloperKey, YouTubePlayer.OnInitializedListener a_OIL_Listener) {
		m_ST_DeveloperKey = a_ST_DeveloperKey;
		m_OIL_Listener = a_OIL_Listener;
		if (isResumed())
			initPlayer();
	}

	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		FrameLayout l_FL_View = new FrameLayout(a_LI_Inflater.getContext());
		l_FL_View.setBackgroundColor(Color.BLACK);
		return l_FL_View;
	}

	@Override
	public void onResume() {
		super.onResume();
		initPlayer();
	}

	@Override
	public void onDestroy() {
		if (m_P_Player != null)
			m_P_Player.release();
		super.onDestroy();
	}

	// The player comes up once the fragment is on screen, one per fragment.
	private void initPlayer() {
		if (m_OIL_Listener == null || m_P_Player != null)
			return;
		if (m_ST_DeveloperKey == null || m_ST_DeveloperKey.trim().isEmpty()) {
			m_OIL_Listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
			return;
		}
		m_P_Player = new Player();
		m_OIL_Listener.onInitializationSuccess(this, m_P_Player, false);
	}

	private static final class Player implements YouTubePlayer {

		private final Handler m_H_Handler = new Handler(Looper.getMainLooper());
		private PlayerStateChangeListener m_PSCL_Listener;
		private PlaybackEventListener m_PEL_Listener;
		private PlaylistEventListener m_PLEL_Listener;
		private PlayerStyle m_PS_Style = PlayerStyle.DEFAULT;
		private String m_ST_VideoId;
		private boolean m_b_Playing, m_b_Fullscreen, m_b_Released;
		// Orientation, system UI and landscape-fullscreen control, as a player starts.
		private int m_i_FullscreenFlags = 1 | 2 | 4;
		private int m_i_Position;
		private long m_l_PlayingSince;

		private final Runnable m_R_End = new Runnable() {
			@Override
			public void run() {
				m_i_Position = VIDEO_MILLIS;
				m_b_Playing = false;
				if (m_PSCL_Listener != null)
					m_PSCL_Listener.onVideoEnded();
			}
		};

		// Loading is asynchronous, so listeners set right after loadVideo still hear it.
		@Override
		public void loadVideo(final String a_ST_VideoId) {
			// After release the stub quietly ignores calls like this one, whereas the real player
			// throws IllegalStateException when a released player is used.
			if (m_b_Released)
				return;
			stopClock();
			m_ST_VideoId = null;
			m_i_Position = 0;
			m_H_Handler.post(new Runnable() {
				@Override
				public void run() {
					if (m_b_Released)
						return;
					if (m_PSCL_Listener != null)
						m_PSCL_Listener.onLoading();
					if (a_ST_VideoId == null || a_ST_VideoId.trim().isEmpty()) {
						if (m_PSCL_Listener != null)
							m_PSCL_Listener.onError(ErrorReason.NOT_PLAYABLE);
						return;
					}
					m_ST_VideoId = a_ST_VideoId;
					if (m_PSCL_Listener != null)
						m_PSCL_Listener.onLoaded(a_ST_VideoId);
					play();
					if (m_PSCL_Listener != null)
						m_PSCL_Listener.onVideoStarted();
				}
			});
		}

		@Override
		public void play() {
			if (m_b_Released || m_b_Playing || m_ST_VideoId == null)
				return;
			if (m_i_Position >= VIDEO_MILLIS)
				m_i_Position = 0;
			m_b_Playing = true;
			m_l_PlayingSince = SystemClock.uptimeMillis();
			m_H_Handler.postDelayed(m_R_End, VIDEO_MILLIS - m_i_Position);
			if (m_PEL_Listener != null)
				m_PEL_Listener.onPlaying();
		}

		@Override
		public void pause() {
			if (m_b_Released || !m_b_Playing)
				return;
			stopClock();
			if (m_PEL_Listener != null)
				m_PEL_Listener.onPaused();
		}

		@Override
		public void seekToMillis(int a_i_Millis) {
			if (m_b_Released)
				return;
			m_i_Position = Math.max(0, Math.min(VIDEO_MILLIS, a_i_Millis));
			if (m_b_Playing) {
				m_l_PlayingSince = SystemClock.uptimeMillis();
				m_H_Handler.removeCallbacks(m_R_End);
				m_H_Handler.postDelayed(m_R_End, VIDEO_MILLIS - m_i_Position);
			}
			if (m_PEL_Listener != null)
				m_PEL_Listener.onSeekTo(m_i_Position);
		}

		@Override
		public boolean isPlaying() {
			return m_b_Playing;
		}

		@Override
		public int getCurrentTimeMillis() {
			if (!m_b_Playing)
				return m_i_Position;
			return (int) Math.min(VIDEO_MILLIS, m_i_Position + SystemClock.uptimeMillis() - m_l_PlayingSince);
		}

		@Override
		public int getDurationMillis() {
			return m_ST_VideoId == null ? 0 : VIDEO_MILLIS;
		}

		@Override
		public void setFullscreen(boolean a_b_Fullscreen) {
			// Only recorded here: unlike the real player, the stub changes no layout and switches
			// nothing to fullscreen.
			m_b_Fullscreen = a_b_Fullscreen;
		}

		@Override
		public int getFullscreenControlFlags() {
			return m_i_FullscreenFlags;
		}

		@Override
		public void setFullscreenControlFlags(int a_i_Flags) {
			m_i_FullscreenFlags = a_i_Flags;
		}

		@Override
		public void setPlayerStyle(PlayerStyle a_PS_Style) {
			// Stored only; the black view shows no controls in any style, whereas the real player
			// changes its controls by style.
			m_PS_Style = a_PS_Style;
		}

		@Override
		public void setPlaylistEventListener(PlaylistEventListener a_PLEL_Listener) {
			// Kept but never called, as the stub has no playlists, while the real player reports
			// previous, next and the end of a playlist.
			m_PLEL_Listener = a_PLEL_Listener;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener a_PSCL_Listener) {
			m_PSCL_Listener = a_PSCL_Listener;
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener a_PEL_Listener) {
			m_PEL_Listener = a_PEL_Listener;
		}

		private void stopClock() {
			m_i_Position = getCurrentTimeMillis();
			m_b_Playing = false;
			m_H_Handler.removeCallbacks(m_R_End);
		}

		// A released player is silent: its fragment is gone.
		void release() {
			stopClock();
			m_b_Released = true;
			m_H_Handler.removeCallbacksAndMessages(null);
		}
	}
}
