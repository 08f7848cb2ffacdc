package app.vpn;

import android.content.DialogInterface;

public final class PaymentConfirmDialogListener implements DialogInterface.OnClickListener {
	private final String paymentMethod;
	private final String paymentName;

	public PaymentConfirmDialogListener(String paymentMethod, String paymentName) {
		this.paymentMethod = paymentMethod;
		this.paymentName = paymentName;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// -1 is BUTTON_POSITIVE. Any other button shows MainScreen.dialog again.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			MainScreen.showProgress(paymentMethod.equals("none") ? "กำลังลบบัญชี..." : "กำลัง" + paymentName + "...");
			// The request path is baseUrl plus requestPath, which holds the value stored by
			// the last item click.
			new MainScreen.BillTask().execute(new String[]{MainScreen.baseUrl + MainScreen.requestPath, MainScreen.accountName, paymentMethod});
		} else {
			MainScreen.dialog.show();
		}
	}
}
