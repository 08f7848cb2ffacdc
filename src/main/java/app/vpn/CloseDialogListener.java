/*
 * Click handler that closes the shared dialog held in MainScreen.dialog whenever its view is
 * tapped.
 */
package app.vpn;

import android.view.View;

public final class CloseDialogListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MainScreen.dialog.dismiss();
    }
}
