package app.vpn;

import android.view.View;

/**
 * Dismisses MainScreen.dialog, which must be set before this click.
 */
public final class HideDialogListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		MainScreen.dialog.dismiss();
	}
}
