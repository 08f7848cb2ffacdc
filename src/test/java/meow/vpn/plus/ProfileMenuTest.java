/*
 * Tests the long-press context menus of the profile and proxy pickers on the main screen.
 * pickFromMenu long-presses a picker and clicks a menu item by its title, and confirm answers the
 * dialog that follows, typing a new name first if one is given; both idle the looper so the
 * client's reactions finish before the next assertion. Profile state is checked through the
 * client's fields, default preferences and the files under OVPN in the app's files directory.
 * Proxy state is checked through proxies.json, which proxies() reads back through EncryptedFileIO.
 */
package meow.vpn.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import net.alrolin.openvpn.OpenVPNAddProxy;
import net.alrolin.openvpn.OpenVPNClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import storage.EncryptedFileIO;

/** J15 profile context menu (change, forget credentials, rename, delete), J16 proxy picker and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {
    private final AppHarness h = new AppHarness();

    /** Long-presses the picker and picks the context menu item with the given title. */
    private static void pickFromMenu(View picker, String title) {
        // performLongClick returns false when no long-click listener handled the press, so a
        // missing menu fails here rather than at the dialog lookup.
        assertTrue(picker.performLongClick());
        AppHarness.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches each item's toString exactly against title, so a changed menu title makes
            // the lookup fail.
            if (items.getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                AppHarness.idle();
                return;
            }
        }
        // Reached only when no item title matched.
        throw new AssertionError("no menu item " + title);
    }

    private static void confirm(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null skips typing, for dialogs without the name field, such as the delete confirmation.
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.rename_profile_name)).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    @Test
    public void profileMenuChangesForgetsPasswordRenamesAndDeletes() throws Exception {
        OpenVPNClient client = h.launch();
        // The imported profile contains auth-user-pass, so the form shows the password field once
        // the import has finished.
        ServiceRulesTest.importFile(h, "Free TRUE Home.ovpn", "client\nremote home.invalid 1194\nauth-user-pass\n");
        assertTrue(h.waitFor(() -> client.passwordField.isShown()));

        // A connect with "save password" (of a VPN account that the server takes) keeps the password; the form
        // offers it afterwards.
        h.addAccount("alice", "alice", "s3cret", "SG1", Long.MAX_VALUE);
        client.usernameField.setText("alice");
        client.passwordField.setText("s3cret");
        client.passwordSaveBox.setChecked(true);
        client.connectButton.performClick();
        assertTrue(h.waitFor(() -> client.disconnectButton.isShown()));
        // A profile with no SIM payload hands the engine its text as it is, with no extra line.
        assertEquals("client\nremote home.invalid 1194\nauth-user-pass\n", h.service.client.config.content);
        client.disconnectButton.performClick();
        assertTrue(h.waitFor(() -> client.connectButton.isShown()));
        // After disconnect the form is filled again from the saved password.
        assertEquals("s3cret", client.passwordField.getText().toString());

        pickFromMenu(client.profileSpinner, "Change profile");
        // Change profile opens the picker's popup list.
        assertTrue(shadowOf(h.app).getLatestListPopupWindow().isShowing());

        pickFromMenu(client.profileSpinner, "Forget saved password");
        assertEquals("", client.passwordField.getText().toString());
        // Forgetting clears both the field and the stored key, which is pw.auth. followed by the
        // profile name.
        assertNull(PreferenceManager.getDefaultSharedPreferences(h.app).getString("pw.auth.Free TRUE Home", null));

        pickFromMenu(client.profileSpinner, "Rename profile");
        confirm("Free TRUE Office");
        assertTrue(h.waitFor(() -> "Free TRUE Office".equals(client.profileSpinner.getSelectedItem())));
        assertEquals(1, client.profileSpinner.getCount());
        // The renamed file's name has its spaces replaced by plus signs, and the picker still
        // holds a single entry.
        assertTrue(new File(h.app.getFilesDir(), "OVPN/Free+TRUE+Office.ovpn").exists());

        pickFromMenu(client.profileSpinner, "Delete profile");
        confirm(null);
        // With no profile left the picker is hidden.
        assertTrue(h.waitFor(() -> !client.profileSpinner.isShown()));
        assertEquals("Profile deleted: Free TRUE Office", client.statusView.getText().toString());
        // Delete removes the file itself, leaving the OVPN directory empty.
        assertEquals(0, new File(h.app.getFilesDir(), "OVPN").list().length);
    }

    @Test
    public void proxyPickerMenuEditsForgetsAndDeletes() throws Exception {
        File file = new File(h.app.getFilesDir(), "proxies.json");
        // Written as plain JSON before launch with Office before Home, which is the order the
        // picker shows, with No proxy appended after them.
        Files.writeString(file.toPath(), "{\"proxies\":{\"Office\":{\"host\":\"10.0.0.8\",\"port\":\"3128\","
                + "\"username\":\"bob\",\"password\":\"pw\"},\"Home\":{\"host\":\"192.168.1.2\",\"port\":\"8080\"}}}");
        OpenVPNClient client = h.launch();
        ServiceRulesTest.importFile(h, "Free TRUE Home.ovpn", "client\nremote home.invalid 1194\n");
        assertTrue(h.waitFor(() -> client.proxySpinner.isShown()));
        assertEquals(Arrays.asList("Office", "Home", "No proxy"), ServiceRulesTest.items(client.proxySpinner));

        client.proxySpinner.setSelection(0);
        AppHarness.idle();
        // Selecting a proxy stores its name under selected.
        assertEquals("Office", proxies(file).getString("selected"));

        pickFromMenu(client.proxySpinner, "Edit proxy");
        Intent edit = shadowOf(client).getNextStartedActivity();
        OpenVPNAddProxy editor = Robolectric.buildActivity(OpenVPNAddProxy.class, edit).setup().get();
        AppHarness.idle();
        assertEquals("10.0.0.8", editor.hostField.getText().toString());
        // Port 0 is outside 1 to 65535, so saving shows a toast and the editor stays open.
        editor.portField.setText("0");
        editor.saveButton.performClick();
        assertEquals("Port must be 1-65535", ShadowToast.getTextOfLatestToast());
        // Renaming to Work replaces the old entry, and the stored selection follows the new name.
        editor.nameField.setText("Work");
        editor.portField.setText("8888");
        editor.saveButton.performClick();
        assertTrue(editor.isFinishing());
        AppHarness.idle();
        JSONObject saved = proxies(file);
        assertEquals("Work", saved.getString("selected"));
        assertEquals("8888", saved.getJSONObject("proxies").getJSONObject("Work").getString("port"));
        // After the edit, the entry under its new name follows Home in the list.
        assertEquals(Arrays.asList("Home", "Work", "No proxy"), ServiceRulesTest.items(client.proxySpinner));

        pickFromMenu(client.proxySpinner, "Forget proxy password");
        JSONObject work = proxies(file).getJSONObject("proxies").getJSONObject("Work");
        // Forgetting keeps both keys but sets each to an empty string.
        assertEquals("", work.getString("username"));
        assertEquals("", work.getString("password"));

        pickFromMenu(client.proxySpinner, "Delete proxy");
        confirm(null);
        assertFalse(proxies(file).getJSONObject("proxies").has("Work"));
        assertEquals(Arrays.asList("Home", "No proxy"), ServiceRulesTest.items(client.proxySpinner));
    }

    private JSONObject proxies(File file) throws Exception {
        // readString works from the static preferences field, so that field is set before every
        // read; the decoded text is then parsed as JSON.
        EncryptedFileIO.preferences = PreferenceManager.getDefaultSharedPreferences(h.app);
        return new JSONObject(EncryptedFileIO.readString(new FileInputStream(file)));
    }
}
