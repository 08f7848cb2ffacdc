/*
 * Same action as AccountListCloseListener: a click dismisses MainScreen.dialog.
 */
package app.vpn;

import android.view.View;

/**
 * Closes the shared account dialog; it must be non-null.
 */
public final class ServerListCloseListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.dialog.dismiss();
	}
}
