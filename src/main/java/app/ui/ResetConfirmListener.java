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
        final OpenVPNPayload a = this.activity;
        // Views first: unchecking dns_google2 runs onCheckedChanged, which hides the custom DNS
        // fields and writes USE_DNS2/GONE; those keys are removed below anyway.
        a.payloadUrlEditText.setText("");
        a.dnsOneEditText.setText("");
        a.dnsTwoEditText.setText("");
        a.pullOptionCheckBox.setChecked(false);
        a.redirectGatewayCheckBox.setChecked(false);
        a.onlineHostCheckBox.setChecked(false);
        a.forwardHostCheckBox.setChecked(false);
        a.forwardedForCheckBox.setChecked(false);
        a.keepAliveCheckBox.setChecked(false);
        a.dnsGoogleCheckBox.setChecked(false);
        a.dnsGoogle2CheckBox.setChecked(false);
        a.headerSpinner.setSelection(0);
        a.menuSpinner.setSelection(0);
        // After the header spinner, which checks this box for CONNECT anyway.
        a.urlHostCheckBox.setChecked(true);
        a.payloadDnsCustomView.setVisibility(View.GONE);
        final String[] keys = {
                "URL_HOST_KEY", "DNS_ONE", "DNS_TWO", "PULL_KEY", "REDIRECT_KEY", "ONLINE_HOST_KEY",
                "FORWARD_HOST_KEY", "FORWARDED_FOR_KEY", "KEEP_ALIVE_KEY", "USE_DNS", "USE_DNS2", "USE_HOST",
                "USE_CONNECT", "USE_GET", "USE_PUT", "USE_POST", "USE_HEAD", "USE_TRACE", "USE_OPTIONS",
                "USE_PATCH", "USE_PROPATCH", "USE_DELETE", "NONE", "USE_FONT", "USE_BACK", "GONE"
        };
        for (final String key : keys) {
            a.prefsEditor.remove(key);
        }
        a.prefsEditor.commit();
        a.selectPrefs.edit().remove("get1").remove("get2").commit();
    }
}
