package com.purplebrain.adbuddiz.sdk;

/** Stand-in for the AdBuddiz SDK's error: why an ad was not shown. */
public enum AdBuddizError {
	NO_AD_CACHED
}
