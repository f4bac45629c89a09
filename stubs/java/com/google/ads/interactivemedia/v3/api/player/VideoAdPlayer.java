// Stand-in for the IMA SDK's VideoAdPlayer (com.google.ads.interactivemedia.v3.api.player): the app's
// surface that ads play on. The stand-in's ads carry no media, so it is only told when an ad ends.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
	void stopAd();
}
