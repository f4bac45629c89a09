// Stand-in for AdColony's old SDK: a rewarded video ad. Shown while the app is resumed and AdColony is
// configured, it starts, "plays" at once to its end and pays its reward; otherwise the attempt ends
// unplayed. No dialogs: the stand-in takes the ad as confirmed.
package com.jirbo.adcolony;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd {

	private AdColonyAdListener m_ACAL_Listener;

	public AdColonyV4VCAd withConfirmationDialog() {
		return this;
	}

	public AdColonyV4VCAd withResultsDialog() {
		return this;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener a_ACAL_Listener) {
		m_ACAL_Listener = a_ACAL_Listener;
		return this;
	}

	public void show() {
		AdColony.g_H_Handler.post(new Runnable() {
			@Override
			public void run() {
				boolean l_b_Plays = AdColony.isConfigured() && AdColony.g_A_Activity != null;
				if (l_b_Plays && m_ACAL_Listener != null)
					m_ACAL_Listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
				if (m_ACAL_Listener != null)
					m_ACAL_Listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
				if (l_b_Plays)
					for (AdColonyV4VCListener l_V4VCL_Listener : new ArrayList<AdColonyV4VCListener>(AdColony.g_L_V4VCListeners))
						l_V4VCL_Listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
			}
		});
	}
}
