package app.vpn;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import meow.vpn.plus.R;
import payment.ksher_api;

/*
 * Polls the pending order and shows the success dialog once it is paid.
 */
public final class PaymentStatusPollTask extends TimerTask {
	private final Timer timer;
	private final Activity activity;

	public PaymentStatusPollTask(Activity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public final void run() {
		// The status request runs on the timer's thread, as Android refuses network calls on the UI
		// thread. The dialog changes run inside runOnUiThread, because MainScreen.dialog may only be
		// touched on the UI thread.
		String orderId = MainScreen.orderId;
		String apiName = MainScreen.apiName;
		String apiToken = MainScreen.apiToken;
		boolean success = false;
		// Any exception, including a missing error_code, counts as not paid. This run then
		// leaves the timer running.
		try {
			ksher_api ksherApi = new ksher_api(apiName, apiToken);
			HashMap params = new HashMap<>();
			String errorCode = (String) ksherApi.request(ksherApi.apiUrl + "/" + orderId, "GET", params).get("error_code");
			if (errorCode.equals("SUCCESS")) {
				success = true;
			} else {
				success = false;
			}
		} catch (Exception e) {
		}
		final boolean paid = success;
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (paid) {
					// The timer is cancelled first, so later runs cannot show the success dialog
					// again.
					PaymentStatusPollTask.this.timer.cancel();
					MainScreen.orderId = null;
					if (MainScreen.dialog.isShowing()) {
						MainScreen.dialog.dismiss();
					}
					MainScreen.dialog = new Dialog(PaymentStatusPollTask.this.activity);
					MainScreen.dialog.setCancelable(false);
					MainScreen.dialog.setContentView(R.layout.api_ksher_success);
					MainScreen.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					MainScreen.dialog.getWindow().setBackgroundDrawable(PaymentStatusPollTask.this.activity.getDrawable(R.drawable.custom_dialog_backgroung));
					MainScreen.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
					((TextView) MainScreen.dialog.findViewById(R.id.text)).setText("เติมเงิน " + String.format("%,.2f", Float.valueOf(Float.parseFloat(MainScreen.amount))) + " บาทสำเร็จ");
					MainScreen.dialog.findViewById(R.id.close).setOnClickListener(new PaymentSuccessCloseListener());
					// MainScreen.amount must parse as a float. For example, "1500" is shown as
					// 1,500.00.
					MainScreen.dialog.show();
				}
			}
		});
	}
}
