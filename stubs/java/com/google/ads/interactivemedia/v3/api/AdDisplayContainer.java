// Stand-in for the IMA SDK's AdDisplayContainer: the player and the view group an ad is shown in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

	private VideoAdPlayer m_VAP_Player;
	private ViewGroup m_VG_AdContainer;

	AdDisplayContainer() {
	}

	public void setPlayer(VideoAdPlayer a_VAP_Player) {
		m_VAP_Player = a_VAP_Player;
	}

	public VideoAdPlayer getPlayer() {
		return m_VAP_Player;
	}

	public void setAdContainer(ViewGroup a_VG_AdContainer) {
		m_VG_AdContainer = a_VG_AdContainer;
	}

	public ViewGroup getAdContainer() {
		return m_VG_AdContainer;
	}
}
