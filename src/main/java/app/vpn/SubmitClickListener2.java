package app.vpn;

import android.view.View;

import util.ToastHelper;

public final class SubmitClickListener2 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		try {
			String email = AccountDialogs.spareInputA.getText().toString();
			// amount stays "false" on the "refer" path, since only the first field is needed
			// there.
			String amount = "false";
			String isInputValid = "false";
			if (AccountDialogs.pendingUsername.equals("refer")) {
				if (email.length() > 0) { isInputValid = "true"; }
				else { ToastHelper.show(AccountDialogs.activity, "ข้อมูลยืนยันไม่ถูกต้อง", 3); }
			} else {
				amount = AccountDialogs.spareInputB.getText().toString();
				if (amount.length() > 0) {
					// A non-numeric amount throws NumberFormatException, caught below and shown as
					// a toast.
					if (Float.valueOf(Float.parseFloat(amount)) > 0.0F) {
						// Outside "refer", the first field needs more than four characters.
						if (email.length() > 4) { isInputValid = "true"; }
						else { ToastHelper.show(AccountDialogs.activity, "กรุณาระบุเวลาให้ถูกต้อง", 3); }
					} else { ToastHelper.show(AccountDialogs.activity, "ระบุจำนวนเงินอย่างน้อย 1บาท", 3); }
				} else { ToastHelper.show(AccountDialogs.activity, "กรุณาระบุจำนวนเงิน", 3); }
			}
			if (isInputValid.equals("true")) {
				AccountDialogs.showProgress("checking...");
				// pendingPassword supplies the endpoint path appended to baseUrl.
				new AccountDialogs.KsherPaymentTask().execute(new String[] { AccountDialogs.baseUrl + AccountDialogs.pendingPassword, email, amount });
			}
		} catch (Exception e) { ToastHelper.show(AccountDialogs.activity, e.getMessage(), 3); }
	}
}
