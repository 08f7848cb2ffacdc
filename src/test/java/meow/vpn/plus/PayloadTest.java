/*
 * Exercises the OpenVPNPayload screen, built directly with Robolectric, through its public fields
 * and its prefs, to check that settings persist from one screen instance to the next. Every screen
 * that open() builds reads the same stored state, so a later open() shows what an earlier instance
 * exported or reset. The switch has to be on first because it gates every other field, which
 * assertEnabled checks as a group. Export stores the options and finishes the screen; a blank host
 * blocks it with a toast.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import net.alrolin.openvpn.OpenVPNPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: the payload screen's switch, export and restore, header method, DNS boxes and reset. */
@RunWith(RobolectricTestRunner.class)
public class PayloadTest {

    private static OpenVPNPayload open() {
        OpenVPNPayload screen = Robolectric.buildActivity(OpenVPNPayload.class).setup().visible().get();
        // Runs pending main-looper work, so state restored during setup is in place before any
        // assertion.
        AppHarness.idle();
        return screen;
    }

    /** Opens the screen and turns the payload switch on, as the user does first. */
    private static OpenVPNPayload openEnabled() {
        OpenVPNPayload screen = open();
        screen.payloadActionCheckBox.performClick();
        return screen;
    }

    private static void select(android.widget.Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idles after setSelection so the spinner's selection listener runs before the caller
        // checks the boxes that depend on it.
        AppHarness.idle();
    }

    /**
     * Fails on the first field whose enabled state differs; field.toString() is passed as the
     * message so the failing view is named.
     */
    private static void assertEnabled(OpenVPNPayload s, boolean enabled) {
        View[] fields = { s.payloadUrlEditText, s.urlHostCheckBox, s.onlineHostCheckBox, s.forwardHostCheckBox,
                s.forwardedForCheckBox, s.keepAliveCheckBox, s.pullOptionCheckBox, s.redirectGatewayCheckBox,
                s.dnsGoogleCheckBox, s.dnsGoogle2CheckBox, s.dnsOneEditText, s.dnsTwoEditText, s.exportButton,
                s.headerSpinner, s.menuSpinner };
        for (View field : fields) {
            assertEquals(field.toString(), enabled, field.isEnabled());
        }
    }

    @Test
    public void switchEnablesFieldsAndBlankHostIsNotExported() {
        OpenVPNPayload screen = open();
        assertEnabled(screen, false);
        screen.payloadActionCheckBox.performClick();
        assertEnabled(screen, true);
        OpenVPNPayload again = open();
        // The switch state is stored when it is clicked, not at export, so a new instance shows it
        // on.
        assertTrue(again.payloadActionCheckBox.isChecked());
        assertEnabled(again, true);

        // A host made only of spaces counts as blank.
        again.payloadUrlEditText.setText("   ");
        again.keepAliveCheckBox.performClick();
        again.exportButton.performClick();
        assertEquals("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e43\u0e2a\u0e48\u0e42\u0e2e\u0e2a", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // Nothing is stored when export is refused, so neither the host nor the keep-alive tick
        // reaches the next instance, as checked below.
        assertFalse(again.prefs.contains("URL_HOST_KEY"));
        assertFalse(open().keepAliveCheckBox.isChecked());
    }

    @Test
    public void headerMethodPicksHostBoxAndDnsBoxesExcludeEachOther() {
        OpenVPNPayload screen = openEnabled();
        // Header position 0 goes with the host box ticked; another position unticks it, and going
        // back ticks it again.
        assertTrue(screen.urlHostCheckBox.isChecked());
        select(screen.headerSpinner, 1);
        assertFalse(screen.urlHostCheckBox.isChecked());
        select(screen.headerSpinner, 0);
        assertTrue(screen.urlHostCheckBox.isChecked());

        screen.dnsGoogle2CheckBox.performClick();
        // The second DNS box shows the custom DNS fields; ticking the first box unticks the second
        // and hides them, and the reverse also holds.
        assertEquals(View.VISIBLE, screen.payloadDnsCustomView.getVisibility());
        screen.dnsGoogleCheckBox.performClick();
        assertFalse(screen.dnsGoogle2CheckBox.isChecked());
        assertEquals(View.GONE, screen.payloadDnsCustomView.getVisibility());
        screen.dnsGoogle2CheckBox.performClick();
        assertFalse(screen.dnsGoogleCheckBox.isChecked());
        assertEquals(View.VISIBLE, screen.payloadDnsCustomView.getVisibility());
    }

    @Test
    public void exportedOptionsAreRestoredUntilReset() {
        OpenVPNPayload screen = openEnabled();
        screen.payloadUrlEditText.setText("host.example");
        screen.keepAliveCheckBox.performClick();
        screen.dnsGoogle2CheckBox.performClick();
        screen.dnsOneEditText.setText("1.1.1.1");
        // Header position 3 and menu position 2 lead to the USE_POST and USE_BACK flags checked
        // after export.
        select(screen.headerSpinner, 3);
        select(screen.menuSpinner, 2);
        screen.exportButton.performClick();
        // A valid export finishes the screen.
        assertTrue(screen.isFinishing());
        assertTrue(screen.prefs.getBoolean("USE_POST", false));
        assertTrue(screen.prefs.getBoolean("USE_BACK", false));

        OpenVPNPayload again = open();
        assertEquals("host.example", again.payloadUrlEditText.getText().toString());
        assertEquals("1.1.1.1", again.dnsOneEditText.getText().toString());
        assertTrue(again.keepAliveCheckBox.isChecked());
        assertTrue(again.dnsGoogle2CheckBox.isChecked());
        // The restored header position 3 leaves the host box unticked, as it did before export.
        assertFalse(again.urlHostCheckBox.isChecked());
        assertEquals(View.VISIBLE, again.payloadDnsCustomView.getVisibility());
        assertEquals(3, again.headerSpinner.getSelectedItemPosition());
        assertEquals(2, again.menuSpinner.getSelectedItemPosition());

        shadowOf(again).clickMenuItem(R.id.payload_reset);
        // Reset asks for confirmation first; only the positive button clears the stored options.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // Checks both the live instance and a fresh one, so reset must change both the visible
        // fields and the stored state.
        for (OpenVPNPayload shown : new OpenVPNPayload[] { again, open() }) {
            assertEquals("", shown.payloadUrlEditText.getText().toString());
            assertEquals("", shown.dnsOneEditText.getText().toString());
            assertFalse(shown.keepAliveCheckBox.isChecked());
            assertFalse(shown.dnsGoogle2CheckBox.isChecked());
            assertTrue(shown.urlHostCheckBox.isChecked());
            assertEquals(View.GONE, shown.payloadDnsCustomView.getVisibility());
            assertEquals(0, shown.headerSpinner.getSelectedItemPosition());
            assertEquals(0, shown.menuSpinner.getSelectedItemPosition());
        }
    }
}
