package app.vpn;

import android.view.View;
import android.widget.AdapterView;

/**
 * pos must index AccountDialogs.menuItems in the same order as the list shown.
 */
public final class ManageVpnItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		AccountDialogs.MenuItem2 item = AccountDialogs.menuItems.get(pos);
		AccountDialogs.showProgress("loading Menu...");
		// The item's title is sent as the second task parameter.
		new AccountDialogs.ManageVpnTask().execute(new String[] { AccountDialogs.baseUrl + "manage_vpn", item.title });
	}
}
