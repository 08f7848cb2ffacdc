/*
 * Runnable behind the client's repeating stats refresh. It reschedules itself through
 * scheduleUpdate, so an exception from updateStats ends the cycle.
 */
package app.ui;

import net.alrolin.openvpn.OpenVPNClient;

public final class StatsUpdateTask implements Runnable {

    public final OpenVPNClient client;

    public StatsUpdateTask(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Stats are refreshed first, then the next run is scheduled.
        this.client.updateStats();
        this.client.scheduleUpdate();
    }
}
