package app.vpn;

import android.view.View;
import android.widget.EditText;

public final class SubmitClickListener implements View.OnClickListener {
    public final EditText hostInput;
    public final EditText portInput;
    public final EditText userInput;
    public final EditText passInput;

    public SubmitClickListener(EditText hostInput, EditText portInput,
                               EditText userInput, EditText passInput) {
        this.hostInput = hostInput;
        this.portInput = portInput;
        this.userInput = userInput;
        this.passInput = passInput;
    }

    @Override
    public final void onClick(View view) {
        MainScreen.showProgress("loading...");
        new MainScreen.RegisterTask().execute(
                hostInput.getText().toString(),
                portInput.getText().toString(),
                userInput.getText().toString(),
                passInput.getText().toString());
    }
}
