// Stand-in for AdColony's old SDK: an ad handed to the ad listeners.
package com.jirbo.adcolony;

public class AdColonyAd {
}
