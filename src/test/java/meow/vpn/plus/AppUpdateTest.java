/*
 * Checks that an update the store offers gets installed, at launch and again after the user leaves
 * and returns. Version 5 is offered before launch, and the test waits until the store reports it
 * installed. Then a version 6 already downloaded is offered, and pausing and resuming the activity
 * must complete it. resetStore runs first and in finally, so store state never carries over to
 * other tests in the JVM.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.google.android.play.core.appupdate.AppUpdateManager;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: an update the store offers is downloaded and completed; one downloaded while away completes on return. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final AppHarness harness = new AppHarness();

    @Test
    public void offeredUpdatesReachCompleteUpdate() throws Exception {
        AppUpdateManager.resetStore();
        try {
            AppUpdateManager.offerUpdate(5);
            OpenVPNClient client = harness.launch();
            assertTrue(harness.waitFor(() -> AppUpdateManager.installedVersionCode() == 5));

            AppUpdateManager.offerDownloadedUpdate(6);
            // The second wait can only pass if the resume path, not the launch check, completes
            // the downloaded update.
            Instrumentation instrumentation = new Instrumentation(); // the user leaves and comes back
            instrumentation.callActivityOnPause(client);
            instrumentation.callActivityOnResume(client);
            assertTrue(harness.waitFor(() -> AppUpdateManager.installedVersionCode() == 6));
        } finally {
            AppUpdateManager.resetStore();
        }
    }
}
