/*
 * Keeps a price label and a confirm button in step with a quantity field by multiplying the
 * field's value by the item's "price". The JSON, field, label and button are fixed when the
 * watcher is built, and each change reads only the field's current text.
 */
package app.vpn;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import ui.ToastHelper;

public final class PriceTextWatcher implements TextWatcher {
	private final JSONObject itemJson;
	private final EditText amountInput;
	private final TextView priceText;
	private final Button confirmButton;

	public PriceTextWatcher(JSONObject itemJson, EditText amountInput, TextView priceText, Button confirmButton) {
		this.itemJson = itemJson;
		this.amountInput = amountInput;
		this.priceText = priceText;
		this.confirmButton = confirmButton;
	}

	public final void afterTextChanged(Editable editable) {
	}

	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence text, int start, int before, int count) {
		// Empty input disables confirm and resets the label to 0.00.
		if (amountInput.getText().toString().length() != 0) {
		    try {
		        // Example: price "20" and input "3" give "60.00". A non-numeric value or a missing
		        // "price" key lands in the catch.
		        String total = String.format("%.2f", Float.valueOf(Float.parseFloat(itemJson.getString("price")) * Float.parseFloat(amountInput.getText().toString())));
		        priceText.setText("ราคา " + total + " บาท");
		        confirmButton.setEnabled(true);
		    } catch (Exception e) {
		        confirmButton.setEnabled(false);
		        // Clearing the field runs this watcher again through the empty branch, which
		        // resets the label.
		        amountInput.setText("");
		        ToastHelper.show(MainScreen.activity, e.getMessage(), 3);
		    }
		} else {
		    confirmButton.setEnabled(false);
		    priceText.setText("ราคา 0.00 บาท");
		}
	}
}
