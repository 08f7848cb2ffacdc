// Stand-in for the ad SDK's banner listener (AdListener): onAdFailedToLoad(error) when the banner failed to
// load, onAdLoaded() when it loaded. Both do nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdOpened, onAdClicked and onAdClosed.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
