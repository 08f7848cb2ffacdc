/*
 * Runnable that finishes the given activity unless the client's pendingState equals 1, in which
 * case the activity stays open.
 */
package app.ui;

import net.alrolin.openvpn.OpenVPNClient;

public final class FinishActivityTask implements Runnable {

    public final OpenVPNClient client;
    public final OpenVPNClient activity;

    public FinishActivityTask(final OpenVPNClient client, final OpenVPNClient activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.client.pendingState != 1) {
            this.activity.finish();
        }
    }
}
