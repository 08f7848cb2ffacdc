/*
 * Counts down the splash time, then starts OpenVPNClient and finishes the splash activity so Back
 * does not return to it; the caller must start() the timer.
 */
package net.alrolin.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

/**
 * Splash countdown: when it finishes it opens the main screen (OpenVPNClient) and closes the
 * splash. Ticks once a second; only the finish matters.
 */
public final class SplashTimer extends CountDownTimer {

    public final Activity activity;

    public SplashTimer(final Activity activity, final long ms) {
        super(ms, 1000);
        this.activity = activity;
    }

    @Override
    public final void onTick(final long ms) { }

    @Override
    public final void onFinish() {
        this.activity.startActivity(new Intent(this.activity, OpenVPNClient.class));
        this.activity.finish();
    }
}
