/*
 * Covers the main screen's plan and SIM pickers and the server rows they filter, the checks made
 * before and inside OpenVPNService on connect, profile import, and how the service reacts to
 * autostart, network loss and revoke. Most tests start from ConnectTest.launchWithConfig and then
 * change picker selections, idling the looper so the listeners run. Service state is read through
 * the harness's service field and the status line through status(). Tests that change the shared
 * server's data, such as online counts or an extra server, put it back in finally so later tests
 * see the usual data.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J4 plan/SIM pickers, J5 server rows, J21 service (receiver, notification, autostart, revoke, import), rules. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    private final AppHarness h = new AppHarness();

    /** Picks a file for import as the app asks for one: storage permission granted, then GET_CONTENT's result. */
    static void importFile(AppHarness h, String name, String text) throws Exception {
        // The file keeps the given name, so the import's name check sees its real extension.
        File file = new File(h.app.getCacheDir(), name);
        Files.writeString(file.toPath(), text);
        h.client.onRequestPermissionsResult(8, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, new int[] {0});
        Intent pick = shadowOf(h.client).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(h.client).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Assumes every item is a String; any other item fails the cast.
            out.add((String) spinner.getItemAtPosition(i));
        }
        return out;
    }

    private String status() {
        return h.client.statusView.getText().toString();
    }

    private static int imageRes(View row, int id) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void planAndSimPickersSaveChoiceAndFilterServers() throws Exception {
        OpenVPNClient client = ConnectTest.launchWithConfig(h);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(h.app);
        // With the first plan and SIM picked, each name joins plan, SIM and server.
        assertEquals(Arrays.asList("Free TRUE SG1", "Free TRUE SG2", "Free TRUE TH1"), items(client.profileSpinner));

        // Position 1 of the SIM picker stores its label under simT and its index under sim, and
        // filters the list again.
        client.simSpinner.setSelection(1);
        AppHarness.idle();
        assertEquals("DTAC", prefs.getString("simT", null));
        assertEquals(1, prefs.getInt("sim", -1));
        assertEquals(Arrays.asList("Free DTAC SG1", "Free DTAC SG2", "Free DTAC TH1"), items(client.profileSpinner));
        // The free plan hides the username field; the plan at index 1 shows it.
        assertFalse(client.usernameField.isShown());

        client.statusSpinner.setSelection(1);
        AppHarness.idle();
        assertEquals("VIP", prefs.getString("statusT", null));
        assertEquals(1, prefs.getInt("status", -1));
        assertEquals(Arrays.asList("VIP DTAC SG1", "VIP DTAC SG2", "VIP DTAC TH1"), items(client.profileSpinner));
        assertTrue(client.usernameField.isShown());
    }

    @Test
    public void serverRowsShowFlagPlanSimAndOnlineCount() throws Exception {
        // 7 online against 50 shows as Online 7/50; finally sets the count back to 12 for later
        // tests.
        h.server.setOnline("SG1", 7);
        try {
            OpenVPNClient client = ConnectTest.launchWithConfig(h);
            Spinner servers = client.profileSpinner;
            View sg1 = servers.getAdapter().getView(0, null, servers);
            assertEquals("Free TRUE SG1", ((TextView) sg1.findViewById(R.id.spinner_item_txt)).getText().toString());
            assertEquals(R.drawable.flag_sg, imageRes(sg1, R.id.spinner_item_image1));
            assertEquals(R.drawable.free, imageRes(sg1, R.id.vip));
            assertEquals(R.drawable.ic_online, imageRes(sg1, R.id.spinner_item_image));
            assertEquals("Online 7/50", ((TextView) sg1.findViewById(R.id.tv_info)).getText().toString());
            // Position 2 is TH1, so it gets a different flag.
            assertEquals(R.drawable.flag_th, imageRes(servers.getAdapter().getView(2, null, servers), R.id.spinner_item_image1));

            client.statusSpinner.setSelection(1);
            AppHarness.idle();
            View vip = servers.getAdapter().getView(0, null, servers);
            // VIP rows show a SIM-type label and icon in place of the online count.
            assertEquals(R.drawable.vip, imageRes(vip, R.id.vip));
            assertEquals(R.drawable.truemove, imageRes(vip, R.id.spinner_item_image));
            assertEquals("ซิมทรูมูฟ", ((TextView) vip.findViewById(R.id.tv_info)).getText().toString());
        } finally {
            h.server.setOnline("SG1", 12);
        }
    }

    @Test
    public void connectRefusesFullServerAndEmptyCredentials() throws Exception {
        // Setting TH1's count to 20 makes it full, so connect shows a full-server dialog and
        // starts no service.
        h.server.setOnline("TH1", 20);
        OpenVPNClient client = ConnectTest.launchWithConfig(h);
        client.profileSpinner.setSelection(2);
        AppHarness.idle();
        client.connectButton.performClick();
        List<String> texts = new ArrayList<>();
        AppHarness.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.contains("เซิร์ฟเวอร์เต็ม"));
        // peekNextStartedService looks without removing anything from the queue.
        assertNull(shadowOf(h.app).peekNextStartedService());

        client.statusSpinner.setSelection(1);
        AppHarness.idle();
        // The VIP plan needs a username and then a password; each missing one raises its own
        // toast, and nothing starts.
        client.connectButton.performClick();
        assertEquals("กรุณาระบุชื่อผู้ใช้", ShadowToast.getTextOfLatestToast());
        client.usernameField.setText("alice");
        client.connectButton.performClick();
        assertEquals("กรุณาระบุรหัสผ่าน", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(h.app).peekNextStartedService());
    }

    @Test
    public void serviceRefusesBrokenConfigAndMissingCredentials() throws Exception {
        // The config server lists a server whose remote line has no host.
        synchronized (h.server) {
            // Changed while holding the server's monitor, matching the removal below; "\n" gives a
            // remote line with no host.
            h.server.servers.put("ZZ9", new StandInServer.Server("ZZ9", "\n", -1, 10));
        }
        try {
            OpenVPNClient client = ConnectTest.launchWithConfig(h);
            client.profileSpinner.setSelection(3);
            AppHarness.idle();
            // The added server appears at position 3, after the usual three.
            assertEquals("Free TRUE ZZ9", client.profileSpinner.getSelectedItem());
            client.connectButton.performClick();
            assertTrue(h.waitFor(() -> "Could not read the config file: remote: no host given".equals(status())));
            // The parse failure is the service's last state, and the service does not stay
            // running.
            assertEquals("CONFIG_FILE_PARSE_ERROR", h.service.lastState.stateName);
            assertFalse(h.service.running);
        } finally {
            synchronized (h.server) {
                h.server.servers.remove("ZZ9");
            }
        }
        // A CONNECT for an account-locked profile without a username.
        h.client.statusSpinner.setSelection(1);
        AppHarness.idle();
        // The service is started directly with an empty username, skipping the form's checks, so
        // the status comes from the service's own check.
        h.app.startService(new Intent(h.app, OpenVPNService.class).setAction("net.alrolin.openvpn.CONNECT")
                .putExtra("net.alrolin.openvpn.PROFILE", "VIP TRUE SG1").putExtra("net.alrolin.openvpn.USERNAME", ""));
        assertTrue(h.waitFor(() -> "A username and password are needed".equals(status())));
        assertFalse(h.service.running);
    }

    @Test
    public void importListsProfileAndFailStatesStayApartForSixtySeconds() throws Exception {
        h.launch();
        importFile(h, "Free TRUE Home.ovpn", "client\nremote home.invalid 1194\n");
        // Import finishes asynchronously, so this polls until the profile is listed.
        assertTrue(h.waitFor(() -> items(h.client.profileSpinner).contains("Free TRUE Home")));
        assertEquals("Profile imported: Free TRUE Home", status());
        // Here the stored file name keeps its spaces.
        assertTrue(new File(h.app.getFilesDir(), "OVPN/Free TRUE Home.ovpn").exists());

        // A profile with no remote line fails to parse, and a name not ending in .ovpn is refused;
        // neither one is added to the list.
        importFile(h, "Free TRUE Bad.ovpn", "client\ndev tun\n");
        assertTrue(h.waitFor(() -> "Could not read the profile: no remote server in the profile".equals(status())));
        importFile(h, "notes.txt", "remote x.invalid\n");
        assertTrue(h.waitFor(() -> "The profile file name must end in .ovpn: notes.txt".equals(status())));
        assertEquals(Arrays.asList("Free TRUE Home"), items(h.client.profileSpinner));
        // Failures go to lastFailState and do not become lastState.
        assertEquals("PROFILE_FILENAME_ERROR", h.service.lastFailState.stateName);
        assertNotEquals("PROFILE_FILENAME_ERROR", h.service.lastState == null ? null : h.service.lastState.stateName);

        // A screen opened now still shows the failure; one opened after 60 s does not.
        OpenVPNClient again = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        AppHarness.idle();
        assertEquals("The profile file name must end in .ovpn: notes.txt", again.statusView.getText().toString());
        // 61 s of looper time passes the 60 s window, so the next screen shows the plain status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        OpenVPNClient later = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        AppHarness.idle();
        assertEquals("Disconnected", later.statusView.getText().toString());
    }

    @Test
    public void autostartConnectsThenLostNetworkPausesAndRevokeStops() throws Exception {
        ConnectTest.launchWithConfig(h);
        Intent autostart = new Intent(h.app, OpenVPNClient.class)
                .putExtra("net.alrolin.openvpn.AUTOSTART_PROFILE_NAME", "Free TRUE SG2");
        // The autostart extra names a profile; the screen connects to it and then finishes itself.
        OpenVPNClient cli = Robolectric.buildActivity(OpenVPNClient.class, autostart).setup().get();
        assertTrue(h.waitFor(() -> "Connected".equals(status())));
        assertEquals("Free TRUE SG2", h.service.currentProfile.name);
        // One second of looper time lets the finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(cli.isFinishing());
        assertEquals("Connected", notificationText());
        assertEquals("Free TRUE SG2",
                shadowOf(h.service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY pauses the tunnel; one without that
        // extra resumes it.
        h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue(h.waitFor(() -> "Paused".equals(status())));
        assertEquals("Paused", notificationText());
        h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(h.waitFor(() -> "Connected".equals(status())));

        // Revoke stops the service, brings the connect button back and takes the service out of
        // the foreground.
        h.service.onRevoke();
        assertTrue(h.waitFor(() -> !h.service.running && h.client.connectButton.isShown()));
        assertEquals("Disconnected", status());
        assertTrue(shadowOf(h.service).isForegroundStopped());

        // An unknown autostart name shows an alert that carries the name, and starts nothing.
        Robolectric.buildActivity(OpenVPNClient.class, new Intent(autostart)
                .putExtra("net.alrolin.openvpn.AUTOSTART_PROFILE_NAME", "Nowhere")).setup();
        AppHarness.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Profile not found", shadowOf(alert).getTitle().toString());
        assertEquals("Nowhere", shadowOf(alert).getMessage().toString());
        assertFalse(h.service.running);
    }

    /**
     * String.valueOf turns a missing text into "null", so an assertion compares strings instead of
     * failing with an exception.
     */
    private String notificationText() {
        CharSequence text = shadowOf(h.service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        return String.valueOf(text);
    }
}
