package app.vpn;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Every outcome resumes the VPN except onAdShowedFullScreenContent, which resumes only with a host set.
 */
public final class AdCallback extends FullScreenContentCallback {
	@Override
	public void onAdDismissedFullScreenContent() { UpdateManager.resumeVpn(UpdateManager.activity); }

	@Override
	public void onAdFailedToShowFullScreenContent(AdError error) { UpdateManager.resumeVpn(UpdateManager.activity); }

	@Override
	public void onAdShowedFullScreenContent() {
		if (UpdateManager.vpnHost != null) { UpdateManager.resumeVpn(UpdateManager.activity); }
		// The ad reference is cleared so it is not shown again.
		UpdateManager.interstitialAd = null;
	}
}
