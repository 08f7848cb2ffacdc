package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.SoeProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J2's banner and bottom navigation, J17's profile screen with its ad. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final AppHarness harness = new AppHarness();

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
        shadowOf(cm).setActiveNetworkInfo(null);
        client = harness.launch();
        assertTrue(client.blockBanner.isShown());
        assertFalse(client.showBanner.isShown());
    }

    @Test
    public void bottomBarOpensAccountProfileAndConnectDialog() throws Exception {
        RulesTest.saveProfiles(PreferenceManager.getDefaultSharedPreferences(harness.app), "", "Free TRUE Nav");
        OpenVPNClient client = harness.launch();
        View nav = client.bottomNavigation;

        nav.findViewWithTag(2).performClick();
        AppHarness.idle();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(login.findViewById(R.id.login).isShown());
        login.dismiss();

        nav.findViewWithTag(3).performClick();
        AppHarness.idle();
        assertEquals(SoeProfile.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing() && texts(ad.getWindow().getDecorView()).contains("Ad"));
        ad.dismiss();

        // Item 1 connects at once when idle; once connected it asks whether to disconnect.
        nav.findViewWithTag(1).performClick();
        assertTrue(harness.waitFor(client::isConnected));
        nav.findViewWithTag(1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(ask.findViewById(R.id.stop).isShown());
        assertFalse(ask.findViewById(R.id.start).isShown());
    }
}
