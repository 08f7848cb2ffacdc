/*
 * Dismisses the Dialog given to the constructor, not whatever MainScreen.dialog currently holds.
 */
package app.vpn;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissOnClickListener implements View.OnClickListener {
	private final Dialog dialog;

	public DialogDismissOnClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
