package app.ui;

import android.content.IntentSender;

import b6.a_2;
import k6.b_2;
import net.alrolin.openvpn.OpenVPNClient;

public final class UpdateStateListener implements b_2 {

    public final OpenVPNClient client;

    public UpdateStateListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void a(final Object objectState) {
        a_2 updateInfo = (a_2) objectState;
        // 11: the update has been downloaded
        if (updateInfo.b == 11) {
            this.client.completeUpdate();
        }
        // 3: an update flow is already in progress, resume it
        if (updateInfo.a == 3) {
            try {
                this.client.billingClient.b(updateInfo, 1, this.client);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
