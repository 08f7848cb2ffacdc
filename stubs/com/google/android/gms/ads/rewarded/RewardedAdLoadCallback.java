// Stand-in for the ad SDK's rewarded ad load callback (RewardedAdLoadCallback): called on the main thread
// with the loaded ad, or with the load error.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
