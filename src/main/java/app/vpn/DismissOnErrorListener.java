package app.vpn;

import android.app.ProgressDialog;

public final class DismissOnErrorListener implements z1.q.a_2 {
    public final ProgressDialog dialog;
    public final boolean quiet;

    public DismissOnErrorListener(ProgressDialog dialog) {
        this.dialog = dialog;
        this.quiet = true;
    }

    @Override
    public final void a(z1.u_2 error) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        if (!this.quiet) {
            DialogHelper.showSuccessDialog(error.getMessage());
        }
    }
}
