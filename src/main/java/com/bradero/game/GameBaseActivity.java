package com.bradero.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.bradero.ghsdk.AppsFlyer;
import com.bradero.lib.GF2Activity;
import com.bradero.lib.GF2BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * GameBaseActivity is an extension of GF2Activity with hooks for third-party services
 * such as facebook, interstitial ads and AppsFlyer tracking.
 * 
 * Game projects can simply add logic by overriding / extending GameBaseActivity methods
 *
 */
public class GameBaseActivity extends GF2Activity {
	
	// FACEBOOK PLUGIN
	protected static native void nativeOnFacebookLoginCancel();
    protected static native void nativeFacebookUserDataCollected(String json, String email, String firstName, String lastName, String birthDate);
    protected static native void nativeOnFacebookAutoLoginSuccess();
    protected static native void nativeOnFacebookLoginError();
    protected static native void nativeOnFacebookLoginSuccess();
    protected static native void nativeOnFacebookLogout();
    
    // INTERSTITIAL ADS PLUGIN
    protected static native void nativeOnInterstitialAdClose();
	protected static native void nativeOnInterstitialAdFail();
	protected static native void nativeOnInterstitialAdLeaveApplication();
	protected static native void nativeOnInterstitialAdOpen();
	protected static native void nativeOnInterstitialAdReceive();
	
	protected void trackCurrentPlayerId() {
	}
	
    /**
     * Set in onCreate and false until then. While it is false, facebookPost, trackEventAppsFlyer
     * and trackEventAppsFlyerAsync do nothing.
     */
    public static boolean usingSDK;
    
    protected GameBaseActivity() {
    }
    
    /** Overridden methods */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("[GH] GameBaseActivity Store ID: ", getStoreID());
		// Any store ID other than "vanilla" turns on the SDK hooks. usingSDK is static, so the
		// static helpers below read the value left by the most recent onCreate.
		if(getStoreID().equals("vanilla")) {
			usingSDK = false;
		}
		else {
			usingSDK = true;
		}
		
		Log.d("[GH] GameBaseActivity ", "OnCreate end");
	}

	public static boolean isLargeScreen() {
		GF2BaseActivity mainActivity_ = mainActivity.get();     
		// No held main activity counts as not large.
		if (mainActivity_ == null) return false;
		// screenLayout packs several fields, and the mask keeps only the size bits. Size values
		// ascend, so both LARGE and XLARGE count as large.
		int screenSize = mainActivity_.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
	public void onLowMemory() { 
		super.onLowMemory();
		
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
    }
	
	@Override
	public boolean interstitialPresent() {
		Log.d("GameActivity", "interstitialPresent");
		// This class presents no interstitial and always reports none shown.
		return false;
	}
    
    /**
     * Public Functions
     * This is the functions that can be triggered by a game or other SDK
     */
    
    /**
     * Post (messages and images) to facebook wall
     * 
     * @param name    Name of the post (placed under the picture)
     * @param caption Caption of the post (placed under the description)
     * @param description Description of the post / message
     * @param link Link of the post (if options are the same)
     * @param picture Picture destination of the post
     * @param tag Key to labeling the post on the origin system (key used for logs and statistics)
     */
	public static void facebookPost(String name, String caption, String description, String link,
			String picture, String tag) {
		if(usingSDK){
			// The held main activity must be a GameBaseActivity, or this cast throws.
			GameBaseActivity gameBaseActivity = (GameBaseActivity) mainActivity.get();
			gameBaseActivity.postMessage(name, caption, description, link, picture, tag);
		}
	}
	
	/**
	 * Post to facebook; does nothing here, subclasses may override it.
	 */
	protected void postMessage(String name, String caption, String description, String link,
			String picture, final String tag) {
	}
	
	/**
     * Tracks a purchase
     *
     * @param price amount of money spent
     * @param productId id of the purchased product
     * @param currency currency of money spent
     */
	protected void trackPurchase(float price, String productId, String currency) {
        
		// The price is passed as text. For example, 4.99f becomes "4.99".
		nativePurchaseTrackingDetails(productId, currency, Float.toString(price));
	}
	
	protected void trackEventAppsFlyer(String eventName, String eventValues) {
		if(usingSDK) {
			Log.d("AppsFlyer", "AppsFlyer event: " + eventName);
			Log.d("AppsFlyer", "AppsFlyer event params: " + eventValues);
			Map<String, Object> eventParams = new HashMap<String, Object>();
			// This event expects "url;game_id". Every other event expects key=value pairs joined
			// by '&'.
			if(eventName.equals("more_games_game_clicked")) {
				String[] data = eventValues.split(";");
				eventParams.put("url", data[0]);
				eventParams.put("game_id", data[1]);
			}
			else {
				String[] paramsStrings = eventValues.split("&");
				if(paramsStrings.length>0) {
					for(int i=0; i<paramsStrings.length; i++) {
						String[] paramKeyVal = paramsStrings[i].split("=");
						// Pairs that don't split into exactly two parts are dropped, for example
						// "a=b=c", "flag" or "a=".
						if(paramKeyVal.length==2) eventParams.put(paramKeyVal[0], paramKeyVal[1]);
					}
				}
			}
			AppsFlyer.trackEvent(eventName, eventParams);
		}
	}
	
	public static void trackEventAppsFlyerAsync(final String eventName, final String eventValues) {
		Log.d("AppsFlyer", "track android async: " + eventName);

		// Nothing is queued when the SDK is off or no activity is held.
		if(usingSDK && mainActivity!=null) {
			final GameBaseActivity activity = (GameBaseActivity) mainActivity.get();
			if(activity != null) {
				// The work is posted to the UI thread, so this can be called from any thread and
				// returns before the event is handled.
				activity.runOnUiThread(new Runnable() {
			        @Override 
			        public void run() {
			        	activity.trackEventAppsFlyer(eventName, eventValues);
			        }
				});
			}
		}
	}

	/**
	 * USER AGENT
	 */
	public static String getDefaultUserAgentString() {
		return System.getProperty("http.agent");
    }
}
