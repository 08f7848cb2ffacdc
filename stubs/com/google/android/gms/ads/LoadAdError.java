// Stand-in for the ad SDK's load error (LoadAdError): the error a failed banner, interstitial or rewarded
// load reports.
package com.google.android.gms.ads;

/**
 * The SDK's also has getResponseInfo(), and keeps these codes on AdRequest.
 */
public class LoadAdError extends AdError {

    // Codes as the stand-in reports them.
    public static final int INVALID_REQUEST = 1;
    public static final int NETWORK_ERROR = 2;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
