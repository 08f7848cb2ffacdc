// Stand-in for the ad SDK's interstitial ad (InterstitialAd): load(...) loads at once when the device is
// online (the result reaches the callback on the main thread); d(activity) shows a full-screen placeholder,
// b(callback) sets the callback that hears i() when it is on screen and d() when the user closes it. The
// show runs on the main thread after d() returns, so a callback set right after d() hears it. An ad shows
// once: showing it again reports f(error).
package q3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.c_2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class a_2 {

    private c_2 callback;
    private boolean shown;

    private a_2() {
    }

    public abstract static class LoadCallback {

        public abstract void loaded(a_2 ad);

        public abstract void failed(LoadAdError error);
    }

    public static void load(final Context context, final String adUnitId, AdRequest request,
            final LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.failed(new LoadAdError(LoadAdError.INVALID_REQUEST, "Invalid request: no ad unit id"));
                } else if (!MobileAds.isOnline(context)) {
                    callback.failed(new LoadAdError(LoadAdError.NETWORK_ERROR, "Network error: no connection"));
                } else {
                    callback.loaded(new a_2());
                }
            }
        });
    }

    // setFullScreenContentCallback
    public void b(c_2 callback) {
        this.callback = callback;
    }

    // show
    public void d(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    if (callback != null) {
                        callback.f(new AdError(1, "The ad has already been shown."));
                    }
                    return;
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    if (callback != null) {
                        callback.f(new AdError(2, "The activity is gone."));
                    }
                    return;
                }
                shown = true;
                MobileAds.showFullScreen(activity, "Ad", () -> {
                    if (callback != null) {
                        callback.i();
                    }
                }, () -> {
                    if (callback != null) {
                        callback.d();
                    }
                });
            }
        });
    }
}
