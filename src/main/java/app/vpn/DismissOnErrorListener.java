/*
 * Volley error handler that closes the request's progress dialog if it is still showing. The only
 * constructor sets quiet to true, so the error-message dialog branch is never reached.
 */
package app.vpn;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DismissOnErrorListener implements Response.ErrorListener {
    public final ProgressDialog dialog;
    public final boolean quiet;

    public DismissOnErrorListener(ProgressDialog dialog) {
        this.dialog = dialog;
        this.quiet = true;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        if (!this.quiet) {
            DialogHelper.showSuccessDialog(error.getMessage());
        }
    }
}
