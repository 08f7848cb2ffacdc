/*
 * Recomputes the rental price shown on a button whenever the watched text changes. It multiplies
 * the day count in MainScreen.buyDayField by the price of the server currently selected in
 * MainScreen.serverSpinner, looked up in MainScreen.priceList. It writes only to the button given
 * to it, and it clears the day field when that server has no price.
 */
package app.vpn;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import org.json.JSONObject;

import ui.ToastHelper;

public final class AmountTextWatcher implements TextWatcher {
	private final Button button;

	public AmountTextWatcher(Button button) {
		this.button = button;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
		// The day count is read from MainScreen.buyDayField, not from the text argument. An empty
		// or non-positive count disables the button and resets the label.
		if (MainScreen.buyDayField.getText().toString().length() != 0 && Integer.parseInt(MainScreen.buyDayField.getText().toString()) > 0) {
			try {
				// The price entry is keyed by the spinner's selected label. A missing key throws
				// JSONException, which the catch shows as a toast.
				JSONObject priceInfo = MainScreen.priceList.getJSONObject(MainScreen.serverSpinner.getItemAtPosition(MainScreen.serverSpinner.getSelectedItemPosition()).toString());
				String price = priceInfo.getString("price");
				// A price equal to the string "false" marks a server that can't be rented, so its
				// "text" message is shown instead.
				if (!price.equals("false")) {
					// Example: price "1.5" times 10 days gives "15.00"; the formatting follows the
					// default locale.
					String total = String.format("%.2f", Float.valueOf(Float.parseFloat(price) * Float.parseFloat(MainScreen.buyDayField.getText().toString())));
					this.button.setText("เช่าวีพีเอ็น ราคา " + total + " บาท");
					this.button.setEnabled(true);
					return;
				}
				this.button.setEnabled(false);
				MainScreen.buyDayField.setText("");
				ToastHelper.show(MainScreen.activity, priceInfo.getString("text"), 3);
			} catch (Exception e) {
				ToastHelper.show(MainScreen.activity, e.getMessage(), 3);
			}
		} else {
			this.button.setEnabled(false);
			this.button.setText("เช่าวีพีเอ็น ราคา 0.00 บาท");
		}
	}
}
