/*
 * Watches the install progress of a flexible update and calls the client's completeUpdate once the
 * download has finished; every other status, such as pending, downloading or failed, is ignored.
 */
package app.ui;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

import net.alrolin.openvpn.OpenVPNClient;

public final class InstallStateListener implements InstallStateUpdatedListener {

    public final OpenVPNClient client;

    public InstallStateListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onStateUpdate(final InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            this.client.completeUpdate();
        }
    }
}
