/*
 * Turns the account and profile picked in the download dialog into an OVPN download request. It
 * looks up the account's user and password in the task's user JSON, checks that the profile exists
 * in sim, and then starts the download with progress shown. A missing key surfaces as a toast
 * carrying the JSON error text.
 */
package app.vpn;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ToastHelper;

public final class DownloadConfigClickListener implements View.OnClickListener {
	public final MainScreen.DownloadDialogTask task;
	public DownloadConfigClickListener(MainScreen.DownloadDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		try {
			String selected = task.account.getItemAtPosition(task.account.getSelectedItemPosition()).toString();
			JSONObject accountInfo = task.user.getJSONObject(selected);
			selected = task.pro.getItemAtPosition(task.pro.getSelectedItemPosition()).toString();
			// Fails with JSONException when the selected profile is missing
			task.sim.getJSONObject(selected);
			String user = accountInfo.getString("user");
			String pass = accountInfo.getString("pass");
			MainScreen.showProgress("Download File...");
			// The server base comes from the meow.server system property when it is set, and
			// otherwise from the fixed default host.
			new MainScreen.OvpnDownloadTask().execute(new String[] { System.getProperty("meow.server") != null ? System.getProperty("meow.server") + "/config/ovpn" : "https://app.config-host.example/config/ovpn", selected, user, pass });
		} catch (JSONException e) { ToastHelper.show(MainScreen.activity, e.getMessage(), 3); }
	}
}
