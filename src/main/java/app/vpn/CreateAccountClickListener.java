/*
 * Shows a progress message, then runs MainScreen.BuyAccountTask on baseUrl plus "ch_buy".
 */
package app.vpn;

import android.view.View;

import util.StringHelper;

public final class CreateAccountClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		MainScreen.showProgress("Creating an account..");
		new MainScreen.BuyAccountTask().execute(new String[]{StringHelper.concat(new StringBuilder(), MainScreen.baseUrl, "ch_buy")});
	}
}
