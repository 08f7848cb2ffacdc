/*
 * Runs a 16-second countdown that ticks once a second, keeping the client's add-time button
 * disabled and showing the remaining seconds on each tick. When it finishes it re-enables the
 * button, restores the label and cancels the client's timer.
 */
package app.ui;

import android.os.CountDownTimer;

import java.util.Locale;

import net.alrolin.openvpn.OpenVPNClient;

public final class CountdownTimer extends CountDownTimer {

    public final OpenVPNClient client;

    public CountdownTimer(final OpenVPNClient client) {
        super(16 * 1000, 1000);
        this.client = client;
    }

    @Override
    public final void onTick(final long ms) {
        // Seconds are formatted with Locale.ENGLISH as two digits, so ms = 9400 gives 9 and the
        // suffix "09s".
        this.client.addTimeTv.setText(new StringBuilder("\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e48\u0e39 ").append(String.format(
            Locale.ENGLISH,
            "%02ds",
            (ms / 1000) % 60
        )).toString());
        this.client.addTimeButton.setEnabled(false);
    }

    @Override
    public final void onFinish() {
        this.client.addTimeButton.setEnabled(true);
        this.client.addTimeTv.setText("เพิ่มเวลา");
        this.client.timer.cancel();
    }
}
