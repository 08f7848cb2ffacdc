/*
 * Builds and shows the payment form for the payment method tapped in the list. The tapped entry's
 * title keys into MainScreen.paymentDetail, and its "style" picks one of two dialog layouts. The
 * new dialog replaces MainScreen.dialog, and its input views are published through
 * MainScreen.paymentInputField and amountField for the handlers that run next. Confirm, close and
 * back are wired the same way for both styles, and any JSON error is shown as a toast.
 */
package app.vpn;

import android.app.Dialog;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.ToastHelper;
import meow.vpn.plus.R;

public final class PaymentItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// position indexes MainScreen.menuItems, so the list's adapter has to follow that list's
		// order.
		String payment = MainScreen.menuItems.get(position).title;
				
		// The dialog that held the list is closed before the form replaces it.
		if(MainScreen.dialog.isShowing()) MainScreen.dialog.dismiss();
			
		try {
			// Each key read here has to exist, or getString throws and the catch shows its
			// message. The "text", "title" and "note" values are rendered as HTML.
			String textC = MainScreen.paymentDetail.getJSONObject(payment).getString("text");
			String titleC = MainScreen.paymentDetail.getJSONObject(payment).getString("title");
			// paymentStyle holds the form style and requestPath the "payment" value.
			MainScreen.paymentStyle = MainScreen.paymentDetail.getJSONObject(payment).getString("style");
			String note = MainScreen.paymentDetail.getJSONObject(payment).getString("note");
			MainScreen.requestPath = MainScreen.paymentDetail.getJSONObject(payment).getString("payment");
			// Both styles share the same window setup: the dialog can't be cancelled, the window
			// sizes to its content, and it uses the custom background and the PauseDialog
			// animation.
			if (MainScreen.paymentStyle.equals("momey_time")) {
				MainScreen.dialog = new Dialog(MainScreen.activity);
				MainScreen.dialog.setCancelable(false);
				MainScreen.dialog.setContentView(R.layout.api_paymentmoneytime);
				MainScreen.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				MainScreen.dialog.getWindow().setBackgroundDrawable(MainScreen.activity.getDrawable(R.drawable.custom_dialog_backgroung));
				MainScreen.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
				// amountField is set only in this style, so the refer style leaves its earlier
				// value in place.
				MainScreen.paymentInputField = MainScreen.dialog.findViewById(R.id.addcredit);
				MainScreen.amountField = MainScreen.dialog.findViewById(R.id.price);

				TextView titleView = MainScreen.dialog.findViewById(R.id.title);
				TextView detailView = MainScreen.dialog.findViewById(R.id.detail);
				TextView noteView = MainScreen.dialog.findViewById(R.id.note);
				titleView.setText(Html.fromHtml(titleC));
				detailView.setText(Html.fromHtml(textC));
				noteView.setText(Html.fromHtml(note));
				LinearLayout noteLayout = MainScreen.dialog.findViewById(R.id.note_l);
				// A note equal to the string "null" hides the whole note row instead of showing
				// that text.
				if (note.equals("null")) {
				    noteLayout.setVisibility(View.GONE);
				} else {
				    noteView.setText(Html.fromHtml(note));
				}
			} else if (MainScreen.paymentStyle.equals("refer")) {
				MainScreen.dialog = new Dialog(MainScreen.activity);
				MainScreen.dialog.setCancelable(false);
				MainScreen.dialog.setContentView(R.layout.api_paymentrefer);
				MainScreen.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				MainScreen.dialog.getWindow().setBackgroundDrawable(MainScreen.activity.getDrawable(R.drawable.custom_dialog_backgroung));
				MainScreen.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
				TextView titleView = MainScreen.dialog.findViewById(R.id.title);
				TextView detailView = MainScreen.dialog.findViewById(R.id.detail);
				TextView noteView = MainScreen.dialog.findViewById(R.id.note);
				titleView.setText(Html.fromHtml(titleC));
				detailView.setText(Html.fromHtml(textC));
				LinearLayout noteLayout = MainScreen.dialog.findViewById(R.id.note_l);
				if (note.equals("null")) {
				    noteLayout.setVisibility(View.GONE);
				} else {
				    noteView.setText(Html.fromHtml(note));
				}
				// Only this style lets "type" choose the keyboard. An unlisted name leaves
				// inputtype at 0, so the layout's own input type stays.
				String inputTypeName = MainScreen.paymentDetail.getJSONObject(payment).getString("type");
				int inputtype = 0;
				if (inputTypeName.equals("text")) {
					inputtype = InputType.TYPE_CLASS_TEXT;
				} else if (inputTypeName.equals("number")) {
					inputtype = InputType.TYPE_CLASS_NUMBER;
				} else if (inputTypeName.equals("time")) {
					// Example: "time" combines the datetime class with the time variation, which
					// gives a time-only keyboard.
					inputtype = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
				} else if (inputTypeName.equals("url")) {
					inputtype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				}
				MainScreen.paymentInputField = MainScreen.dialog.findViewById(R.id.addcredit);
				if (inputtype != 0) {
					MainScreen.paymentInputField.setInputType(inputtype);
				}
				MainScreen.paymentInputField.setHint(MainScreen.paymentDetail.getJSONObject(payment).getString("hint"));
				// MainScreen.ImageLoadTask fetches the icon from the "ic_money" value into the
				// dialog's ic_mony view.
				new MainScreen.ImageLoadTask(MainScreen.dialog.findViewById(R.id.ic_mony)).execute(MainScreen.paymentDetail.getJSONObject(payment).getString("ic_money"));
			} else {
				// An unknown style only shows a toast, and no layout is inflated for it.
				ToastHelper.show(MainScreen.activity, "ไม่พบรูปแบบฟอร์ม", 3);
			}
			// Confirm goes to PaymentSubmitClickListener and close to ClosePopupListener. Back
			// reloads the payment list through PaymentListClickListener.
			Button confirmButton = MainScreen.dialog.findViewById(R.id.confirm);
			confirmButton.setText(MainScreen.paymentDetail.getJSONObject(payment).getString("button"));
			confirmButton.setOnClickListener(new PaymentSubmitClickListener());
			
			MainScreen.dialog.findViewById(R.id.close).setOnClickListener(new ClosePopupListener());
			
			MainScreen.dialog.findViewById(R.id.back).setOnClickListener(new PaymentListClickListener());
			
			MainScreen.dialog.show();
		} catch (Exception e) {
			ToastHelper.show(MainScreen.activity, e.getMessage(), 3);
		}
	}
}
