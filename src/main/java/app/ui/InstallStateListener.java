package app.ui;

import com.google.android.play.core.install.InstallState;

import i6.a_2;
import net.alrolin.openvpn.OpenVPNClient;

public final class InstallStateListener implements a_2 {

    public final OpenVPNClient client;

    public InstallStateListener(final OpenVPNClient client) {
        this.client = client;
    }

    /**
     * Assumes the callback only delivers InstallState objects; anything else fails the cast.
     */
    @Override
    public final void a(final Object objectState) {
        InstallState state = (InstallState) objectState;
        // 11: the update has been downloaded
        if (state.c() == 11) {
            this.client.completeUpdate();
        }
    }
}
