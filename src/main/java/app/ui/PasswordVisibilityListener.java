/*
 * Switches the client's password field between masked and plain text as a checkbox toggles, and
 * records a showPass flag through the given preferences editor.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import net.alrolin.openvpn.OpenVPNClient;

public final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    public final OpenVPNClient client;
    public final SharedPreferences.Editor editor;

    public PasswordVisibilityListener(final OpenVPNClient client, final SharedPreferences.Editor edit) {
        this.client = client;
        this.editor = edit;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Unchecked masks the text and stores showPass = true; checked shows the text and stores
        // false, so the stored flag is the opposite of isChecked.
        if (!isChecked) {
            this.client.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editor.putBoolean("showPass", true).commit();
        } else {
            this.client.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editor.putBoolean("showPass", false).commit();
        }
    }
}
