// Stand-in for the ad SDK's rewarded ad (RewardedAd): show(activity, listener) shows a full-screen
// placeholder and grants the reward as soon as it is on screen. An ad shows once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Unlike the SDK's, has no load(), and show returns boolean, not void.
 */
public class RewardedAd {

    private boolean shown;

    public boolean show(Activity activity, final OnUserEarnedRewardListener listener) {
        if (shown || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        shown = true;
        MobileAds.showFullScreen(activity, "Rewarded ad", () -> {
            if (listener != null) {
                listener.onUserEarnedReward();
            }
        }, null);
        return true;
    }
}
