/*
 * Stateless click listener, so one instance can serve any number of buttons.
 */
package app.vpn;

import android.view.View;

/**
 * Dismisses whatever dialog MainScreen.dialog currently holds, not a fixed one.
 */
public final class DownloadDialogCloseListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.dialog.dismiss();
	}
}
