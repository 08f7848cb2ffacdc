/*
 * Sends the label currently selected in MainScreen.proSpinner to MainScreen.confirmChannel.
 */
package app.vpn;

import android.view.View;

public final class SpinnerConfirmListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		MainScreen.confirmChannel(MainScreen.proSpinner.getItemAtPosition(MainScreen.proSpinner.getSelectedItemPosition()).toString());
	}
}
