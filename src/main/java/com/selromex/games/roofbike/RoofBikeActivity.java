/*
 * Hosts the libGDX game in a full-screen Android activity and turns integer messages from the game
 * into actions: showing or hiding a bottom banner, loading and showing full-screen ads, opening
 * the store page, sharing, and sending analytics hits. onCreate stacks the game view and a hidden
 * banner container in one RelativeLayout, starts the banner load when a unit id is set, creates
 * the tracker, and picks the starting full-screen ad network from Setting. Full-screen ad calls
 * route through the useAdbuddiz flag. The ad listeners flip that flag when one network fails, so
 * later loads and shows go to the other network.
 */
package com.selromex.games.roofbike;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import java.util.ArrayList;
import java.util.List;

public class RoofBikeActivity extends AndroidApplication {
	private static final String TAG = "RoofBikeActivity";
	
	private ViewGroup  bannerContainer;
	private RelativeLayout mainView;
	private RelativeLayout.LayoutParams bannerParams;
	
    private AdView      bannerView;
	private InterstitialAd interstitial;
	/**
	 * True when an AdMob interstitial unit id is set; the AdBuddiz failure callback also reads it
	 * to decide whether to switch back to AdMob.
	 */
	private boolean enableAdmobInterstitials;
	/**
	 * Guards loadAdmobInterstitial so that only one request runs per shown ad; it is cleared after
	 * a show or a failed load.
	 */
	private boolean interstitialHasInited = false;
	private boolean enableAdbuddiz;
	/**
	 * Chooses the network used by loadFullAds and showFullAds; it starts from ADMOB_FIRST and is
	 * rewritten by the ad listeners.
	 */
	private boolean useAdbuddiz = false;
	/**
	 * Stays null when no analytics id is set, and then sendEvent and trackScreen only log.
	 */
	private Tracker tracker;

	/**
	 * Messages 1 to 4 are posted to the UI thread because they touch views or ad objects; 5 to 7
	 * run on the caller's thread; any other code is only logged.
	 */
	private GameCallback callback = new GameCallback(){
		@Override
		public void sendMessage(int msg) {
			Gdx.app.log(TAG, "sendMessage : " +msg);
			if(msg == 1){
				RoofBikeActivity.this.runOnUiThread(new Runnable(){
				    public void run() {
				    	showBanner();
				    }
				  });
			}else if(msg == 2){
				RoofBikeActivity.this.runOnUiThread(new Runnable(){
				    public void run() {
				    	hideBanner();
				    }
				  });
			}else if(msg == 3){
				RoofBikeActivity.this.runOnUiThread(new Runnable(){
				    public void run() {
				    	loadFullAds();
				    }
				  });
			}else if(msg == 4){
				RoofBikeActivity.this.runOnUiThread(new Runnable(){
				    public void run() {
				    	showFullAds();
				    }
				  });
			}else if(msg == 5){
		          // An ACTION_VIEW intent on the store URL lets the system pick an app that can
		          // open it.
		          Uri uri = Uri.parse(Setting.MARKET_URL); 
		          Intent it = new Intent(Intent.ACTION_VIEW, uri);
		          startActivity(it); 
			}else if(msg == 6){
				// The fragment is matched against the package and activity names of share targets;
				// with no match, the generic chooser opens instead.
				shareApp("face");
				this.sendEvent("fb_share");
			}else if(msg == 7){
				shareApp("twitter"); // go to twitter app
				this.sendEvent("twitter_share");
			}
		}

		@Override
		public void sendEvent(String eventName) {
			Gdx.app.log("JunhgleBikeActivity", "sendEvent = " + eventName);
			if(tracker != null){
				// Every event uses category "game" and action "event", so events are told apart
				// only by their label.
				tracker.send(new HitBuilders.EventBuilder()
			    .setCategory("game")
			    .setAction("event")
			    .setLabel(eventName)
			    .build());
			}
		}

		@Override
		public void trackScreen(String screenName) {
			Gdx.app.log("JunhgleBikeActivity", "trackScreen = " + screenName);
			if(tracker != null){
				// The screen name is set on the tracker itself, so it also applies to later hits
				// until it is changed.
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}
		
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        mainView = new RelativeLayout(this);
        this.setContentView(mainView);

        // The callback is the game's only path back to the activity for ads, sharing and
        // analytics.
        View gameView = initializeForView(new RoofBike(callback));
        mainView.addView(gameView);
        
        bannerParams = new RelativeLayout.LayoutParams(
         			            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The container starts GONE and message 1 reveals it; the AdView is added into it only
        // once its first ad has loaded.
        bannerContainer = new LinearLayout(this);
        mainView.addView(bannerContainer, bannerParams);
        bannerContainer.setVisibility(View.GONE);
        
        // init 
        if(!Setting.ADMOB_BANNER.equals("") && Setting.ADMOB_BANNER != null){
        	// A banner load is started only when the banner unit id is non-empty.
        	new AdmobBannerTask().execute();
        }
        
        if(!Setting.ANALYTIC_ID.equals("") && Setting.ANALYTIC_ID != null){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(Setting.ANALYTIC_ID);
        }
        // check initinterstitial
        if(Setting.ADMOB_INTERSTITIAL.equals("") || Setting.ADMOB_INTERSTITIAL == null){
        	enableAdmobInterstitials = false;
        }else{
        	enableAdmobInterstitials = true;
        }
        // The delegate is registered so that didFailToShowAd can hand full-screen ads back to
        // AdMob.
        if(Setting.ADBUDDIZ.equals("") || Setting.ADBUDDIZ == null){
        	enableAdbuddiz = false;
        }else{
        	enableAdbuddiz = true;
        	AdBuddiz.setPublisherKey(Setting.ADBUDDIZ);
        	AdBuddiz.setDelegate(adbuddizListener);
        }
        
        // true starts with AdMob, false starts with AdBuddiz.
        if(Setting.ADMOB_FIRST){
        	useAdbuddiz = false;
        }else{
        	useAdbuddiz = true;
        }

    }
    
    /**
     * Used when no share target matches a requested fragment: a plain-text chooser listing every
     * app that accepts the title and store link.
     */
    private void shareApp(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareTitle = "Roof Bike";
		String shareBody =  "Check out this great game : ";
		shareBody += Setting.MARKET_URL;
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
    
    /**
     * Queries every activity that handles text/plain ACTION_SEND and keeps those whose package or
     * activity name contains nameApp. For example, with two matches the first becomes the
     * chooser's main intent and the second is passed as an initial intent. With none it falls back
     * to the generic share, and with no share handler at all nothing opens.
     */
    private void shareApp(String nameApp){
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
	    if (!resInfo.isEmpty()) {
	        for (ResolveInfo info : resInfo) {	            
	            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    		sharingIntent.setType("text/plain");
	    		String shareTitle = "Roof Bike";
	    		String shareBody =  "Check out this great game : ";
	    		shareBody += Setting.MARKET_URL;
	            // Both names are lowercased first, so nameApp must itself be lowercase to match.
	            if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
	            	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
	        		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
	                sharingIntent.setPackage(info.activityInfo.packageName);
	                targetedShareIntents.add(sharingIntent);
	            }
	        }
	        if(targetedShareIntents.size() == 0){
	        	shareApp();
	        }else{
	        	// remove(0) takes the main intent out of the list so that it is not offered twice.
	        	Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
	    	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
	    	    startActivity(chooserIntent);
	        }
	    }
    }
    
    private void showBanner(){
    	Gdx.app.log(TAG, "show banner");
    	bannerContainer.setVisibility(View.VISIBLE);
    }
    
    private void hideBanner(){
    	Gdx.app.log(TAG, "hide banner");
    	bannerContainer.setVisibility(View.GONE);
    }
    
    private void loadFullAds(){
    	if(useAdbuddiz){
    		Gdx.app.log(TAG, "loadFullAds adbuddiz");
        	loadAdbuddiz();
        }else{
        	Gdx.app.log(TAG, "loadFullAds admob");
        	loadAdmobInterstitial();
        }
    }
    
    /**
     * Each branch shows an ad only when one is ready; otherwise the request is dropped and not
     * queued.
     */
    private void showFullAds(){
    	if(useAdbuddiz){
        	showAdbuddiz();
        }else{
            showAdmobInterstitial();
        }
    }
    
	/**
	 * The flag is set even when interstitials are disabled, so repeated message 3 calls make no
	 * further requests until a show or a failure clears it.
	 */
	private void loadAdmobInterstitial(){
    	if(!interstitialHasInited){
    		interstitialHasInited = true;
			if(enableAdmobInterstitials){
			 	new AdmobInterstitialsTask().execute();
			}
    	}
    }
    
    private void showAdmobInterstitial(){
        if(interstitial != null){
 		   Gdx.app.log(TAG, "show interstitials");
 		   if(interstitial.isLoaded()){
 		       interstitial.show();
 		       // Clearing the flag here lets the next message 3 fetch a fresh ad; an unloaded ad
 		       // leaves it set, so no second request starts.
 		       interstitialHasInited = false;
 		   }else{
 			   Gdx.app.log(TAG, "... not loaded yet, skip it");
 		   }
 	    }
    }
    
    private void loadAdbuddiz(){
    	if(enableAdbuddiz){
    		// Only preloads; showAdbuddiz later shows an ad when the SDK reports one is ready.
    		AdBuddiz.cacheAds(this);
        }
    }
    private void showAdbuddiz(){
    	if(enableAdbuddiz){
        	if(AdBuddiz.isReadyToShowAd(this)) {
        	    AdBuddiz.showAd(this);
        	}
        }
    }
    
    /**
     * onPostExecute runs on the UI thread, where the AdView is configured and its request is
     * started.
     */
    private class AdmobBannerTask extends AsyncTask<Void,Void,AdView>{
    	  @Override
    	  protected AdView doInBackground(Void... params) {
    		  return new AdView(RoofBikeActivity.this);
    	  }
    	  
    	  @Override  
    	  protected void onPostExecute(AdView result) {
			  bannerView = result;
			  bannerView.setAdSize(AdSize.BANNER);
			  bannerView.setAdUnitId(Setting.ADMOB_BANNER);
			  AdRequest adRequest = new AdRequest.Builder()
			  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			  .addTestDevice("YOUR_TEST_DEVICE_ID")
		      .build();
		      bannerView.setAdListener(bannerListener);
		      bannerView.loadAd(adRequest);
	          Gdx.app.log(TAG, "load banner");
    	  }
    	  
    }
    
    /**
     * The InterstitialAd is created once and reused, and only a new request is built for each
     * load; loadAd runs in onPostExecute on the UI thread.
     */
    private class AdmobInterstitialsTask extends AsyncTask<Void,Void,AdRequest>{
    	@Override
    	protected AdRequest doInBackground(Void... params) {
    		Gdx.app.log(TAG, "init Interstitial");
      	    AdRequest adRequest = new AdRequest.Builder()
      	    .addTestDevice("YOUR_TEST_DEVICE_ID")
      	    .build();
    		if(interstitial == null){
        	    interstitial = new InterstitialAd(RoofBikeActivity.this);
        	    interstitial.setAdUnitId(Setting.ADMOB_INTERSTITIAL);
        	    interstitial.setAdListener(interstitialListener);
    		}
    		return adRequest;
    	}
    	
    	@Override  
    	protected void onPostExecute(AdRequest result) {
    		if(result != null){
    			interstitial.loadAd(result);
    		}
    	}
    }
	
	private AdListener bannerListener = new AdListener() {
	    public void onAdLoaded() {
        	Gdx.app.log(TAG, "banner loaded");
        	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		     LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        		);
	    	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	// Later banner refreshes call onAdLoaded again, and adding a view that already has a
	    	// parent throws, so the view is added only once.
	    	if(bannerView.getParent() == null){
	    		bannerContainer.addView(bannerView, layoutParams);
	    	}
	    	super.onAdLoaded();
	    }
	    
	    public void onAdFailedToLoad(int errorCode){
	    	Gdx.app.log(TAG, "banner failed : " + errorCode);
	    	super.onAdFailedToLoad(errorCode);
	    }
	};
	
	private AdListener interstitialListener = new AdListener() {
	    public void onAdFailedToLoad(int errorCode){
	    	// Hands later loads and shows to AdBuddiz when it is enabled, and allows the next AdMob load.
	    	interstitialHasInited = false;
      	    useAdbuddiz = enableAdbuddiz;
	    	Gdx.app.log(TAG, "interstitial failed, code = " + errorCode);
	    }
	    public void  onAdLoaded(){
	    	Gdx.app.log(TAG, "interstitial loaded");
	    }
	};
	
	/**
	 * Only a failed show changes state here; the other callbacks just log.
	 */
	private AdBuddizDelegate adbuddizListener = new AdBuddizDelegate(){

		@Override
		public void didCacheAd() {
			Gdx.app.log(TAG, "adbuddiz didCacheAd");
		}

		@Override
		public void didClick() {
		}

		@Override
		public void didFailToShowAd(AdBuddizError error) {
			Gdx.app.log(TAG, "adbuddiz didFailToShowAd=" + error);
			// Hands full-screen ads back to AdMob, when it is enabled, after AdBuddiz fails to show.
			useAdbuddiz = !enableAdmobInterstitials;
		}

		@Override
		public void didHideAd() {
			Gdx.app.log(TAG, "adbuddiz didHideAd");
		}

		@Override
		public void didShowAd() {
			Gdx.app.log(TAG, "adbuddiz didShowAd");
		}
	};
}
