/*
 * Finishing the activity is the listener's only action, so nothing on the screen is written to the
 * preferences here.
 */
package app.ui;

import android.view.View;

import net.alrolin.openvpn.OpenVPNPayload;

/**
 * The payload screen's cancel button: closes the screen without saving.
 */
public final class CancelClickListener implements View.OnClickListener {

    public final OpenVPNPayload activity;

    public CancelClickListener(final OpenVPNPayload activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.finish();
    }
}
