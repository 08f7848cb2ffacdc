/*
 * Loads the manage-VPN menu by running ManageVpnTask with baseUrl plus "manage_vpn" and
 * MainScreen.accountName as its two arguments.
 */
package app.vpn;

import android.view.View;

import util.StringHelper;

public final class ManageVpnMenuClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.showProgress("loading Menu...");
		new MainScreen.ManageVpnTask().execute(new String[]{StringHelper.concat(new StringBuilder(), MainScreen.baseUrl, "manage_vpn"), MainScreen.accountName});
	}
}
