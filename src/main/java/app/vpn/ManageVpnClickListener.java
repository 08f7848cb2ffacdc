package app.vpn;

import android.view.View;

/**
 * Opens the manage menu for the current vpnUser, not a picked item.
 */
public final class ManageVpnClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		AccountDialogs.showProgress("loading Menu...");
		new AccountDialogs.ManageVpnTask().execute(new String[] { AccountDialogs.baseUrl + "manage_vpn", AccountDialogs.vpnUser });
	}
}
