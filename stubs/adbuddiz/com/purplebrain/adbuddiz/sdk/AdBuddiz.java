package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

/**
 * Stand-in for the AdBuddiz SDK, which no registry serves: it shows no ad. With a key, cacheAds
 * caches one and showAd uses it up, telling the delegate as the SDK would.
 */
public class AdBuddiz {
	private static String publisherKey;
	private static AdBuddizDelegate delegate;
	private static boolean cached;

	public static void setPublisherKey(String key) {
		publisherKey = key;
	}

	public static void setDelegate(AdBuddizDelegate listener) {
		delegate = listener;
	}

	public static void cacheAds(Activity activity) {
		if (publisherKey != null) {
			cached = true;
			delegate.didCacheAd();
		}
	}

	public static boolean isReadyToShowAd(Activity activity) {
		return cached;
	}

	public static void showAd(Activity activity) {
		if (cached) {
			cached = false;
			delegate.didShowAd();
			delegate.didHideAd();
		} else {
			delegate.didFailToShowAd(AdBuddizError.NO_AD_CACHED);
		}
	}
}
