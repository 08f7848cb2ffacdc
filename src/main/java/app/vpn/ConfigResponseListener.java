/*
 * Handles the config response of a Volley string request. It closes the progress dialog and parses
 * the body as JSON, decrypting it when possible and reading it as plain text otherwise. It copies
 * ad unit IDs, a time limit and the playstore flag into default shared preferences. It then
 * compares the server version with the installed versionCode and, through DialogHelper, offers an
 * update, stays silent, or shows a success dialog. Each group of keys is read in its own try
 * block, so a missing group is skipped without stopping the rest.
 */
package app.vpn;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.volley.Response;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigResponseListener implements Response.Listener<String> {
    public final ProgressDialog dialog;

    @Override
    public final void onResponse(String response) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        try {
            JSONObject jsonObject;
            // A GeneralSecurityException from decrypt falls back to plain JSON. A JSONException
            // from either parse reaches the outermost catch and ends the handler with no dialog.
            try {
                jsonObject = new JSONObject(a1.CryptoUtil.decrypt("password", response));
            } catch (GeneralSecurityException e) {
                // Not encrypted: parse the response as plain JSON
                jsonObject = new JSONObject(response);
            }

            final int version = DialogHelper.activity.getPackageManager().getPackageInfo(DialogHelper.activity.getPackageName(), 0).versionCode;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DialogHelper.activity.getApplicationContext());

            // All three keys must be present; if any one is missing, none of the ad IDs are
            // written.
            try {
                final JSONObject UnitID = jsonObject.getJSONObject("UnitID");
                final String inter = UnitID.getString("inter");
                final String openApp = UnitID.getString("openApp");
                final String Reward = UnitID.getString("Reward");

                prefs.edit().putString("openAppN", openApp).apply();
                prefs.edit().putString("interN", inter).apply();
                prefs.edit().putString("RewardN", Reward).apply();
            } catch (final JSONException ignored) {
            }

            try {
                final int limitTime = jsonObject.getInt("limitTime");
                prefs.edit().putInt("limitTime", limitTime).apply();
            } catch (final JSONException ignored) {
            }

            try {
                final int newVersion = jsonObject.getInt("version");
                final String title = jsonObject.getString("title");
                final String message = jsonObject.getString("message");
                final String link = jsonObject.getString("link");
                final Boolean playstore = jsonObject.getBoolean("playstore");

                prefs.edit().putBoolean("playstore", playstore).apply();

                // The update dialog appears only when the server version is higher, playstore is
                // false and statusT is still the default Free. For example, server 12, installed
                // 10, playstore false and statusT Free shows it, while statusT VIP returns
                // silently.
                if (newVersion > version) {
                    if (playstore || !prefs.getString("statusT", "Free").equals("Free")) {
                        return;
                    } else {
                        DialogHelper.showUpdateDialog(link, title, message);
                        return;
                    }
                }
                // Reached when newVersion is not higher. The up-to-date message is skipped if
                // DialogHelper already has a dialog open.
                if (!DialogHelper.dialogOpen) {
                    DialogHelper.showSuccessDialog("คุณกำลังใช้เวอร์ชั่นล่าสุด");
                }
            } catch (final JSONException e) {
                // Any missing version, title, message, link or playstore key stores playstore as
                // true and shows the exception text instead of a version message.
                prefs.edit().putBoolean("playstore", true).apply();
                if (!DialogHelper.dialogOpen) {
                    DialogHelper.showSuccessDialog(e.toString());
                }
            }
        } catch (final JSONException ignored) {
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
    }

    public ConfigResponseListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
