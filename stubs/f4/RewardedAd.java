// Stand-in for the ad SDK's rewarded ad (RewardedAd): show(activity, listener) shows a full-screen
// placeholder and grants the reward as soon as it is on screen. An ad shows once.
package f4;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

public class RewardedAd {

    public interface OnReward {
        void onReward();
    }

    private boolean shown;

    public boolean show(Activity activity, final OnReward listener) {
        if (shown || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        shown = true;
        MobileAds.showFullScreen(activity, "Rewarded ad", () -> {
            if (listener != null) {
                listener.onReward();
            }
        }, null);
        return true;
    }
}
