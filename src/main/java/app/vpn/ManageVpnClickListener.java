/*
 * Shows a progress message, then starts ManageVpnTask with the manage_vpn address and the current
 * VPN user.
 */
package app.vpn;

import android.view.View;

public final class ManageVpnClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.showProgress("loading Menu...");
		new MainScreen.ManageVpnTask().execute(new String[] { MainScreen.baseUrl + "manage_vpn", MainScreen.vpnUser });
	}
}
