// Stand-in for AdColony's old SDK: told when an ad starts and when the attempt to show it ends.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
	void onAdColonyAdStarted(AdColonyAd a_ACA_Ad);

	void onAdColonyAdAttemptFinished(AdColonyAd a_ACA_Ad);
}
