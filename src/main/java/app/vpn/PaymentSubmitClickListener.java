/*
 * Validates the payment form on MainScreen. When it passes, shows a progress message and starts
 * the payment task with the request URL, the first field's text and the amount. Any exception
 * inside, a parse error for example, becomes a toast with its message.
 */
package app.vpn;

import android.view.View;

import ui.ToastHelper;

public final class PaymentSubmitClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		try {
			String email = MainScreen.paymentInputField.getText().toString();
			// amount stays "false" on the "refer" path, since only the first field is needed
			// there.
			String amount = "false";
			// A string flag: only the literal "true" lets the request start.
			String isInputValid = "false";
			if (MainScreen.paymentStyle.equals("refer")) {
				if (email.length() > 0) { isInputValid = "true"; }
				else { ToastHelper.show(MainScreen.activity, "ข้อมูลยืนยันไม่ถูกต้อง", 3); }
			} else {
				amount = MainScreen.amountField.getText().toString();
				if (amount.length() > 0) {
					// A non-numeric amount throws NumberFormatException, caught below and shown as
					// a toast.
					if (Float.parseFloat(amount) > 0.0F) {
						// Outside "refer", the first field needs more than four characters.
						if (email.length() > 4) { isInputValid = "true"; }
						else { ToastHelper.show(MainScreen.activity, "กรุณาระบุเวลาให้ถูกต้อง", 3); }
					} else { ToastHelper.show(MainScreen.activity, "ระบุจำนวนเงินอย่างน้อย 1บาท", 3); }
				} else { ToastHelper.show(MainScreen.activity, "กรุณาระบุจำนวนเงิน", 3); }
			}
			if (isInputValid.equals("true")) {
				// The task receives three strings in this order: baseUrl plus requestPath, the
				// first field's text, and the amount, for example "50".
				MainScreen.showProgress("checking...");
				// requestPath supplies the endpoint path appended to baseUrl.
				new MainScreen.KsherPaymentTask().execute(new String[] { MainScreen.baseUrl + MainScreen.requestPath, email, amount });
			}
		} catch (Exception e) { ToastHelper.show(MainScreen.activity, e.getMessage(), 3); }
	}
}
