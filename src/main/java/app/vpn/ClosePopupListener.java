/*
 * Dismisses the shared MainScreen dialog when the bound view is clicked.
 */
package app.vpn;

import android.view.View;

public final class ClosePopupListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.dialog.dismiss();
	}
}
