/*
 * Handles a tap on the bottom navigation item that is already selected, dispatching on the item id
 * to the same client actions as the click listener. Any id outside 1 to 3 is ignored. The
 * SoeProfile intent is built from the application context, while startActivity is called on the
 * client activity itself, and the ad check runs only after that activity start.
 */
package app.ui;

import android.content.Intent;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;

import app.vpn.MainScreen;
import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.SoeProfile;

public final class BottomNavReselectListener implements MeowBottomNavigation.ReselectListener {

    public final OpenVPNClient client;

    public BottomNavReselectListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onReselectItem(final MeowBottomNavigation.Model item) {
        // Same actions as BottomNavClickListener, so clicking and reselecting behave alike.
        switch (item.id) {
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
                OpenVPNClient.showAdIfNotVip();
                break;
            }
        }
    }
}
