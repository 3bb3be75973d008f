// Stand-in for the ad SDK's full-screen ad, which is not rebuilt here.
package com.inappertising.ads.interstitial.ads;

public class Interstitial {

    public interface InterstitialListener {
        void onAdLoaded(Interstitial interstitial);
        void onAdLoadFailed(Interstitial interstitial);
        void onAdReady(Interstitial interstitial);
        void onAdReadyFailed(Interstitial interstitial);
    }
}
