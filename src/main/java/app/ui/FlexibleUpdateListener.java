package app.ui;

import android.content.IntentSender;

import b6.a_2;
import b6.c_2;
import k6.b_2;
import net.alrolin.openvpn.OpenVPNClient;

public final class FlexibleUpdateListener implements b_2 {

    public final OpenVPNClient client;

    public FlexibleUpdateListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void a(final Object objectState) {
        a_2 updateInfo = (a_2) objectState;
        // 2: an update is available
        if (updateInfo.a == 2) {
            // Mode 0 is tried first, and the install listener is registered before launch so that
            // a finished download reaches completeUpdate.
            if (updateInfo.a(c_2.c(0)) != null) {
                this.client.billingClient.d(this.client.billingListener);
                try {
                    this.client.billingClient.b(updateInfo, 0, this.client);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    // If launch fails, completeUpdate is called directly instead.
                    this.client.completeUpdate();
                }
            } else if (updateInfo.a(c_2.c(1)) != null) {
                try {
                    this.client.billingClient.b(updateInfo, 1, this.client);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
