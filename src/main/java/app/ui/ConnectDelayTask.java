/*
 * Runnable that keeps a service and an intent until it runs, then passes the intent to the
 * service's connectWithPrefix with the fixed "net.alrolin.openvpn" prefix; whoever posts it
 * decides the delay.
 */
package app.ui;

import android.content.Intent;

import net.alrolin.openvpn.OpenVPNService;

/**
 * The connect the service puts off while the previous tunnel stops: runs the CONNECT intent
 * again with its usual extras prefix.
 */
public final class ConnectDelayTask implements Runnable {

    public final OpenVPNService service;
    public final Intent intent;

    public ConnectDelayTask(final OpenVPNService service, final Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.service.connectWithPrefix("net.alrolin.openvpn", this.intent);
    }
}
