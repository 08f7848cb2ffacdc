/*
 * Forwards each new checked state of the toolbar switch to the payload screen's setFieldsEnabled.
 * It keeps no state of its own and reacts to every change, including calls to setChecked from
 * code.
 */
package app.ui;

import android.widget.CompoundButton;

import net.alrolin.openvpn.OpenVPNPayload;

/**
 * The payload switch in the toolbar: enables or disables every payload field and stores the
 * state.
 */
public final class PayloadToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final OpenVPNPayload activity;

    public PayloadToggleListener(final OpenVPNPayload activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean checked) {
        this.activity.setFieldsEnabled(checked);
    }
}
