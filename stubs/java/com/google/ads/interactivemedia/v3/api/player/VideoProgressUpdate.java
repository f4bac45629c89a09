// Stand-in for the IMA SDK's VideoProgressUpdate: a video's position and duration in milliseconds.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {

	public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

	private final long m_l_CurrentTimeMs;
	private final long m_l_DurationMs;

	public VideoProgressUpdate(long a_l_CurrentTimeMs, long a_l_DurationMs) {
		m_l_CurrentTimeMs = a_l_CurrentTimeMs;
		m_l_DurationMs = a_l_DurationMs;
	}
}
