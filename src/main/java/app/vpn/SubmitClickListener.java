/*
 * Click handler for a registration form. It holds the four input fields, shows MainScreen's
 * progress message, and then starts MainScreen.RegisterTask with the text the fields contain at
 * click time. No checking happens here; the contents go to the task as they are.
 */
package app.vpn;

import android.view.View;
import android.widget.EditText;

public final class SubmitClickListener implements View.OnClickListener {
    public final EditText usernameInput;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final EditText confirmPasswordInput;

    public SubmitClickListener(EditText usernameInput, EditText emailInput,
                               EditText passwordInput, EditText confirmPasswordInput) {
        this.usernameInput = usernameInput;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.confirmPasswordInput = confirmPasswordInput;
    }

    @Override
    public final void onClick(View view) {
        MainScreen.showProgress("loading...");
        // The task receives its arguments by position in this fixed order: username, email,
        // password, confirmation.
        new MainScreen.RegisterTask().execute(
                usernameInput.getText().toString(),
                emailInput.getText().toString(),
                passwordInput.getText().toString(),
                confirmPasswordInput.getText().toString());
    }
}
