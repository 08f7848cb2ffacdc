// Stand-in for the ad SDK's initialisation listener (OnInitializationCompleteListener):
// onInitializationComplete() once the SDK has started (the SDK's own also hands over an InitializationStatus,
// which the app does not read).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
