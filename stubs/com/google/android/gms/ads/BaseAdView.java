// Stand-in for the ad SDK's banner view base (BaseAdView). No ad network is reached: loadAd(request) loads at
// once (on the main thread, after the caller returns, so a listener set right after the call hears the
// result): with a network connection it shows a placeholder banner and calls the listener's onAdLoaded();
// without one it calls onAdFailedToLoad(error) and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {

    private AdListener listener;
    private TextView placeholder;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request and needs no ad size or unit id, whereas the SDK's loadAd throws
     * IllegalStateException when those are unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded(MobileAds.isOnline(getContext()));
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    private void loaded(boolean online) {
        if (!online) {
            if (placeholder != null) {
                placeholder.setVisibility(GONE);
            }
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(LoadAdError.NETWORK_ERROR, "Network error: no connection to load the banner"));
            }
            return;
        }
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setBackgroundColor(Color.DKGRAY);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (50 * getResources().getDisplayMetrics().density)));
        }
        placeholder.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
