/*
 * Stacks a content VideoView and an empty FrameLayout for the ad SDK's UI, and hands the SDK a
 * VideoAdPlayer and a ContentProgressProvider that share the ad-displayed flag with this view. The
 * controller calls pauseContentForAdPlayback to save the content position, pause the content and
 * set the flag; the SDK's stopAd clears the flag and seeks back. Content progress is hidden from
 * the SDK while the flag is set, and content completion is passed to the one completion listener.
 */
package com.quaranix.trebel.utils.VideoAdPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * The view video ads are shown in: the content video under a container for the ad's own UI. While an
 * ad is displayed the content stays paused; when the ad stops the content goes back to its saved
 * position.
 */
public class VideoPlayerWithAdPlayback extends RelativeLayout {

	public interface OnContentCompleteListener {
		void onContentComplete();
	}

	private final ContentVideoView m_VV_Content;
	private final FrameLayout m_FL_AdUiContainer;
	private OnContentCompleteListener m_OCCL_Listener;
	private boolean m_b_IsAdDisplayed;
	/**
	 * Content position in milliseconds, written by savePosition and read by restorePosition.
	 */
	private int m_i_SavedPosition;

	private final VideoAdPlayer m_VAP_AdPlayer = new VideoAdPlayer() {
		@Override
		public void stopAd() {
			m_b_IsAdDisplayed = false;
			// This seeks but does not start the content.
			restorePosition();
		}
	};

	private final ContentProgressProvider m_CPP_ContentProgress = new ContentProgressProvider() {
		@Override
		public VideoProgressUpdate getContentProgress() {
			// A zero or negative duration means the video is not prepared yet, so no progress is
			// reported then either.
			if (m_b_IsAdDisplayed || m_VV_Content.getDuration() <= 0)
				return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			return new VideoProgressUpdate(m_VV_Content.getCurrentPosition(), m_VV_Content.getDuration());
		}
	};

	public VideoPlayerWithAdPlayback(Context a_CNT_Context, AttributeSet a_AS_Attrs) {
		super(a_CNT_Context, a_AS_Attrs);
		m_VV_Content = new ContentVideoView(a_CNT_Context);
		addView(m_VV_Content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Over the video, so the ad's UI and the background the controller sets are seen.
		m_FL_AdUiContainer = new FrameLayout(a_CNT_Context);
		addView(m_FL_AdUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Only completion is forwarded; the other events are ignored here.
		m_VV_Content.addPlayerCallback(new VideoPlayer.PlayerCallback() {
			@Override
			public void onCompleted() {
				if (m_OCCL_Listener != null)
					m_OCCL_Listener.onContentComplete();
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onPlay() {
			}

			@Override
			public void onError() {
			}
		});
	}

	public void setOnContentCompleteListener(OnContentCompleteListener a_OCCL_Listener) {
		m_OCCL_Listener = a_OCCL_Listener;
	}

	public ViewGroup getAdUiContainer() {
		return m_FL_AdUiContainer;
	}

	public VideoAdPlayer getVideoAdPlayer() {
		return m_VAP_AdPlayer;
	}

	public ContentProgressProvider getContentProgressProvider() {
		return m_CPP_ContentProgress;
	}

	public boolean getIsAdDisplayed() {
		return m_b_IsAdDisplayed;
	}

	public void pauseContentForAdPlayback() {
		// The position is read before pausing and the flag is set last, so the progress provider
		// stops reporting from then on.
		savePosition();
		m_VV_Content.pause();
		m_b_IsAdDisplayed = true;
	}

	public void savePosition() {
		m_i_SavedPosition = m_VV_Content.getCurrentPosition();
	}

	public void restorePosition() {
		m_VV_Content.seekTo(m_i_SavedPosition);
	}

	/**
	 * The content video: a VideoView that tells its callbacks when it plays, resumes, pauses, ends
	 * or fails.
	 */
	static class ContentVideoView extends VideoView implements VideoPlayer {

		private final List<PlayerCallback> m_L_Callbacks = new ArrayList<PlayerCallback>();
		// Tells a first play from a resume.
		private boolean m_b_Started;

		ContentVideoView(Context a_CNT_Context) {
			super(a_CNT_Context);
			setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer a_MP_Player) {
					// Cleared so that a replay after the end is reported as onPlay, not onResume.
					m_b_Started = false;
					for (PlayerCallback l_PC_Callback : m_L_Callbacks)
						l_PC_Callback.onCompleted();
				}
			});
			setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer a_MP_Player, int a_i_What, int a_i_Extra) {
					for (PlayerCallback l_PC_Callback : m_L_Callbacks)
						l_PC_Callback.onError();
					// Returning true marks the error handled, so VideoView shows no error dialog
					// of its own and does not also call the completion listener.
					return true;
				}
			});
		}

		@Override
		public void setVideoPath(String a_ST_Url) {
			m_b_Started = false;
			super.setVideoPath(a_ST_Url);
		}

		@Override
		public void play() {
			start();
			// Each callback hears onPlay on the first play after a new path, a stop or the end,
			// and onResume on later plays.
			for (PlayerCallback l_PC_Callback : m_L_Callbacks) {
				if (m_b_Started)
					l_PC_Callback.onResume();
				else
					l_PC_Callback.onPlay();
			}
			m_b_Started = true;
		}

		@Override
		public void pause() {
			// Read before pausing, so pausing an already paused video fires no onPause.
			boolean l_b_WasPlaying = isPlaying();
			super.pause();
			if (l_b_WasPlaying)
				for (PlayerCallback l_PC_Callback : m_L_Callbacks)
					l_PC_Callback.onPause();
		}

		@Override
		public void stopPlayback() {
			m_b_Started = false;
			super.stopPlayback();
		}

		@Override
		public void enablePlaybackControls() {
			// A new MediaController each time; passing null removes it.
			setMediaController(new MediaController(getContext()));
		}

		@Override
		public void disablePlaybackControls() {
			setMediaController(null);
		}

		@Override
		public void addPlayerCallback(PlayerCallback a_PC_Callback) {
			m_L_Callbacks.add(a_PC_Callback);
		}
	}
}
