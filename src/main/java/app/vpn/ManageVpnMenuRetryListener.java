/*
 * Sends the same request as ManageVpnMenuClickListener, ManageVpnTask with baseUrl plus
 * "manage_vpn" and accountName, but the progress text also shows the account name.
 */
package app.vpn;

import android.view.View;

import util.StringHelper;

public final class ManageVpnMenuRetryListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.showProgress("loading Menu..." + MainScreen.accountName);
		new MainScreen.ManageVpnTask().execute(new String[]{StringHelper.concat(new StringBuilder(), MainScreen.baseUrl, "manage_vpn"), MainScreen.accountName});
	}
}
