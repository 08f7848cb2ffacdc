// Stand-in for the ad SDK's interstitial ad (InterstitialAd): load(...) loads at once when the device is
// online (the result reaches the callback on the main thread); show(activity) shows a full-screen
// placeholder, setFullScreenContentCallback(callback) sets the callback that hears
// onAdShowedFullScreenContent() when it is on screen and onAdDismissedFullScreenContent() when the user
// closes it. The show runs on the main thread after show() returns, so a callback set right after show()
// hears it. An ad shows once: showing it again reports onAdFailedToShowFullScreenContent(error).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * A concrete class lacking getAdUnitId(), getResponseInfo() and setImmersiveMode(), where the
 * SDK's InterstitialAd is abstract and has them.
 */
public class InterstitialAd {

    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(final Context context, final String adUnitId, AdRequest request,
            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(LoadAdError.INVALID_REQUEST, "Invalid request: no ad unit id"));
                } else if (!MobileAds.isOnline(context)) {
                    callback.onAdFailedToLoad(new LoadAdError(LoadAdError.NETWORK_ERROR, "Network error: no connection"));
                } else {
                    callback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                    }
                    return;
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(2, "The activity is gone."));
                    }
                    return;
                }
                shown = true;
                MobileAds.showFullScreen(activity, "Ad", () -> {
                    if (callback != null) {
                        callback.onAdShowedFullScreenContent();
                    }
                }, () -> {
                    if (callback != null) {
                        callback.onAdDismissedFullScreenContent();
                    }
                });
            }
        });
    }
}
