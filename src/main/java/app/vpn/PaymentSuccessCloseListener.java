/*
 * Calls MainScreen.autoLogin on click; the success dialog isn't dismissed here.
 */
package app.vpn;

import android.view.View;

public final class PaymentSuccessCloseListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		MainScreen.autoLogin();
	}
}
