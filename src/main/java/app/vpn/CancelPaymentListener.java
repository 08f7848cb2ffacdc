/*
 * Cancels the pending order by sending a DELETE for MainScreen.orderId to the ksher_api endpoint,
 * then reloads the payment list.
 */
package app.vpn;

import android.view.View;

import java.util.HashMap;

import payment.ksher_api;
import util.StringHelper;

public final class CancelPaymentListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		MainScreen.showProgress("cencel Loading...");
		String orderId = MainScreen.orderId;
		String apiName = MainScreen.apiName;
		String apiToken = MainScreen.apiToken;
		// Cancel the pending order; failures are ignored
		try {
			ksher_api ksherApi = new ksher_api(apiName, apiToken);
			HashMap params = new HashMap<>();
			ksherApi.request(ksherApi.apiUrl + "/" + orderId, "DELETE", params);
		} catch (Exception e) {
		}
		// orderId is cleared even when the DELETE threw, so the client no longer tracks the order
		// either way.
		MainScreen.orderId = null;
		new MainScreen.PaymentListTask().execute(new String[]{StringHelper.concat(new StringBuilder(), MainScreen.baseUrl, "payment_list")});
	}
}
