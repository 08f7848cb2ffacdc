/*
 * Restores the payload screen in two steps. First it sets every view to its default; then it
 * removes the stored option keys through the screen's shared prefsEditor and clears get1 and get2
 * from selectPrefs.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import net.alrolin.openvpn.OpenVPNPayload;

/**
 * Positive button of the payload reset dialog: puts every payload option back to the default that
 * OpenVPNPayload.onCreate shows when nothing is stored, shows those defaults and drops the saved
 * options. The enable switch and the fields' enabled states stay as they are.
 */
public final class ResetConfirmListener implements DialogInterface.OnClickListener {

    public final OpenVPNPayload activity;

    public ResetConfirmListener(final OpenVPNPayload activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Views first: unchecking dns_google2 runs onCheckedChanged, which hides the custom DNS
        // fields and writes USE_DNS2/GONE; those keys are removed below anyway.
        activity.payloadUrlEditText.setText("");
        activity.dnsOneEditText.setText("");
        activity.dnsTwoEditText.setText("");
        activity.pullOptionCheckBox.setChecked(false);
        activity.redirectGatewayCheckBox.setChecked(false);
        activity.onlineHostCheckBox.setChecked(false);
        activity.forwardHostCheckBox.setChecked(false);
        activity.forwardedForCheckBox.setChecked(false);
        activity.keepAliveCheckBox.setChecked(false);
        activity.dnsGoogleCheckBox.setChecked(false);
        activity.dnsGoogle2CheckBox.setChecked(false);
        activity.headerSpinner.setSelection(0);
        activity.menuSpinner.setSelection(0);
        // After the header spinner, which checks this box for CONNECT anyway.
        activity.urlHostCheckBox.setChecked(true);
        // Hidden directly as well, because setChecked(false) above runs the dns_google2 listener
        // only when that box was checked before.
        activity.payloadDnsCustomView.setVisibility(View.GONE);
        // Removing the keys, rather than writing defaults, makes each later read fall back to its
        // caller's default value.
        final String[] keys = {
                "URL_HOST_KEY", "DNS_ONE", "DNS_TWO", "PULL_KEY", "REDIRECT_KEY", "ONLINE_HOST_KEY",
                "FORWARD_HOST_KEY", "FORWARDED_FOR_KEY", "KEEP_ALIVE_KEY", "USE_DNS", "USE_DNS2", "USE_HOST",
                "USE_CONNECT", "USE_GET", "USE_PUT", "USE_POST", "USE_HEAD", "USE_TRACE", "USE_OPTIONS",
                "USE_PATCH", "USE_PROPATCH", "USE_DELETE", "NONE", "USE_FONT", "USE_BACK", "GONE"
        };
        for (final String key : keys) {
            activity.prefsEditor.remove(key);
        }
        // One synchronous commit covers every removal, so the stored options are gone before
        // onClick returns.
        activity.prefsEditor.commit();
        // get1 and get2 live in a separate preferences object, so they need their own editor and
        // commit.
        activity.selectPrefs.edit().remove("get1").remove("get2").commit();
    }
}
