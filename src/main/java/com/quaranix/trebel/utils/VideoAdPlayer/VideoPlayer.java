package com.quaranix.trebel.utils.VideoAdPlayer;

/**
 * Playback surface that the ad code drives. Listeners can only be added through addPlayerCallback,
 * because this interface has no remove method, so each registered PlayerCallback keeps receiving
 * events for the player's lifetime. The seekTo argument is named timeMs.
 */
public interface VideoPlayer {

	/**
	 * Stops the currently playing video and prepares the player to play the
	 * video specified by the URL.
	 */
	public void setVideoPath(String url);

	/**
	 * Starts playing the video.
	 */
	public void play();

	/**
	 * Pauses the currently playing video.
	 */
	public void pause();

	/**
	 * Stops the currently playing video.
	 */
	public void stopPlayback();

	/**
	 * Attempts to seek to the specified time position.
	 */
	public void seekTo(int timeMs);

	/**
	 * Returns the current video playback position.
	 */
	public int getCurrentPosition();

	/**
	 * Returns the duration for the currently loaded content.
	 */
	public int getDuration();

	/**
	 * Enables playback controls for this player.
	 */
	public void enablePlaybackControls();

	/**
	 * Disables playback controls for this player.
	 */
	public void disablePlaybackControls();

	/**
	 * Adds a callback to receive video playback events.
	 */
	public void addPlayerCallback(PlayerCallback callback);

	/**
	 * Callback to notify registered class of important video playback events.
	 */
	public interface PlayerCallback {
		/**
		 * Called when playback stops due to a pause event.
		 */
		void onPause();

		/**
		 * Called when playback resumes due to a resume event.
		 */
		void onResume();

		/**
		 * Called when playback is finished or otherwise completes.
		 */
		void onCompleted();

		/**
		 * Called when playback begins due to a play event.
		 */
		void onPlay();

		/**
		 * Called when player encounters an error from which it cannot recover.
		 */
		void onError();
	}
}
