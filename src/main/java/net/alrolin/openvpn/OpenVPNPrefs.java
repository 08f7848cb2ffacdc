/*
 * Shows a settings screen built entirely from the preferences XML resource that onCreate loads;
 * the class keeps no state of its own.
 */
package net.alrolin.openvpn;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class OpenVPNPrefs extends PreferenceActivity
{

    public OpenVPNPrefs()
    {
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        addPreferencesFromResource(meow.vpn.plus.R.xml.preferences);
    }
}
