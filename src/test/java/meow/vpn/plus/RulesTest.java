/*
 * Checks that per-profile usernames and saved passwords on the main screen are stored under keys
 * built from the profile name, never appear in plain form among the preferences, and fill the form
 * again on a new launch and on a profile switch. It also checks that the profile menu's forget
 * item clears them, and how TimeManager.formatDuration formats durations. saveProfiles is shared
 * with the other tests: it writes encrypted profiles and their key into preferences before the
 * client launches.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;

import net.alrolin.openvpn.OpenVPNClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import q7.TimeManager;
import server.StandInCrypto;

/** Issue 3's rules: per-profile keys and saved passwords (connect form, profile menu), time format. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final AppHarness harness = new AppHarness();

    /** Stores config profiles as the config server delivers them, under a fresh key. */
    static void saveProfiles(SharedPreferences prefs, String extra, String... names) throws Exception {
        // A new random key for each call, stored under passEn next to the encrypted list.
        String key = StandInCrypto.randomHex(8);
        JSONArray files = new JSONArray();
        for (String name : names) {
            // Each entry pairs a name with its encrypted config text; extra goes after the fixed
            // lines, for example auth-user-pass so that the form asks for credentials.
            files.put(new JSONObject().put("name", name).put("ovpn", StandInCrypto.encrypt(key,
                    "client\nremote 127.0.0.1 443\nclient-cert-not-required\n" + extra)));
        }
        // commit writes synchronously, so the values are in place before launch reads them.
        prefs.edit().putString("passEn", key).putString("files", files.toString()).commit();
    }

    private static void assertForm(OpenVPNClient client, String username, String password) {
        AppHarness.idle();
        assertEquals(username, client.usernameField.getText().toString());
        assertEquals(password, client.passwordField.getText().toString());
    }

    @Test
    public void savedPasswordIsKeptPerProfileAndForgotten() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(harness.app);
        saveProfiles(prefs, "auth-user-pass\n", "Free TRUE Alpha", "Free TRUE Beta");
        OpenVPNClient client = harness.launch();
        client.usernameField.setText("ann");
        client.passwordField.setText("secret-1");
        client.passwordSaveBox.setChecked(true);
        client.connectButton.performClick(); // the CONNECT intent stays undelivered: no tunnel comes up
        AppHarness.idle();
        assertEquals("ann", prefs.getString("Free TRUE Alpha.username", null));
        assertTrue(prefs.getBoolean("Free TRUE Alpha.auth_password_save", false));
        // No stored value contains the password in plain form.
        assertTrue(prefs.getAll().values().stream().noneMatch(v -> String.valueOf(v).contains("secret-1")));

        client = harness.launch(); // a new start fills the form from what was stored
        assertForm(client, "ann", "secret-1");
        assertTrue(client.passwordSaveBox.isChecked());
        // The second profile has no saved credentials, so the form empties; switching back fills
        // it again.
        client.profileSpinner.setSelection(1);
        assertForm(client, "", "");
        client.profileSpinner.setSelection(0);
        assertForm(client, "ann", "secret-1");

        client.profileSpinner.performLongClick();
        AppHarness.idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String forget = client.getString(R.string.profile_context_forget_creds);
        // Clicks every item whose title equals the forget string, which is taken from resources so
        // it matches the menu's locale.
        for (int i = 0; i < menu.getCount(); i++) {
            if (forget.equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        // The username stays; only the password is cleared.
        assertForm(client, "ann", "");
        assertForm(harness.launch(), "ann", ""); // forgotten in what is stored, too
    }

    @Test
    public void durationsShowAsHoursMinutesSeconds() {
        // Negative input clamps to zero, 59,999 ms truncates to 59 s, and 100,000,000 ms is 27 h
        // 46 min 40 s, so hours do not wrap at 24.
        assertEquals("00:00:00", TimeManager.formatDuration(-5000L));
        assertEquals("00:00:59", TimeManager.formatDuration(59999L));
        assertEquals("01:02:03", TimeManager.formatDuration(3723000L));
        assertEquals("27:46:40", TimeManager.formatDuration(100000000L));
    }
}
