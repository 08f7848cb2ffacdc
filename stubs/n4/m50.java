// Stand-in for the ad SDK's rewarded ad loader: c(request, callback) loads at once when the device is online;
// the result reaches the callback on the main thread, after the caller returns.
package n4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class m50 {

    private final Context context;
    private final String adUnitId;

    public m50(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void c(AdRequest.Builder request, final RewardedAdLoadCallback callback) {
        final boolean online = MobileAds.isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(LoadAdError.INVALID_REQUEST, "Invalid request: no ad unit id"));
                } else if (!online) {
                    callback.onAdFailedToLoad(new LoadAdError(LoadAdError.NETWORK_ERROR, "Network error: no connection"));
                } else {
                    callback.onAdLoaded(new RewardedAd());
                }
            }
        });
    }
}
