// Stand-in for the ad SDK's interstitial load callback (InterstitialAdLoadCallback): hears on the main thread
// the loaded ad, or the load error.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    /**
     * Both abstract here, where the SDK gives them empty bodies.
     */
    public abstract void onAdLoaded(InterstitialAd ad);

    public abstract void onAdFailedToLoad(LoadAdError error);
}
