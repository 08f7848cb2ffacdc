/*
 * Shows a progress message and runs MainScreen.AccountListTask with baseUrl plus "sshuser_list" to
 * load the account list.
 */
package app.vpn;

import android.view.View;

import util.StringHelper;

public final class SshUserListClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.showProgress("loading Account...");
		new MainScreen.AccountListTask().execute(new String[]{StringHelper.concat(new StringBuilder(), MainScreen.baseUrl, "sshuser_list")});
	}
}
