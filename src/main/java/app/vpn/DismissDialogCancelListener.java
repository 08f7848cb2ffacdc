/*
 * Dismisses the dialog MainScreen.dialog holds when the click happens.
 */
package app.vpn;

import android.view.View;

public final class DismissDialogCancelListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.dialog.dismiss();
	}
}
