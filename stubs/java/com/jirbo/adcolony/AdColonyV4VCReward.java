// Stand-in for AdColony's old SDK: the reward of a watched video ad, paid when it was seen to its end.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

	private final boolean m_b_Success;

	AdColonyV4VCReward(boolean a_b_Success) {
		m_b_Success = a_b_Success;
	}

	public boolean success() {
		return m_b_Success;
	}
}
