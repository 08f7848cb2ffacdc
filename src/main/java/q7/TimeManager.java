/*
 * Tracks free time as an absolute expiry in epoch milliseconds and shows what remains as ticking
 * text. The constructor loads the expiry from the default preferences. showRemaining chooses
 * between a live countdown and a value that stands still. startCountdown always cancels the
 * previous timer first, so only one timer writes to a view.
 */
package q7;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Locale;

import app.ui.PrefStore;

/**
 * The free-time counter: expiryTime is the moment the free time ends, kept under "remaining_time".
 * Only OpenVPNClient.onRewarded moves it, and never past limitTime hours from now.
 */
public class TimeManager {

    public long expiryTime;
    public long projectedExpiry;
    public final SharedPreferences settings;
    public final PrefStore store;
    private CountDownTimer countdown;

    public TimeManager(Activity activity) {
        settings = PreferenceManager.getDefaultSharedPreferences(activity);
        store = new PrefStore(settings);
        // A missing value gives 0, which lies in the past, so remainingMillis() is 0 and nothing
        // counts down.
        expiryTime = store.prefs.getLong("remaining_time", 0L);
        projectedExpiry = expiryTime;
    }

    // Hours:minutes:seconds, e.g. 7200000 ms gives "02:00:00"; hours go past 24.
    public static String formatDuration(long millis) {
        // Negative input is clamped to 0; e.g. 3725000 ms is 3725 s, which gives "01:02:05".
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
    }

    public long remainingMillis() {
        return Math.max(0L, expiryTime - System.currentTimeMillis());
    }

    // Shows the remaining time in the view and counts it down every second until it runs out.
    public void startCountdown(final TextView view) {
        pauseTimer();
        long remaining = remainingMillis();
        view.setText(formatDuration(remaining));
        if (remaining <= 0L) {
            return;
        }
        // The timer only paces the updates: each tick reads the clock again and does not use
        // millisUntilFinished.
        countdown = new CountDownTimer(remaining, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText(formatDuration(remainingMillis()));
            }

            @Override
            public void onFinish() {
                view.setText(formatDuration(0L));
                // Clearing the field lets a later pauseTimer() skip the cancel.
                countdown = null;
            }
        }.start();
    }

    // Stops counting down in the view; the expiry itself stays.
    public void pauseTimer() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    // Counts down while connected; otherwise shows the remaining time standing still.
    public void showRemaining(TextView view, boolean connected) {
        if (connected) {
            startCountdown(view);
        } else {
            pauseTimer();
            view.setText(formatDuration(remainingMillis()));
        }
    }
}
