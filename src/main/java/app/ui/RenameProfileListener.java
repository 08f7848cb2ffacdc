/*
 * On confirming the rename dialog, reads the new name from the dialog's text field and asks
 * OpenVPNService, through a startService intent, to rename the profile.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

/**
 * Class used as callback for the AlertDialog responsible for renaming a profile.
 */
public final class RenameProfileListener implements DialogInterface.OnClickListener {

    public final OpenVPNClient client;
    public final String profileName;
    public final EditText editText;

    public RenameProfileListener(final OpenVPNClient client,
                                 final String profileName,
                                 final EditText editText) {
        this.client = client;
        this.profileName = profileName;
        this.editText = editText;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The text is read at click time rather than at construction, so it reflects what the
            // user typed; an empty string is passed on unchanged.
            String newName = this.editText.getText().toString();
            // The old and new names travel as extras under the PROFILE and NEW_PROFILE keys,
            // together with the RENAME_PROFILE action.
            this.client.startService(new Intent(this.client, OpenVPNService.class)
                    .setAction("net.alrolin.openvpn.RENAME_PROFILE")
                    .putExtra("net.alrolin.openvpn.PROFILE", this.profileName)
                    .putExtra("net.alrolin.openvpn.NEW_PROFILE", newName));
        }
    }
}
