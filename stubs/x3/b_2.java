// Stand-in for the ad SDK's background rewarded load task: run() loads the ad through n4.m50 on the thread
// that runs it; the result still reaches the callback on the main thread.
package x3;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import n4.m50;

public final class b_2 implements Runnable {

    private final Context context;
    private final String adUnitId;
    private final AdRequest request;
    private final RewardedAdLoadCallback callback;

    public b_2(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        new m50(context, adUnitId).c(request.a, callback);
    }
}
