/*
 * Passes the input field's text to MainScreen.confirmChannel on click. An empty field only shows a
 * toast, and nothing is sent.
 */
package app.vpn;

import android.view.View;
import android.widget.EditText;

import ui.ToastHelper;

public final class InputConfirmListener implements View.OnClickListener {
	private final EditText inputField;

	public InputConfirmListener(EditText inputField) {
		this.inputField = inputField;
	}

	@Override
	public final void onClick(View view) {
		if (inputField.getText().toString().length() == 0) {
			ToastHelper.show(MainScreen.activity, "ช่อง Input ว่างเปล่า", 2);
		} else {
			MainScreen.confirmChannel(inputField.getText().toString());
		}
	}
}
