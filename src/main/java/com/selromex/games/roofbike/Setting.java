/*
 * Compile-time constants read across the game: logging and debug switches, the store URL, the ad
 * and analytics ids, and physics values. RoofBikeActivity treats an empty ad or analytics id as
 * switching that feature off, and ADMOB_FIRST picks the starting full-screen ad network.
 */
package com.selromex.games.roofbike;

public class Setting {
	
	public final static boolean ENABLE_LOG     			 = true;
	public final static boolean DEBUG_WORLD    			 = false;
	public final static boolean DEBUG_GAME     			 = false;
	public final static boolean LOG_FPS		   			 = false;
	public static final String MARKET_URL     			 = "https://play.google.com/store/apps/details?id=com.selromex.games.roofbike";
	// false = adbuddiz, true = admob
	public static final boolean ADMOB_FIRST 			 = true;
	
	public static final String ADMOB_BANNER     		 = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static final String ADMOB_INTERSTITIAL     	 = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	public static final String ADBUDDIZ     			 = "";
	public static final String ANALYTIC_ID				 = "";
	
	public final static float GRAVITY                    = 15f;
	public final static float JUMP_IMPULSE		         = 50f;
	public final static float WHEEL_TORQUE               = 24f;


}
