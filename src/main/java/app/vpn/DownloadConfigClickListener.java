package app.vpn;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import util.ToastHelper;

public final class DownloadConfigClickListener implements View.OnClickListener {
	public final AccountDialogs.DownloadDialogTask task;
	public DownloadConfigClickListener(AccountDialogs.DownloadDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		try {
			// A selected account missing from userInfo throws JSONException, shown as a toast.
			String selected = task.accountSpinner.getItemAtPosition(task.accountSpinner.getSelectedItemPosition()).toString();
			JSONObject accountInfo = task.userInfo.getJSONObject(selected);
			// selected is reused and now holds the profile name sent to the download.
			selected = task.proSpinner.getItemAtPosition(task.proSpinner.getSelectedItemPosition()).toString();
			// Fails with JSONException when the selected profile is missing
			task.simInfo.getJSONObject(selected);
			String user = accountInfo.getString("user");
			String pass = accountInfo.getString("pass");
			AccountDialogs.showProgress("Download File...");
			new AccountDialogs.OvpnDownloadTask().execute(new String[] { "https://app.config-host.example/config/ovpn", selected, user, pass });
		} catch (JSONException e) { ToastHelper.show(AccountDialogs.activity, e.getMessage(), 3); }
	}
}
