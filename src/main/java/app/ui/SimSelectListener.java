/*
 * Saves the SIM picker's choice and reloads the client's profile list. Each selection is compared
 * with the saved index and name; only a difference writes both values and calls
 * refreshProfiles(false).
 */
package app.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * The SIM picker: saves the picked index ("sim") and name ("simT"), then reloads the server
 * list, which holds only the profiles whose names contain the picked plan and SIM.
 */
public final class SimSelectListener implements AdapterView.OnItemSelectedListener {

    public final OpenVPNClient client;

    public SimSelectListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        String name = String.valueOf(parent.getItemAtPosition(position));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.client);
        // The picker reports its saved item when it is laid out: the list already holds it.
        if (position == prefs.getInt("sim", 0) && name.equals(prefs.getString("simT", "TRUE"))) {
            return;
        }
        // apply updates the in-memory values at once, so a read right after, during the refresh,
        // sees the new choice.
        prefs.edit()
                .putInt("sim", position)
                .putString("simT", name)
                .apply();
        this.client.refreshProfiles(false);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
