/*
 * Handles the delete-profile confirmation dialog. Only the positive button starts OpenVPNService
 * with the DELETE_PROFILE action and the profile name in the PROFILE extra; the service then does
 * the deletion.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

/**
 * The positive button of the delete-profile dialog: the service deletes the profile's file and
 * its saved credentials.
 */
public final class ProfileDeleteConfirmListener implements DialogInterface.OnClickListener {

    public final OpenVPNClient client;
    public final String profileName;

    public ProfileDeleteConfirmListener(final OpenVPNClient client, final String profileName) {
        this.client = client;
        this.profileName = profileName;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Negative or neutral presses, and any other which value, send nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.client.startService(new Intent(this.client, OpenVPNService.class)
                    .setAction("net.alrolin.openvpn.DELETE_PROFILE")
                    .putExtra("net.alrolin.openvpn.PROFILE", this.profileName));
        }
    }
}
