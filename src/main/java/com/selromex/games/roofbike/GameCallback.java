/*
 * Carries the game's requests to its host: numbered messages, named events and tracked screens.
 */
package com.selromex.games.roofbike;

/**
 * What the game asks of its Android host: see RoofBikeActivity for the message codes.
 */
public interface GameCallback {
	public void sendMessage(int msg);

	public void sendEvent(String eventName);

	public void trackScreen(String screenName);
}
