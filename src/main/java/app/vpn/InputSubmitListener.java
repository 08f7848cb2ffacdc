/*
 * Shows a progress message and runs MainScreen.OtpVerifyTask with the field's current text as its
 * only argument. The text is not checked for emptiness here.
 */
package app.vpn;

import android.view.View;
import android.widget.EditText;

public final class InputSubmitListener implements View.OnClickListener {
	private final EditText inputField;

	public InputSubmitListener(EditText inputField) {
		this.inputField = inputField;
	}

	@Override
	public final void onClick(View view) {
		MainScreen.showProgress("loading...");
		new MainScreen.OtpVerifyTask().execute(new String[]{inputField.getText().toString()});
	}
}
