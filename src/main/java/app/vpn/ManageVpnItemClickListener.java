package app.vpn;

import android.view.View;
import android.widget.AdapterView;

/**
 * pos must index MainScreen.menuItems in the same order as the list shown.
 */
public final class ManageVpnItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		MainScreen.MenuItem item = MainScreen.menuItems.get(pos);
		MainScreen.showProgress("loading Menu...");
		// The item's title is sent as the second task parameter.
		new MainScreen.ManageVpnTask().execute(new String[] { MainScreen.baseUrl + "manage_vpn", item.title });
	}
}
