/*
 * Runs MainScreen.autoLogin again whenever its button is clicked.
 */
package app.vpn;

import android.view.View;

public final class ReloadButtonListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.autoLogin();
	}
}
