package app.vpn;

import android.view.View;

/**
 * Reloads the account list with the same request as the menu entry.
 */
public final class SshListRefreshListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		AccountDialogs.showProgress("loading Account...");
		new AccountDialogs.AccountListTask().execute(new String[] { AccountDialogs.baseUrl + "sshuser_list" });
	}
}
