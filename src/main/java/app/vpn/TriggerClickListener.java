package app.vpn;

import android.view.View;

public final class TriggerClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MainScreen.showLogin();
    }
}
