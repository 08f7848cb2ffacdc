/*
 * Click listener that dismisses MainScreen.dialog; it holds no reference of its own.
 */
package app.vpn;

import android.view.View;

/**
 * Closes the shared account dialog; it must be non-null.
 */
public final class AccountListCloseListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.dialog.dismiss();
	}
}
