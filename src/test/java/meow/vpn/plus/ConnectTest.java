/*
 * Drives OpenVPNService through a connect, a stop from the connect dialog, and a second connect
 * ended by the disconnect button, checking the screen at each step. launchWithConfig accepts the
 * first plain AlertDialog, moves the clock until profileSpinner fills, then delivers queued
 * service intents. statusLines adds a StatusListener that records statusView's text on each
 * StatusMessage, so the list shows what the screen said at each step rather than the message
 * itself.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J6 connect, J7 disconnect (connect dialog's stop, disconnect button) and a second connect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final AppHarness h = new AppHarness();

    /** Launches the app and takes the server list the config server offers, as a user would. */
    static OpenVPNClient launchWithConfig(AppHarness h) throws Exception {
        OpenVPNClient client = h.launch();
        // Waits for the update prompt; the first showing plain AlertDialog in shown order is
        // taken.
        assertTrue(h.waitFor(() -> updateDialog() != null));
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(h.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return client.profileSpinner.getCount() > 0;
        }));
        // Intents the app sent during loading reach the service before the test goes on.
        h.deliver();
        return client;
    }

    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Records the status line the screen shows after each status the service posts. */
    static List<String> statusLines(AppHarness h) {
        List<String> seen = new ArrayList<>();
        // Added to the service's listener list directly; each callback reads h.client, so launch
        // must have run first.
        h.service.listeners.add(new OpenVPNService.StatusListener() {
            @Override
            public void onStateChanged(OpenVPNService.StatusMessage m) {
                seen.add(h.client.statusView.getText().toString());
            }

            @Override
            public PendingIntent getPendingIntent() {
                return null;
            }
        });
        return seen;
    }

    @Test
    public void connectShowsStatesAndConnectedScreenThenStopsAndConnectsAgain() throws Exception {
        OpenVPNClient client = launchWithConfig(h);
        // Position 1 in the loaded list is SG2, as the next assertion checks.
        client.profileSpinner.setSelection(1);
        AppHarness.idle();
        assertEquals("Free TRUE SG2", client.profileSpinner.getSelectedItem());
        List<String> seen = statusLines(h);

        client.connectButton.performClick();
        assertTrue(h.waitFor(() -> client.disconnectButton.isShown()));
        // SG2's entry names a proxy, so the engine waits for the proxy, not the server.
        assertEquals(Arrays.asList("VPN thread started", "Resolving the server address", "Waiting for the proxy",
                "Connecting: vpn2.invalid:443 (udp)", "Getting the configuration", "Assigning the IP address", "Adding routes", "Connected"),
                seen);
        assertEquals("Free TRUE SG2", h.service.currentProfile.name);
        assertFalse(client.connectButton.isShown());
        assertTrue(client.findViewById(R.id.conn_details_group).isShown());
        // Moves the clock 3 s forward. The duration shows 2 or 3 seconds, depending on when its
        // timer started relative to the connect, hence the pattern.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(client.durationView.getText().toString().matches("0:00:0[23]"));

        // Bottom-nav item 1 while connected: the connect dialog offers stop.
        client.bottomNavigation.findViewWithTag(1).performClick();
        // The connect dialog just opened is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.stop).performClick();
        assertTrue(h.waitFor(() -> !h.service.running && client.connectButton.isShown()));
        assertEquals("Disconnected", client.statusView.getText().toString());
        assertFalse(client.disconnectButton.isShown());

        // Connects again with the same selected profile, showing the service can restart after a
        // stop.
        client.connectButton.performClick();
        assertTrue(h.waitFor(() -> "Connected".equals(client.statusView.getText().toString())));
        client.disconnectButton.performClick();
        assertTrue(h.waitFor(() -> !h.service.running && client.connectButton.isShown()));
        assertEquals("Disconnected", client.statusView.getText().toString());
    }
}
