/*
 * Drives the splash and main activities under Robolectric. The splash test advances the main
 * looper's fake clock. The main-screen tests seed the default shared preferences before
 * AppHarness.launch() builds OpenVPNClient, then read its spinners, labels and click handlers.
 * Each test gets its own AppHarness, because JUnit 4 creates a new test object for every test
 * method.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1 splash, J2 main screen, J23 password toggle, exit and back. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private final AppHarness harness = new AppHarness();

    @Test
    public void splashOpensMainScreenAfterThreeSeconds() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(shadowOf(splash).getContentView() != null);
        // 2900 ms is short of the splash delay, so nothing has started yet. The further 200 ms
        // takes the clock to 3100 ms, past 3000, so the test pins the delay between 2900 and 3100
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OpenVPNClient.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsSavedPlansSimsAndConfigVersion() throws Exception {
        // The preferences are written with commit(), which stores them synchronously, before
        // launch. That way the screen built at launch already sees two plans, three SIMs and
        // version 7.
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit()
                .putString("statusArray", "[{\"name\":\"Gold\"},{\"name\":\"Free\"}]")
                .putString("simArray", "[{\"name\":\"AIS\"},{\"name\":\"TRUE\"},{\"name\":\"DTAC\"}]")
                .putInt("version", 7).commit();
        OpenVPNClient client = harness.launch();
        Spinner plans = client.findViewById(R.id.spinner_status);
        Spinner sims = client.findViewById(R.id.spinner_sim);
        assertEquals(2, plans.getCount());
        assertEquals("Gold", plans.getItemAtPosition(0));
        assertEquals(3, sims.getCount());
        assertEquals("DTAC", sims.getItemAtPosition(2));
        // Version 7 must render exactly with this prefix, so a change to the label's format fails
        // here.
        assertEquals("Config version: 7", ((TextView) client.findViewById(R.id.config_version)).getText().toString());
        assertTrue(client.findViewById(R.id.bottomNavigation).isShown());
    }

    @Test
    public void passwordToggleExitAndBack() throws Exception {
        OpenVPNClient client = harness.launch();
        CheckBox toggle = client.findViewById(R.id.passtoggle);
        toggle.setChecked(true);
        assertSame(HideReturnsTransformationMethod.getInstance(), client.passwordField.getTransformationMethod());
        toggle.setChecked(false);
        assertSame(PasswordTransformationMethod.getInstance(), client.passwordField.getTransformationMethod());

        // Clears the activities started during launch, so that the next started activity read
        // below is the one the exit click started.
        shadowOf(harness.app).clearNextStartedActivities();
        client.findViewById(R.id.exit).performClick();
        Intent home = shadowOf(client).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Back is expected to move the task behind others rather than finish the activity.
        client.onBackPressed();
        assertTrue(shadowOf(client).isTaskMovedToBack());
    }
}
