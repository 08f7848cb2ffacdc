/*
 * Handles the outcome of a rewarded-ad load for the client screen. Either way, the client's
 * progress dialog is closed first. A loaded ad is then shown in the AdLoader's activity, while a
 * failed load shows an error message on the client.
 */
package app.ads;

import android.app.ProgressDialog;

import a.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Result of the rewarded ad load started by RewardAdClickListener: the client's progress dialog closes,
 * and a loaded ad is shown; its reward gives the two hours the add-time dialog offers.
 */
public final class RewardLoadCallback extends RewardedAdLoadCallback {

    // The add-time dialog offers two more hours (7200000 ms).
    private static final int REWARD_HOURS = 2;

    public final AdLoader adManager;
    public final OpenVPNClient client;

    public RewardLoadCallback(AdLoader adManager, OpenVPNClient client) {
        this.adManager = adManager;
        this.client = client;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        closeProgress();
        ad.show(adManager.activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward() {
                // Passes the REWARD_HOURS count; turning it into time is up to onRewarded.
                client.onRewarded(REWARD_HOURS);
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        closeProgress();
        OpenVPNClient.showMessage(client, "โหลดวีดีโอไม่สำเร็จ กรุณาลองใหม่ภายหลัง", "error");
    }

    private void closeProgress() {
        // Read at call time, because the dialog may have been dismissed or replaced while the ad
        // loaded; a null or already hidden dialog is left alone.
        ProgressDialog progress = client.progressDialog;
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
