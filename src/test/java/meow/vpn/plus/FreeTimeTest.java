/*
 * Drives the main screen's add-time dialog and its connect flow under Robolectric, and checks the
 * remaining time that OpenVPNClient.timeManager keeps and also writes to preferences. Every test
 * starts the client through a shared AppHarness, so limits and network state are set before
 * harness.launch(), which reads them at start. openAddTime clicks the add-time button and returns
 * the newest dialog. notified scans posted notifications by title, so the tests can poll for work
 * that finishes asynchronously.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import q7.TimeManager;

/** J8: the add-time dialog, the rewarded ad's two hours under limitTime, offline refusal, low-time warning. */
@RunWith(RobolectricTestRunner.class)
public class FreeTimeTest {
    /**
     * One hour in milliseconds, the unit the remainingMillis assertions compare against.
     */
    private static final long HOUR = 3600_000L;
    private final AppHarness harness = new AppHarness();
    /**
     * Default preferences of the harness's application, written before launch so the client reads
     * them when it starts.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(harness.app);

    private Dialog openAddTime(OpenVPNClient client) {
        client.addTimeButton.performClick();
        // Expects the click to open a dialog at once; getLatestDialog returns the last dialog
        // shown, so if the click opened none, an older dialog would come back.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the body text of the first posted notification whose title equals title, or null
     * when none matches, so a caller can poll until it is non-null.
     */
    private String notified(String title) {
        NotificationManager nm = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n.extras.getString(Notification.EXTRA_TEXT);
            }
        }
        return null;
    }

    @Test
    public void rewardedAdAddsTwoHoursNeverPastTheLimit() throws Exception {
        // A limit of 3 hours, set before launch; the second half of this test relies on 2 + 2
        // hours going past it.
        prefs.edit().putInt("limitTime", 3).commit();
        OpenVPNClient client = harness.launch();
        Dialog dialog = openAddTime(client);
        Button add = dialog.findViewById(R.id.start);
        assertTrue(add.isShown());
        add.performClick();
        TimeManager time = OpenVPNClient.timeManager;
        // The reward is applied asynchronously, so this polls until some time has been granted.
        assertTrue(harness.waitFor(() -> time.remainingMillis() > 0));
        assertFalse(dialog.isShowing());
        // Allows up to 10 s between granting and reading: two hours is 7,200,000 ms, so any value
        // above 7,190,000 and at most 7,200,000 passes.
        assertTrue(time.remainingMillis() > 2 * HOUR - 10_000 && time.remainingMillis() <= 2 * HOUR);
        // The stored value is the absolute expiry time, not the remaining duration.
        assertEquals(time.expiryTime, prefs.getLong("remaining_time", 0));
        // The display is hours:minutes:seconds, so two hours shows as 02:00:xx, or as 01:59:xx
        // once a second has passed.
        assertTrue(OpenVPNClient.remainingTimeView.getText().toString().matches("0(1:59|2:00):\\d\\d"));
        assertEquals("\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e40\u0e27\u0e25\u0e32\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e34\u0e48\u0e21 2 \u0e0a\u0e31\u0e48\u0e27\u0e42\u0e21\u0e07",
                notified("\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25"));

        // The button waits 16 s; then two more hours would pass the 3-hour limit, so the dialog refuses.
        assertFalse(client.addTimeButton.isEnabled());
        // Advancing the main looper by 17 s gets past the 16 s wait without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertTrue(client.addTimeButton.isEnabled());
        dialog = openAddTime(client);
        // With 2 h left and a 3 h limit, another 2 h would reach 4 h, so the start button is
        // hidden and the title text changes.
        assertFalse(dialog.findViewById(R.id.start).isShown());
        assertEquals("\u0e40\u0e27\u0e25\u0e32\u0e40\u0e15\u0e47\u0e21", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        // A reward that would still pass it is cut to the limit.
        client.onRewarded(2);
        // Granting 2 h on top of 2 h would give 4 h; the result is cut so it lands within 1 s
        // below 3 h.
        assertTrue(time.remainingMillis() > 3 * HOUR - 1000 && time.remainingMillis() <= 3 * HOUR);
    }

    @Test
    public void offlineAddTimeKeepsTheDialogAndShowsAToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before launch makes the client see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        OpenVPNClient client = harness.launch();
        Dialog dialog = openAddTime(client);
        dialog.findViewById(R.id.start).performClick();
        AppHarness.idle();
        assertTrue(dialog.isShowing());
        assertEquals("\u0e44\u0e21\u0e48\u0e21\u0e35\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e34\u0e19\u0e40\u0e17\u0e2d\u0e23\u0e4c\u0e40\u0e19\u0e47\u0e15",
                ShadowToast.getTextOfLatestToast());
        // Nothing was granted, so the remaining time stays zero.
        assertEquals(0L, OpenVPNClient.timeManager.remainingMillis());
    }

    @Test
    public void connectingWithLittleTimeLeftWarns() throws Exception {
        // Stores one profile with no extra config lines; no time has been granted, so the connect
        // runs with little time left.
        RulesTest.saveProfiles(prefs, "", "Free TRUE Gamma");
        OpenVPNClient client = harness.launch();
        client.connectButton.performClick();
        String title = "\u0e40\u0e27\u0e25\u0e32\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e19\u0e49\u0e2d\u0e22";
        // The warning notification is posted asynchronously, so it is polled by its title; the
        // connection still comes up afterwards.
        assertTrue(harness.waitFor(() -> notified(title) != null));
        assertTrue(client.isConnected());
    }
}
