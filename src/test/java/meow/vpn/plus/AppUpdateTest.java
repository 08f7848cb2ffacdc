package meow.vpn.plus;

import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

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
        b6.b_2.resetStore();
        try {
            b6.b_2.offerUpdate(5);
            OpenVPNClient client = harness.launch();
            assertTrue(harness.waitFor(() -> b6.b_2.installedVersionCode() == 5));

            b6.b_2.offerDownloadedUpdate(6);
            Instrumentation instrumentation = new Instrumentation(); // the user leaves and comes back
            instrumentation.callActivityOnPause(client);
            instrumentation.callActivityOnResume(client);
            assertTrue(harness.waitFor(() -> b6.b_2.installedVersionCode() == 6));
        } finally {
            b6.b_2.resetStore();
        }
    }
}
