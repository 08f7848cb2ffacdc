// Stand-in for the ad SDK's reward listener (OnUserEarnedRewardListener): onUserEarnedReward() once the user
// has earned the reward (the SDK's own also hands over a RewardItem, which the app does not read).
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward();
}
