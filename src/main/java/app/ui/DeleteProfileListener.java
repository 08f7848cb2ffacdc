/*
 * Deletes a named profile when the user confirms the delete dialog, then saves the profile manager
 * and refreshes the client's profile list.
 */
package app.ui;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.ProfileManager;

/**
 * Class used as callback for the AlertDialog responsible for deleting a profile.
 */
public final class DeleteProfileListener implements DialogInterface.OnClickListener {

    public final OpenVPNClient client;
    public final ProfileManager profileManager;
    public final String profileName;

    public DeleteProfileListener(final OpenVPNClient client,
                                 final ProfileManager profileManager,
                                 final String profileName) {
        this.client = client;
        this.profileManager = profileManager;
        this.profileName = profileName;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int selection) {
        // Any other button, or a null manager, leaves everything untouched.
        if (selection == DialogInterface.BUTTON_POSITIVE && this.profileManager != null) {
            // A read-only profile is kept, yet the save and refresh below still run.
            if (!this.profileManager.isReadOnly(this.profileName)) {
                this.profileManager.profiles.remove(this.profileName);
                // Selection is reset to null because the selected profile may be the one just
                // removed; modified then marks the manager as changed before save().
                this.profileManager.select(null);
                this.profileManager.modified = true;
            }
            this.profileManager.save();
            this.client.refreshProfiles(false);
        }
    }
}
