/*
 * Dismisses whichever dialog MainScreen.dialog references at click time.
 */
package app.vpn;

import android.view.View;

public final class DismissDialogOkListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.dialog.dismiss();
	}
}
