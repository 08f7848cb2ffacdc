/*
 * Tests config loading and the account expiry countdown against the StandInServer, reading results
 * from the screen, prefs and notifications. Dialog helpers work by visible text: shown scans
 * Robolectric's shown dialogs newest first, texts collects a dialog's visible TextView texts, and
 * tap clicks the exact match and idles. launch dismisses the first update prompt with "later";
 * launchAndLoadServers then asks again through load_server, checks the prompt names the server's
 * configVersion and accepts. UpdateManager.updateRunning is static and shared across tests, so it
 * is reset before each launch.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.vpn.UpdateManager;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** J3 config update (load server, update dialog, download, server list, latest, errors) and J9 expiry countdown. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    private final AppHarness harness = new AppHarness();
    /**
     * The same Application's default prefs, so the test reads what the app stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(harness.app);

    /** Launches the app; its first check finds a new config, which the user puts off ("later"). */
    static OpenVPNClient launch(AppHarness harness) throws Exception {
        // The flag is static: an earlier test in this JVM may have left an update dialog open.
        UpdateManager.updateRunning = false;
        OpenVPNClient client = harness.launch();
        // tap looks the dialog up with shown and would fail on null, so this waits until the
        // prompt is showing.
        assertTrue(harness.waitFor(() -> shown("ภายหลัง") != null));
        tap("ภายหลัง");
        return client;
    }

    /** The user taps "load server", then "update"; waits until the server list has filled. */
    private OpenVPNClient launchAndLoadServers() throws Exception {
        OpenVPNClient client = launch(harness);
        client.findViewById(R.id.load_server).performClick();
        assertTrue(harness.waitFor(() -> shown("อัพเดท") != null));
        assertNotNull(shown("Config version " + harness.server.configVersion));
        tap("อัพเดท");
        Spinner servers = client.findViewById(R.id.profile);
        // AdWaitTimer waits 5 s before the ad and the reload.
        assertTrue(harness.waitFor(() -> {
            // Each round also moves the clock 1 s forward, so the 5 s timer fires after about five
            // rounds instead of needing real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return servers.getCount() > 0;
        }));
        return client;
    }

    @Test
    public void loadServerDownloadsConfigFillsServersThenSaysLatest() throws Exception {
        OpenVPNClient client = launchAndLoadServers();
        Spinner servers = client.findViewById(R.id.profile);
        // The server's config must yield exactly three profiles, with SG1 first and TH1 third.
        assertEquals(3, servers.getCount());
        assertEquals("Free TRUE SG1", servers.getItemAtPosition(0));
        assertEquals("Free TRUE TH1", servers.getItemAtPosition(2));
        int version = harness.server.configVersion;
        // The stored version must equal the server's; the default 0 would mean nothing was stored.
        assertEquals(version, prefs.getInt("version", 0));
        assertEquals("Config version: " + version,
                ((TextView) client.findViewById(R.id.config_version)).getText().toString());
        Spinner plans = client.findViewById(R.id.spinner_status);
        assertEquals("VIP", plans.getItemAtPosition(1));
        assertEquals(client.getString(R.string.disconnected), client.statusView.getText().toString());

        client.findViewById(R.id.load_server).performClick();
        // The trailing newline is part of the dialog text that must match.
        assertTrue(harness.waitFor(() -> shown("ไฟล์เวอร์ชั่นล่าสุดอยู่แล้ว\n") != null));
        // The stored "ConfigDelail" text must also appear in that dialog; the "?" default makes
        // the check fail if the pref is missing.
        assertTrue(texts(shown("ไฟล์เวอร์ชั่นล่าสุดอยู่แล้ว\n")).contains(prefs.getString("ConfigDelail", "?")));
    }

    @Test
    public void garbledRepliesShowTheErrorAndStoreNothing() throws Exception {
        StandInServer server = harness.server;
        try {
            // Garbled before launch, so the check at launch fails too.
            server.setGarbled(true);
            UpdateManager.updateRunning = false;
            OpenVPNClient client = harness.launch();
            // Also waits for the flag to clear, so the failed first attempt is over before the
            // next load starts.
            assertTrue(harness.waitFor(() -> shown("ผิดพลาด!") != null && !UpdateManager.updateRunning));

            // Valid replies while the prompt is fetched, so the update dialog appears; only the
            // download after tapping update gets garbled replies.
            server.setGarbled(false);
            client.findViewById(R.id.load_server).performClick();
            assertTrue(harness.waitFor(() -> shown("อัพเดท") != null));
            server.setGarbled(true);
            tap("อัพเดท");
            assertTrue(harness.waitFor(() -> !UpdateManager.updateRunning));
            // After the failed download the progress dialog must be closed, the "files" key absent
            // and version still at its default.
            assertFalse(UpdateManager.progressDialog.isShowing());
            assertFalse(prefs.contains("files"));
            assertEquals(0, prefs.getInt("version", 0));
            NotificationManager nm = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> notes = shadowOf(nm).getAllNotifications();
            // Only the newest notification is checked; the list must hold at least one.
            assertEquals("ผิดพลาด", notes.get(notes.size() - 1).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            server.setGarbled(false);
        }
    }

    @Test
    public void accountLockedProfileCountsDownFromChExp() throws Exception {
        OpenVPNClient client = launchAndLoadServers();
        // nanoTime mod 100000 gives a name like "lock67890" for 1234567890, so a later run is
        // unlikely to replace an account a previous one put under the same name. The account
        // expires three days from now.
        StandInServer.VpnAccount account = harness.addAccount("nobody", "lock" + System.nanoTime() % 100000, "secret",
                "SG1", System.currentTimeMillis() + 3 * StandInServer.DAY_MS);
        // The user name the app keeps for a profile after a connection with it.
        prefs.edit().putString("VIP TRUE SG1.username", account.user).commit();
        ((Spinner) client.findViewById(R.id.spinner_status)).setSelection(1);
        TextView left = client.findViewById(R.id.tvRemainingTime);
        // Three days less the few ms since the account was made shows as 2 days 23 h 59 min
        // (259,200,000 ms less 1 s is 2:23:59:59); the seconds part varies and is not checked.
        assertTrue(harness.waitFor(() -> left.getText().toString().startsWith("2วัน:23ชม:59นาที:")));
        assertEquals(account.user, ((TextView) client.findViewById(R.id.username)).getText().toString());
        // Choosing the second plan must also select the VIP profile whose stored username matches.
        assertEquals("VIP TRUE SG1", ((Spinner) client.findViewById(R.id.profile)).getSelectedItem());

        // The VPN server refuses a wrong password: the connect ends with its message and no tunnel.
        client.passwordField.setText("wrong");
        client.connectButton.performClick();
        // Waits for both the stopped service and the message, since either can arrive first.
        assertTrue(harness.waitFor(() -> !harness.service.running
                && "Authentication failed".equals(client.statusView.getText().toString())));
        AppHarness.idle();
        // Checked again after a further idle, so a status posted later cannot have replaced the
        // message.
        assertEquals("Authentication failed", client.statusView.getText().toString());
        assertTrue(client.connectButton.isShown());
        assertFalse(client.manageButton.isShown());

        // Connected on the locked account: the manage button shows and, with nobody logged in, opens login.
        client.passwordField.setText(account.pass);
        client.connectButton.performClick();
        assertTrue(harness.waitFor(() -> client.manageButton.isShown()));
        // On this account the manage button shows but addTimeButton stays hidden.
        assertFalse(client.addTimeButton.isShown());
        client.manageButton.performClick();
        assertTrue(harness.waitFor(() -> shown("Register") != null));
    }

    static List<String> texts(Dialog d) {
        List<String> t = new ArrayList<>();
        AppHarness.visibleTexts(d.getWindow().getDecorView(), t);
        return t;
    }

    /** The newest dialog on screen that shows the text, or null. */
    static Dialog shown(String text) {
        // Walks from the end so the newest matching dialog wins; dialogs already dismissed are
        // skipped.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing() && texts(all.get(i)).contains(text)) {
                return all.get(i);
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        // Needs an exact, shown match; a null text compares as "null". The search is depth-first
        // and returns the first hit.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view with this text in the newest dialog that shows it. */
    static void tap(String text) {
        // Throws NullPointerException if no showing dialog holds the text. The idle runs the work
        // the click posted.
        find(shown(text).getWindow().getDecorView(), text).performClick();
        AppHarness.idle();
    }
}
