/*
 * Opens the link for a tapped menu entry in an app the user picks. The entry's title, taken from
 * MainScreen.menuItems at the clicked position, is looked up under the "url" object of the JSON
 * given to the constructor.
 */
package app.vpn;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import meow.vpn.plus.R;

import net.alrolin.openvpn.OpenVPNClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenUrlChooserListener implements AdapterView.OnItemClickListener {
	private final JSONObject urlJson;

	public OpenUrlChooserListener(JSONObject urlJson) {
		this.urlJson = urlJson;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
		String itemName = MainScreen.menuItems.get(i).title;
		try {
			// A missing "url" object or title key throws JSONException. That error is shown as a
			// message and nothing is opened.
			String url = urlJson.getJSONObject("url").getString(itemName);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			// createChooser makes the system ask which app should open the link.
			MainScreen.activity.startActivity(Intent.createChooser(intent, MainScreen.activity.getText(R.string.open_with)));
		} catch (JSONException e) {
			OpenVPNClient.showMessage(MainScreen.activity, e.getMessage(), "error");
			e.printStackTrace();
		}
	}
}
