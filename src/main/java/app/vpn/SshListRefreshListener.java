/*
 * Reloads the account list by showing progress and running AccountListTask on the sshuser_list
 * address.
 */
package app.vpn;

import android.view.View;

public final class SshListRefreshListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.showProgress("loading Account...");
		new MainScreen.AccountListTask().execute(new String[] { MainScreen.baseUrl + "sshuser_list" });
	}
}
