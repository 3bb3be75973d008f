// Stand-in for the ad SDK, which is not rebuilt here: it shows no ad and logs each call.
package com.inappertising.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.inappertising.ads.interstitial.ads.Interstitial;

public class SDKManager {
    private static final String TAG = "SDKManager";
    private static Interstitial.InterstitialListener fullscreenListener;

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void showDrawer(Activity activity) {
        Log.d(TAG, "showDrawer " + activity.getLocalClassName());
    }

    public static void setFullscreenListener(Interstitial.InterstitialListener listener) {
        Log.d(TAG, "setFullscreenListener");
        fullscreenListener = listener;
    }

    public static void preloadFullscreenAd() {
        Log.d(TAG, "preloadFullscreenAd");
        Interstitial ad = new Interstitial();
        fullscreenListener.onAdLoaded(ad);
        fullscreenListener.onAdReady(ad);
    }

    public static void showFullscreenAd() {
        Log.d(TAG, "showFullscreenAd");
    }
}
