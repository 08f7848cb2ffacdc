/*
 * Opens the menu screen through the bottom bar's item tagged 3 and checks where its entries lead,
 * that the help and new-apps dialogs show, and that settings changed in OpenVPNPrefs reach the
 * CONNECT service intent. Robolectric records started activities rather than launching them, so
 * openMenu builds SoeProfile from the intent the click recorded, and press returns the intent a
 * single button recorded. Tests poll through harness.waitFor wherever the screens work
 * asynchronously.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import app.vpn.UpdateManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNPayload;
import net.alrolin.openvpn.OpenVPNPrefs;
import net.alrolin.openvpn.SoeProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J17 menu screen, J18 settings reach the CONNECT intent, J20 help text and new-apps chooser. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final AppHarness harness = new AppHarness();

    /** Presses bottom-nav item 3 and opens the screen it starts. */
    private SoeProfile openMenu(OpenVPNClient client) {
        // Clears earlier recorded starts so the next one read is the one from this click.
        shadowOf(harness.app).clearNextStartedActivities();
        client.findViewById(R.id.bottomNavigation).findViewWithTag(3).performClick();
        Intent intent = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(SoeProfile.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SoeProfile.class, intent).setup().get();
    }

    /** Whether a dialog on screen shows the text. */
    private static boolean showing(String text) {
        // Collects texts from every dialog ever shown, but counts a match only while that dialog
        // is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            AppHarness.visibleTexts(dialog.getWindow().getDecorView(), texts);
            if (dialog.isShowing() && texts.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static Intent press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Returns null if the click started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void menuEntriesOpenSettingsPayloadHelpAndNewApps() throws Exception {
        SoeProfile menu = openMenu(harness.launch());
        assertTrue(harness.waitFor(() -> showing("Ad"))); // the ad check after opening the menu
        assertEquals(OpenVPNPrefs.class.getName(), press(menu, R.id.soe_settings).getComponent().getClassName());
        assertEquals(OpenVPNPayload.class.getName(), press(menu, R.id.soe_payload).getComponent().getClassName());

        menu.findViewById(R.id.soe_help).performClick();
        // The help dialog appears asynchronously; this waits until it exists and contains its text
        // view.
        assertTrue(harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text) != null));
        String help = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString();
        assertTrue(help, help.contains("How to connect") && help.contains("DTAC: pick SIM DTAC"));

        menu.findViewById(R.id.soe_new_apps).performClick();
        assertTrue(harness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null));
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Two apps are listed; clicking position 1 starts a chooser that wraps a view intent for
        // that app's page.
        assertEquals(2, apps.getAdapter().getCount());
        shadowOf(apps).performItemClick(1);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://store.invalid/apps/sample-app-2", view.getDataString());
    }

    @Test
    public void changedSettingReachesNextConnect() throws Exception {
        UpdateManager.updateRunning = false; // left running by an earlier test's launch in this JVM
        OpenVPNClient client = harness.launch();
        // With no config stored the main screen itself checks the server, as load_server does.
        assertTrue(harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // Accepting the server-check dialog downloads the config; polling for files shows it has
        // been stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(harness.waitFor(() -> client.prefs.contains("files")));
        // Skips 6 s of main-looper time so delayed work after the download runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TextView version = client.findViewById(R.id.config_version);
        // The label must show the version the harness's server serves.
        assertTrue(harness.waitFor(() -> version.getText().toString().equals("Config version: " + harness.server.configVersion)));

        // The settings screen is reached through the menu, as a user reaches it;
        // ListPreference.setValue stores each value in the preferences the connect reads.
        OpenVPNPrefs prefs = Robolectric.buildActivity(OpenVPNPrefs.class, press(openMenu(client), R.id.soe_settings)).setup().get();
        ((ListPreference) prefs.findPreference("vpn_proto")).setValue("tcp");
        ((ListPreference) prefs.findPreference("compression_mode")).setValue("asym");

        client.findViewById(R.id.connect).performClick();
        // The connect shows up as a started service, and its extras carry the chosen protocol and
        // compression mode.
        Intent connect = shadowOf(harness.app).getNextStartedService();
        assertEquals("net.alrolin.openvpn.CONNECT", connect.getAction());
        assertEquals("tcp", connect.getStringExtra("net.alrolin.openvpn.PROTO"));
        assertEquals("asym", connect.getStringExtra("net.alrolin.openvpn.COMPRESSION_MODE"));
    }
}
