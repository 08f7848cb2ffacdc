/*
 * Click listener that calls MainScreen.showLogin and nothing else.
 */
package app.vpn;

import android.view.View;

public final class BackToLoginListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MainScreen.showLogin();
    }
}
