// Stand-in for AdColony's old SDK: told of the reward for a watched video ("video for virtual currency").
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onAdColonyV4VCReward(AdColonyV4VCReward a_ACR_Reward);
}
