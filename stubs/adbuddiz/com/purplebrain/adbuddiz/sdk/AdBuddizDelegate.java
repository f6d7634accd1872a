package com.purplebrain.adbuddiz.sdk;

/** Stand-in for the AdBuddiz SDK's listener: what the ad tells its app. */
public interface AdBuddizDelegate {
	void didCacheAd();

	void didClick();

	void didFailToShowAd(AdBuddizError error);

	void didHideAd();

	void didShowAd();
}
