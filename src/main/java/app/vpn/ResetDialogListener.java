/*
 * Calls MainScreen.autoLogin when clicked; no dialog is dismissed here.
 */
package app.vpn;

import android.view.View;

public final class ResetDialogListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.autoLogin();
	}
}
