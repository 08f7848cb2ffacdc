package app.ui;

import android.content.Intent;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;

import app.vpn.MainScreen;
import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.SoeProfile;

public final class BottomNavClickListener implements MeowBottomNavigation.f_2 {

    public final OpenVPNClient client;

    public BottomNavClickListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void a(final MeowBottomNavigation.e_2 item) {
        // Same actions as BottomNavSelectListener, so clicking and selecting behave alike.
        switch (item.a) {
            case 1: {
                this.client.showConnectDialog();
                break;
            }
            case 2: {
                MainScreen.init(this.client);
                break;
            }
            case 3: {
                this.client.startActivity(new Intent(this.client.getApplicationContext(), SoeProfile.class));
                // The ad check runs after the profile activity starts.
                OpenVPNClient.showAdIfNotVip();
                break;
            }
        }
    }
}
