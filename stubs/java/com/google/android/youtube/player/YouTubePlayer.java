// Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player):
// the members the app's video screen calls. The player behind it is in YouTubePlayerSupportFragment.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/**
	 * Only two of the real API's player styles are declared here; the real PlayerStyle also has
	 * MINIMAL.
	 */
	enum PlayerStyle { DEFAULT, CHROMELESS }

	/**
	 * The real ErrorReason has many more reasons, such as NETWORK_ERROR, while this stub can only
	 * report NOT_PLAYABLE.
	 */
	enum ErrorReason { NOT_PLAYABLE }

	interface Provider {
		void initialize(String a_ST_DeveloperKey, OnInitializedListener a_OIL_Listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider a_P_Provider, YouTubePlayer a_YTP_Player, boolean a_b_WasRestored);

		void onInitializationFailure(Provider a_P_Provider, YouTubeInitializationResult a_YTIR_Result);
	}

	interface PlaylistEventListener {
		void onPrevious();

		void onNext();

		void onPlaylistEnded();
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String a_ST_VideoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason a_ER_Reason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean a_b_IsBuffering);

		void onSeekTo(int a_i_EndPositionMillis);
	}

	void loadVideo(String a_ST_VideoId);

	void play();

	void pause();

	void seekToMillis(int a_i_Millis);

	boolean isPlaying();

	int getCurrentTimeMillis();

	int getDurationMillis();

	void setFullscreen(boolean a_b_Fullscreen);

	int getFullscreenControlFlags();

	void setFullscreenControlFlags(int a_i_Flags);

	void setPlayerStyle(PlayerStyle a_PS_Style);

	void setPlaylistEventListener(PlaylistEventListener a_PLEL_Listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener a_PSCL_Listener);

	void setPlaybackEventListener(PlaybackEventListener a_PEL_Listener);
}
