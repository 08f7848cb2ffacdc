/*
 * Calls MainScreen.autoLogin when clicked; no dialog is touched here.
 */
package app.vpn;

import android.view.View;

public final class ResetDialogButtonListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.autoLogin();
	}
}
