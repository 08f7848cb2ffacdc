// Stand-in for the ad SDK's full-screen ad callback (FullScreenContentCallback): onAdDismissedFullScreenContent()
// when the ad was closed, onAdFailedToShowFullScreenContent(error) when it could not be shown,
// onAdShowedFullScreenContent() once it is on screen. Each does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClicked() and onAdImpression() callbacks.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
