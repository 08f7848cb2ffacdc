/*
 * Shows a progress message, then reloads the payment method list by running PaymentListTask on
 * baseUrl plus "payment_list".
 */
package app.vpn;

import android.view.View;

import util.StringHelper;

public final class PaymentListClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		MainScreen.showProgress("loading...");
		new MainScreen.PaymentListTask().execute(new String[]{StringHelper.concat(new StringBuilder(), MainScreen.baseUrl, "payment_list")});
	}
}
