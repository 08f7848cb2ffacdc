/*
 * Starts MainScreen.autoLogin again whenever the view is clicked.
 */
package app.vpn;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.autoLogin();
	}
}
