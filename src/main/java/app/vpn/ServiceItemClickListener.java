/*
 * Opens the action chosen from a VPN account's service menu. The tapped entry's title keys into
 * MainScreen.currentItem, which supplies the account user, a style, an input type, a request url
 * and HTML text. The user, url and title are stored in MainScreen for the handlers that run next.
 * Style "input" builds a free-text form, "select" builds a spinner form from the entry's "array",
 * and "popup" goes straight to MainScreen.showConfirmDialog; any other style or a JSON error ends
 * in a toast.
 */
package app.vpn;

import android.app.Dialog;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import ui.ToastHelper;
import meow.vpn.plus.R;

import org.json.JSONObject;

public final class ServiceItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes MainScreen.menuItems, so the menu's adapter has to list items in that
		// same order.
		String itemName = MainScreen.menuItems.get(position).title;
				
		try {
			// accountName is overwritten before the style is checked, so it changes even when the
			// style turns out unknown.
			MainScreen.accountName = MainScreen.currentItem.getJSONObject(itemName).getString("user");
			String style = MainScreen.currentItem.getJSONObject(itemName).getString("style");
			// All of these keys are read before branching, so a missing one throws even if its
			// style wouldn't use it. The catch then shows the message as a toast.
			String inputTypeName = MainScreen.currentItem.getJSONObject(itemName).getString("type");
			// The item's "url" is stored in requestPath. PaymentConfirmDialogListener appends
			// it to baseUrl to build its request path.
			MainScreen.requestPath = MainScreen.currentItem.getJSONObject(itemName).getString("url");
			String detailText = MainScreen.currentItem.getJSONObject(itemName).getString("text");
			// dialogTitle keeps the item title, which the popup branch passes to
			// showConfirmDialog.
			MainScreen.dialogTitle = itemName;
						
			if(style.equals("input")){
				// Only the input and select styles close the current dialog here; the popup branch
				// doesn't dismiss it.
				if(MainScreen.dialog.isShowing()) MainScreen.dialog.dismiss();
				MainScreen.mode = "input";
				MainScreen.dialog = new Dialog(MainScreen.activity);
				MainScreen.dialog.setCancelable(false);
				MainScreen.dialog.setContentView(R.layout.api_ssh_input);
				MainScreen.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				MainScreen.dialog.getWindow().setBackgroundDrawable(MainScreen.activity.getDrawable(R.drawable.custom_dialog_backgroung));
				MainScreen.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
				TextView titleView = MainScreen.dialog.findViewById(R.id.title);
				TextView detailView = MainScreen.dialog.findViewById(R.id.detail);
				titleView.setText(itemName);
				detailView.setText(Html.fromHtml(detailText));
				// MainScreen.ImageLoadTask fetches the item's "icon" value into the dialog's icon
				// view.
				new MainScreen.ImageLoadTask(MainScreen.dialog.findViewById(R.id.icon)).execute(MainScreen.currentItem.getJSONObject(itemName).getString("icon"));
								
				// Any type name not listed keeps plain text.
				int inputtype = InputType.TYPE_CLASS_TEXT;
				// Example: "number" becomes TYPE_CLASS_NUMBER, so the keyboard offers digits.
				if (!inputTypeName.equals("text")) {
					if (inputTypeName.equals("number")) {
					    inputtype = InputType.TYPE_CLASS_NUMBER;
					} else if (inputTypeName.equals("time")) {
					    inputtype = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
					} else if (inputTypeName.equals("url")) {
					    inputtype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
					}
				}
				EditText inputField = MainScreen.dialog.findViewById(R.id.input);
				inputField.setInputType(inputtype);
				inputField.setHint(MainScreen.currentItem.getJSONObject(itemName).getString("hint"));
				TextView priceView = MainScreen.dialog.findViewById(R.id.calculate);
				// A "price" equal to the string "null" hides the price row and leaves confirm
				// enabled. Otherwise confirm starts disabled, and PriceTextWatcher enables it once
				// a quantity is typed.
				if (MainScreen.currentItem.getJSONObject(itemName).getString("price").equals("null")) {
				    priceView.setVisibility(View.GONE);
				} else {
				    priceView.setText("ราคา 0.00 บาท");
				    Button confirmButton = MainScreen.dialog.findViewById(R.id.confirm);
				    confirmButton.setEnabled(false);
				    inputField.addTextChangedListener(new PriceTextWatcher(MainScreen.currentItem.getJSONObject(itemName), inputField, priceView, confirmButton));
				}
				
				MainScreen.dialog.findViewById(R.id.close).setOnClickListener(new DismissDialogIconListener());
				
				MainScreen.dialog.findViewById(R.id.back).setOnClickListener(new ManageVpnMenuClickListener());
				
				// InputConfirmListener rejects an empty field before it calls confirmChannel with
				// the raw text.
				MainScreen.dialog.findViewById(R.id.confirm).setOnClickListener(new InputConfirmListener(inputField));
				MainScreen.dialog.show();
				return;
			}
			if(style.equals("select")){
				if(MainScreen.dialog.isShowing()) MainScreen.dialog.dismiss();
				MainScreen.mode = "select";
				// proNames is rebuilt on each select, holding the "name" of every object in
				// "array" in order. It feeds the spinner, so spinner positions match bills
				// indexes.
				MainScreen.proNames = new ArrayList<>();
				MainScreen.bills = MainScreen.currentItem.getJSONObject(itemName).getJSONArray("array");
				// bills keeps the full "array" and channelData the "array_ch" object, both stored
				// on MainScreen.
				MainScreen.channelData = MainScreen.currentItem.getJSONObject(itemName).getJSONObject("array_ch");
				for (int index = 0; index < MainScreen.bills.length(); index++) {
					MainScreen.proNames.add(MainScreen.bills.getJSONObject(index).getString("name"));
				}
				MainScreen.dialog = new Dialog(MainScreen.activity);
				MainScreen.dialog.setCancelable(false);
				MainScreen.dialog.setContentView(R.layout.api_ssh_select);
				MainScreen.dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				MainScreen.dialog.getWindow().setBackgroundDrawable(MainScreen.activity.getDrawable(R.drawable.custom_dialog_backgroung));
				MainScreen.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
				MainScreen.proSpinner = MainScreen.dialog.findViewById(R.id.list);
				MainScreen.proSpinner.setAdapter(new ArrayAdapter(MainScreen.activity, android.R.layout.simple_spinner_dropdown_item, MainScreen.proNames));
				TextView titleView = MainScreen.dialog.findViewById(R.id.title);
				TextView detailView = MainScreen.dialog.findViewById(R.id.detail);
				titleView.setText(itemName);
				detailView.setText(Html.fromHtml(detailText));
				
				MainScreen.dialog.findViewById(R.id.close).setOnClickListener(new DismissDialogCancelListener());
				
				MainScreen.dialog.findViewById(R.id.back).setOnClickListener(new ManageVpnMenuRetryListener());
				
				// SpinnerConfirmListener passes the selected name, not the bill object, to
				// confirmChannel.
				MainScreen.dialog.findViewById(R.id.confirm).setOnClickListener(new SpinnerConfirmListener());
				MainScreen.dialog.show();
				return;
			}
			if(style.equals("popup")){
				// Popup skips any form and asks for confirmation directly, with "none" as the
				// third argument.
				MainScreen.showConfirmDialog(MainScreen.dialogTitle, detailText, "none");
				return;
			}
			// This line is reached only for a style other than input, select or popup.
			ToastHelper.show(MainScreen.activity, "รายการผิดพลาด", 1);
		} catch (Exception e) {
			ToastHelper.show(MainScreen.activity, e.getMessage(), 1);
		}
	}
}
