/*
 * Click listener with no state; the clicked view does not change what happens.
 */
package app.vpn;

import android.view.View;

public final class BackToRegisterListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		// Goes back to the register screen through MainScreen.showRegister.
		MainScreen.showRegister();
	}
}
