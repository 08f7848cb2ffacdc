/*
 * Runnable that asks the client to refresh its form with FLAG_PREFILL and a null last argument. It
 * skips the refresh when isConnected reports true at run time.
 */
package app.ui;

import net.alrolin.openvpn.OpenVPNClient;

public final class RefreshFormIfIdleTask implements Runnable {

    public final OpenVPNClient client;

    public RefreshFormIfIdleTask(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Profiles are loaded only when the client is not already active.
        if (!this.client.isConnected()) {
            this.client.refreshForm(false, OpenVPNClient.FLAG_PREFILL, null);
        }
    }
}
