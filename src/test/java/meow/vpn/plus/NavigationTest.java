/*
 * Checks which of the main screen's two banner views shows, depending on network state, and that
 * the bottom bar's item tagged 1 starts a connection. Both tests launch the client through one
 * AppHarness; the banner test launches a second time after the network is cleared, so the second
 * client starts offline.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2's banner, and J6's connect from the bottom bar's item 1 when idle. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final AppHarness harness = new AppHarness();

    /**
     * Collects the texts of the visible views under view through AppHarness.visibleTexts.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        AppHarness.visibleTexts(view, texts);
        return texts;
    }

    @Test
    public void bannerShowsOrGivesWayToTheBlockBanner() throws Exception {
        OpenVPNClient client = harness.launch();
        assertTrue(texts(client.findViewById(R.id.adView)).contains("Ad"));
        assertTrue(client.showBanner.isShown());
        assertFalse(client.blockBanner.isShown());

        ConnectivityManager cm = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a fresh launch must show the block banner instead of the ad
        // banner.
        shadowOf(cm).setActiveNetworkInfo(null);
        client = harness.launch();
        assertTrue(client.blockBanner.isShown());
        assertFalse(client.showBanner.isShown());
    }

    @Test
    public void bottomBarItemOneConnectsAtOnceWhenIdle() throws Exception {
        RulesTest.saveProfiles(PreferenceManager.getDefaultSharedPreferences(harness.app), "", "Free TRUE Nav");
        OpenVPNClient client = harness.launch();
        // The item is found by its view tag, so the integer 1 must match the tag set on the bar's
        // item.
        client.bottomNavigation.findViewWithTag(1).performClick();
        // The connection comes up asynchronously, so it is polled.
        assertTrue(harness.waitFor(client::isConnected));
    }
}
