package com.quaranix.trebel.utils.player.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.quaranix.trebel.Activity_Player;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.StreamProxy;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.BroadcastReceivers.HeadsetButtonsReceiver;
import com.quaranix.trebel.utils.player.BroadcastReceivers.HeadsetPlugBroadcastReceiver;
import com.quaranix.trebel.utils.player.BroadcastReceivers.NextBroadcastReceiver;
import com.quaranix.trebel.utils.player.BroadcastReceivers.PlayPauseBroadcastReceiver;
import com.quaranix.trebel.utils.player.BroadcastReceivers.PreviousBroadcastReceiver;
import com.quaranix.trebel.utils.player.BroadcastReceivers.StopServiceBroadcastReceiver;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.sqlcipher.Cursor;

/**
 * Plays the queue the kickstarter hands over: the library songs a filter picks, in the library's
 * order. Two players take turns: while one plays, the other prepares the next song and is chained
 * to it, so songs follow without a gap. Registers itself with Common while it lives. A video ad
 * comes before the locked song that brings the count of songs and videos played to the setting.
 */
public class AudioPlaybackService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String EXTRA_FILTER = "FILTER";
	public static final String EXTRA_POSITION = "POSITION";
	public static final String EXTRA_SHUFFLE = "SHUFFLE";
	private static final String UPDATE_UI = "com.quaranix.trebel.utils.player.NEW_SONG_UPDATE_UI";
	// DatabaseTrackFile cancels this id when it stops playback for an unlock
	private static final int NOTIFICATION_ID = 1080;
	private static final String CHANNEL_ID = "playback";

	// The span of the current song played since the last charge(), in ms
	public static int mPlayerStartPos, mPlayerEndPos;

	public int mCurrentMediaPlayer = 1;
	public boolean mMediaPlayerPrepared, mMediaPlayer2Prepared;
	// True until the first song of a queue is prepared: no duration is known before
	public boolean mFirstRun = true;

	private Common mApp;
	private MediaPlayer m_MP_Player1, m_MP_Player2;
	private StreamProxy[] m_SP_Proxies = new StreamProxy[2];
	private Cursor m_C_Songs;
	// Cursor positions in playing order; m_i_Index points into it
	private ArrayList<Integer> m_AL_Order = new ArrayList<Integer>();
	private int m_i_Index;
	// The queue index the other player holds, -1 for none
	private int m_i_NextIndex = -1;
	private int m_i_Failures;
	private Song m_S_CurrentSong;
	// 0 off, 1 all songs, 2 current song
	private int m_i_RepeatMode;
	private boolean m_b_Shuffle;
	// The platform tells an unplugged headset only to receivers registered while the app runs
	private HeadsetPlugBroadcastReceiver m_BR_HeadsetPlug = new HeadsetPlugBroadcastReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = (Common) getApplicationContext();
		m_MP_Player1 = newPlayer();
		m_MP_Player2 = newPlayer();
		mApp.setService(this);
		registerReceiver(m_BR_HeadsetPlug, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		// A headset's buttons go to the media-button receiver of the app that holds the audio focus
		AudioManager l_AM_Audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		l_AM_Audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		l_AM_Audio.registerMediaButtonEventReceiver(new ComponentName(this, HeadsetButtonsReceiver.class));
	}

	private MediaPlayer newPlayer() {
		MediaPlayer l_MP_Player = new MediaPlayer();
		l_MP_Player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		l_MP_Player.setOnPreparedListener(this);
		l_MP_Player.setOnCompletionListener(this);
		l_MP_Player.setOnErrorListener(this);
		return l_MP_Player;
	}

	@Override
	public int onStartCommand(Intent a_I_Intent, int a_i_Flags, int a_i_StartId) {
		if (a_I_Intent != null && a_I_Intent.hasExtra(EXTRA_FILTER)) {
			// A queue asked for shuffled turns shuffle on; others keep the player's mode
			m_b_Shuffle |= a_I_Intent.getBooleanExtra(EXTRA_SHUFFLE, false);
			initPlayback(a_I_Intent.getStringExtra(EXTRA_FILTER), a_I_Intent.getIntExtra(EXTRA_POSITION, 0));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent a_I_Intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopPlayers();
		m_MP_Player1.release();
		m_MP_Player2.release();
		if (m_C_Songs != null) {
			m_C_Songs.close();
		}
		stopForeground(true);
		unregisterReceiver(m_BR_HeadsetPlug);
		AudioManager l_AM_Audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		l_AM_Audio.unregisterMediaButtonEventReceiver(new ComponentName(this, HeadsetButtonsReceiver.class));
		l_AM_Audio.abandonAudioFocus(null);
		// A new instance may already have registered
		if (mApp.getService() == this) {
			mApp.setService(null);
		}
		super.onDestroy();
	}

	/** Queues the library songs a_ST_Filter picks and plays the one at a_i_Position of them. */
	private void initPlayback(String a_ST_Filter, int a_i_Position) {
		stopPlayers();
		if (m_C_Songs != null) {
			m_C_Songs.close();
		}
		m_C_Songs = mApp.getDBAccessHelper().getAllSongs(a_ST_Filter);
		if (m_C_Songs.getCount() == 0) {
			m_AL_Order.clear();
			m_S_CurrentSong = null;
			stopSelf();
			return;
		}
		mFirstRun = true;
		m_i_Failures = 0;
		orderQueue(Math.max(0, Math.min(a_i_Position, m_C_Songs.getCount() - 1)));
		playSong(m_i_Index);
	}

	/** Library order, or shuffled with a_i_Position first; points the queue at a_i_Position. */
	private void orderQueue(int a_i_Position) {
		m_AL_Order.clear();
		for (int i = 0; i < m_C_Songs.getCount(); i++) {
			m_AL_Order.add(i);
		}
		if (m_b_Shuffle) {
			m_AL_Order.remove(Integer.valueOf(a_i_Position));
			Collections.shuffle(m_AL_Order);
			m_AL_Order.add(0, a_i_Position);
		}
		m_i_Index = m_AL_Order.indexOf(a_i_Position);
	}

	private Song songAt(int a_i_Index) {
		m_C_Songs.moveToPosition(m_AL_Order.get(a_i_Index));
		String l_ST_TrackId = m_C_Songs.getString(m_C_Songs.getColumnIndexOrThrow("track_id"));
		InfoTrack1 l_IT_Track = l_ST_TrackId == null ? null : mApp.getDBAccessHelper().dbTrack.getProduct(l_ST_TrackId);
		return new Song(m_C_Songs, l_IT_Track);
	}

	/** The player screen's layout for a song: "1" player, "2" video only, "3" both. */
	private static String viewState(Song a_S_Song) {
		if (!a_S_Song.getIsTrebelSong() || a_S_Song.getYTID().trim().isEmpty()) {
			return "1";
		}
		return a_S_Song.getAudioLicensed() ? "3" : "2";
	}

	/** Makes the queue's a_i_Index song current and starts it; a video-only song is left to the video tab. */
	private void playSong(int a_i_Index) {
		stopPlayers();
		m_i_Index = a_i_Index;
		m_S_CurrentSong = songAt(a_i_Index);
		boolean l_b_Audio = !viewState(m_S_CurrentSong).equals("2");
		send(songChanged(l_b_Audio ? "FreezeControls" : "UpdatePlabackPause"));
		updateNotification();
		if (l_b_Audio && !load(mCurrentMediaPlayer, m_S_CurrentSong)) {
			failed();
		}
	}

	/** Starts preparing a_S_Song on player 1 or 2; false when its source can't be opened. */
	private boolean load(int a_i_Player, Song a_S_Song) {
		try {
			String l_ST_Path = a_S_Song.getFilePath();
			if (l_ST_Path.isEmpty()) {
				// A Trebel song is kept as chunks in its own SQLCipher file; StreamProxy serves them on the loopback
				StreamProxy l_SP_Proxy = new StreamProxy(this, 0, a_S_Song.getTrebelSongId(), false);
				l_SP_Proxy.start();
				m_SP_Proxies[a_i_Player - 1] = l_SP_Proxy;
				l_ST_Path = "http://localhost:" + l_SP_Proxy.getListeningPort() + "/" + a_S_Song.getTrebelSongId();
			} else if (l_ST_Path.startsWith("http")) {
				l_ST_Path = Common.rewriteUrl(l_ST_Path);
			}
			player(a_i_Player).setDataSource(l_ST_Path);
			player(a_i_Player).prepareAsync();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The current song can't be played: the queue moves on, unless every song has failed. */
	private void failed() {
		reset(mCurrentMediaPlayer);
		int l_i_Next = nextIndex(false);
		if (++m_i_Failures < m_AL_Order.size() && l_i_Next >= 0) {
			playSong(l_i_Next);
		} else {
			send(update("UnfreezeControls", "UpdatePlabackPause"));
			updateNotification();
		}
	}

	@Override
	public void onPrepared(MediaPlayer a_MP_Player) {
		int l_i_Player = a_MP_Player == m_MP_Player1 ? 1 : 2;
		setPrepared(l_i_Player, true);
		if (l_i_Player != mCurrentMediaPlayer) {
			// The next song is ready: chained, it starts the moment the current one ends
			if (isPrepared(mCurrentMediaPlayer)) {
				getCurrentMediaPlayer().setNextMediaPlayer(a_MP_Player);
			}
			return;
		}
		mFirstRun = false;
		m_i_Failures = 0;
		a_MP_Player.setLooping(m_i_RepeatMode == 2);
		boolean l_b_Ad = adBeforeSong();
		if (!l_b_Ad) {
			start();
		}
		send(update("UpdateSeekbarDuration", "UnfreezeControls", l_b_Ad ? "UpdatePlabackPause" : "UpdatePlabackPlay"));
		prepareNext();
	}

	@Override
	public void onCompletion(MediaPlayer a_MP_Player) {
		if (a_MP_Player != getCurrentMediaPlayer()) {
			return;
		}
		mPlayerEndPos = a_MP_Player.getDuration();
		charge();
		int l_i_Other = 3 - mCurrentMediaPlayer;
		if (m_i_NextIndex >= 0 && isPrepared(l_i_Other)) {
			// The chained player has taken over
			reset(mCurrentMediaPlayer);
			mCurrentMediaPlayer = l_i_Other;
			m_i_Index = m_i_NextIndex;
			m_S_CurrentSong = songAt(m_i_Index);
			boolean l_b_Ad = adBeforeSong();
			if (!l_b_Ad && !getCurrentMediaPlayer().isPlaying()) {
				getCurrentMediaPlayer().start();
			}
			mPlayerStartPos = 0;
			send(songChanged("UpdateSeekbarDuration", "UnfreezeControls", l_b_Ad ? "UpdatePlabackPause" : "UpdatePlabackPlay"));
			updateNotification();
			prepareNext();
		} else if (nextIndex(false) >= 0) {
			playSong(nextIndex(false));
		} else {
			send(update("UpdatePlabackPause"));
			updateNotification();
		}
	}

	@Override
	public boolean onError(MediaPlayer a_MP_Player, int a_i_What, int a_i_Extra) {
		// -38 is a call made in the wrong state, not a song that can't be played
		if (a_i_What == -38) {
			return true;
		}
		int l_i_Player = a_MP_Player == m_MP_Player1 ? 1 : 2;
		if (l_i_Player == mCurrentMediaPlayer) {
			failed();
		} else {
			if (isPrepared(mCurrentMediaPlayer)) {
				getCurrentMediaPlayer().setNextMediaPlayer(null);
			}
			reset(l_i_Player);
			m_i_NextIndex = -1;
		}
		return true;
	}

	/**
	 * True when an ad comes before the song just made current: the ad screen pauses it and starts
	 * it when the ad is over (Activity_Player.onActivityResult_). Songs played ad-free or from the
	 * device, and songs started while the player isn't on screen, have none.
	 */
	private boolean adBeforeSong() {
		if (Common.g_adFreeMode || !m_S_CurrentSong.getIsTrebelSong() || adFreeEntry() != null
				|| !Common.activityVisible || !Common.isPlayerViewVisible
				|| ++Common.g_playVideoAudioAdBeforeSongPlayCount < Common.g_playVideoAudioAdBeforeSong) {
			return false;
		}
		Common.g_playVideoAudioAdBeforeSongPlayCount = 0;
		Activity_Player.startVideoActivity(0);
		return true;
	}

	/** Prepares the song that follows on the other player, so it can be chained. */
	private void prepareNext() {
		if (!isPrepared(mCurrentMediaPlayer)) {
			return;
		}
		int l_i_Other = 3 - mCurrentMediaPlayer;
		getCurrentMediaPlayer().setNextMediaPlayer(null);
		reset(l_i_Other);
		m_i_NextIndex = m_i_RepeatMode == 2 ? -1 : nextIndex(false);
		if (m_i_NextIndex >= 0) {
			Song l_S_Next = songAt(m_i_NextIndex);
			if (viewState(l_S_Next).equals("2") || !load(l_i_Other, l_S_Next)) {
				m_i_NextIndex = -1;
			}
		}
	}

	/** The index after the current one; past the end a skip wraps when repeating, a song's end only when repeating all. */
	private int nextIndex(boolean a_b_Skip) {
		if (m_AL_Order.isEmpty()) {
			return -1;
		}
		if (m_i_Index + 1 < m_AL_Order.size()) {
			return m_i_Index + 1;
		}
		return (a_b_Skip ? m_i_RepeatMode != 0 : m_i_RepeatMode == 1) ? 0 : -1;
	}

	/** Settles what was played and empties both players. */
	private void stopPlayers() {
		if (isPlayingMusic()) {
			mPlayerEndPos = getCurrentMediaPlayer().getCurrentPosition();
			charge();
		}
		reset(1);
		reset(2);
		m_i_NextIndex = -1;
	}

	private void reset(int a_i_Player) {
		setPrepared(a_i_Player, false);
		player(a_i_Player).reset();
		if (m_SP_Proxies[a_i_Player - 1] != null) {
			m_SP_Proxies[a_i_Player - 1].stop();
			m_SP_Proxies[a_i_Player - 1] = null;
		}
	}

	private MediaPlayer player(int a_i_Player) {
		return a_i_Player == 1 ? m_MP_Player1 : m_MP_Player2;
	}

	private boolean isPrepared(int a_i_Player) {
		return a_i_Player == 1 ? mMediaPlayerPrepared : mMediaPlayer2Prepared;
	}

	private void setPrepared(int a_i_Player, boolean a_b_Prepared) {
		if (a_i_Player == 1) {
			mMediaPlayerPrepared = a_b_Prepared;
		} else {
			mMediaPlayer2Prepared = a_b_Prepared;
		}
	}

	public MediaPlayer getMediaPlayer() {
		return m_MP_Player1;
	}

	public MediaPlayer getMediaPlayer2() {
		return m_MP_Player2;
	}

	public MediaPlayer getCurrentMediaPlayer() {
		return player(mCurrentMediaPlayer);
	}

	public boolean isMediaPlayerPrepared() {
		return mMediaPlayerPrepared;
	}

	public boolean isMediaPlayer2Prepared() {
		return mMediaPlayer2Prepared;
	}

	public boolean isPlayingMusic() {
		return isPrepared(mCurrentMediaPlayer) && getCurrentMediaPlayer().isPlaying();
	}

	public Song getCurrentSong() {
		return m_S_CurrentSong;
	}

	/** Cursor positions of the queue's songs, in playing order. */
	public ArrayList<Integer> getPlaybackIndecesList() {
		return m_AL_Order;
	}

	public boolean isAtEndOfQueue() {
		return m_i_Index >= m_AL_Order.size() - 1;
	}

	/** Resumes the current song where it stands. */
	public void start() {
		if (isPrepared(mCurrentMediaPlayer)) {
			getCurrentMediaPlayer().start();
			mPlayerStartPos = getCurrentMediaPlayer().getCurrentPosition();
			updateNotification();
		}
	}

	public void pause() {
		if (isPlayingMusic()) {
			getCurrentMediaPlayer().pause();
			mPlayerEndPos = getCurrentMediaPlayer().getCurrentPosition();
			charge();
			updateNotification();
		}
	}

	/** pause(), and the player screen shows it. */
	public void pausePlayback() {
		pause();
		send(update("UpdatePlabackPause"));
	}

	/** Resumes the current song; one that isn't prepared (its source failed) is loaded again from its path. */
	public void startPlayback() {
		if (m_S_CurrentSong == null) {
			return;
		}
		if (isPrepared(mCurrentMediaPlayer)) {
			start();
			send(update("UpdatePlabackPlay"));
		} else {
			playSong(m_i_Index);
		}
	}

	public void togglePlaybackState() {
		if (isPlayingMusic()) {
			pausePlayback();
		} else if (have_coins()) {
			startPlayback();
		}
	}

	public void skipToNextTrack() {
		int l_i_Next = nextIndex(true);
		if (l_i_Next >= 0) {
			playSong(l_i_Next);
		}
	}

	public void skipToPreviousTrack() {
		if (!m_AL_Order.isEmpty()) {
			playSong(m_i_Index > 0 ? m_i_Index - 1 : (m_i_RepeatMode != 0 ? m_AL_Order.size() - 1 : 0));
		}
	}

	/** Plays the song at a_i_Index of the queue. */
	public void skipToTrack(int a_i_Index) {
		if (a_i_Index >= 0 && a_i_Index < m_AL_Order.size()) {
			playSong(a_i_Index);
		}
	}

	public void seek(long a_l_Position) {
		if (isPrepared(mCurrentMediaPlayer)) {
			getCurrentMediaPlayer().seekTo((int) a_l_Position);
		}
	}

	public int getRepeatMode() {
		return m_i_RepeatMode;
	}

	public void setRepeatMode(int a_i_Mode) {
		m_i_RepeatMode = a_i_Mode;
		if (isPrepared(mCurrentMediaPlayer)) {
			getCurrentMediaPlayer().setLooping(a_i_Mode == 2);
		}
		prepareNext();
	}

	/** Repeat modes are 0, 1 and 2 only: no A-B range is ever set, so there is none to clear. */
	public void clearABRepeatRange() {
	}

	public boolean isShuffleOn() {
		return m_b_Shuffle;
	}

	/** Shuffles the queue with the current song first, or puts it back in library order. */
	public boolean toggleShuffleMode() {
		m_b_Shuffle = !m_b_Shuffle;
		if (!m_AL_Order.isEmpty()) {
			orderQueue(m_AL_Order.get(m_i_Index));
			prepareNext();
		}
		return m_b_Shuffle;
	}

	/** The ad-free play bought for the current song and not yet paid, or null. */
	private HashMap<String, String> adFreeEntry() {
		for (HashMap<String, String> l_HM_Song : Common.AdFreeSongList) {
			if ("0".equals(l_HM_Song.get("played")) && m_S_CurrentSong.getTrebelSongId().equals(l_HM_Song.get("track_id"))) {
				return l_HM_Song;
			}
		}
		return null;
	}

	/** False only when the current song's ad-free play is still to be paid and the coins don't cover it. */
	public boolean have_coins() {
		return m_S_CurrentSong == null || !m_S_CurrentSong.getIsTrebelSong() || adFreeEntry() == null
				|| Common.g_i_coins_spend >= Common.g_AdFreePlayCost;
	}

	/**
	 * Settles the span from mPlayerStartPos to mPlayerEndPos of a Trebel song: a locked song bought
	 * ad-free is paid on its first play, and the play is reported. Both positions go back to 0.
	 */
	public void charge() {
		long l_l_Seconds = (mPlayerEndPos - mPlayerStartPos) / 1000;
		mPlayerStartPos = 0;
		mPlayerEndPos = 0;
		if (l_l_Seconds <= 0 || m_S_CurrentSong == null || !m_S_CurrentSong.getIsTrebelSong()) {
			return;
		}
		HashMap<String, String> l_HM_AdFree = adFreeEntry();
		int l_i_Coins = 0;
		if (l_HM_AdFree != null) {
			l_HM_AdFree.put("played", "1");
			l_i_Coins = Common.g_AdFreePlayCost;
			mApp.AddPurchasedCoins(-l_i_Coins, true);
			mApp.Mixpanel_Spend_OR_Charge_Coins("Spent on Ad-Free Plays", -l_i_Coins);
			mApp.upodateCoinsView();
		}
		InfoTrack1 l_IT_Track = mApp.getDBAccessHelper().dbTrack.getProduct(m_S_CurrentSong.getTrebelSongId());
		if (l_IT_Track == null) {
			l_IT_Track = new InfoTrack1();
		}
		mApp.Mixpanel_Analytics_Track_Action("Song Played", m_S_CurrentSong.getTitle(), m_S_CurrentSong.getAlbum(),
				m_S_CurrentSong.getArtist(), l_IT_Track.trackId, l_IT_Track.Licensor, l_IT_Track.primaryGenreName, l_l_Seconds,
				Common.g_adFreeMode || l_HM_AdFree != null ? "Spent on Ad-Free Plays" : "Spent on Locked Streams", "" + l_i_Coins);
	}

	private Intent update(String... a_ST_Extras) {
		Intent l_I_Intent = new Intent(UPDATE_UI);
		for (String l_ST_Extra : a_ST_Extras) {
			l_I_Intent.putExtra(l_ST_Extra, "");
		}
		return l_I_Intent;
	}

	/** update() that also tells the player screen the current song and its layout. */
	private Intent songChanged(String... a_ST_Extras) {
		return update(a_ST_Extras).putExtra("UpdatePlabackControls", viewState(m_S_CurrentSong))
				.putExtra("yt_id", m_S_CurrentSong.getYTID());
	}

	private void send(Intent a_I_Intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(a_I_Intent);
	}

	/** The playing notification, with the player receivers as its buttons; it keeps the service in the foreground. */
	private void updateNotification() {
		if (m_S_CurrentSong == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		boolean l_b_Playing = isPlayingMusic();
		NotificationCompat.Builder l_NCB_Builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.t_ic_trebel)
				.setContentTitle(m_S_CurrentSong.getTitle())
				.setContentText(m_S_CurrentSong.getArtist())
				.addAction(R.drawable.ic_t_media_rew, getString(R.string.notification_previous), pending(PreviousBroadcastReceiver.class))
				.addAction(l_b_Playing ? R.drawable.ic_t_media_pause : R.drawable.ic_t_media_play,
						getString(l_b_Playing ? R.string.notification_pause : R.string.notification_play), pending(PlayPauseBroadcastReceiver.class))
				.addAction(R.drawable.ic_t_media_ff, getString(R.string.notification_next), pending(NextBroadcastReceiver.class))
				.addAction(0, getString(R.string.notification_close), pending(StopServiceBroadcastReceiver.class));
		Intent l_I_Launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (l_I_Launch != null) {
			l_NCB_Builder.setContentIntent(PendingIntent.getActivity(this, 0, l_I_Launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		startForeground(NOTIFICATION_ID, l_NCB_Builder.build());
	}

	private PendingIntent pending(Class<?> a_C_Receiver) {
		return PendingIntent.getBroadcast(this, 0, new Intent(this, a_C_Receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
