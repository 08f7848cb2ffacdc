package app.vpn;

/**
 * Every outcome resumes the VPN except i, which resumes only with a host set.
 */
public final class AdCallback extends androidx.activity.result.c_2 {
	@Override
	public void d() { UpdateManager.resumeVpn(UpdateManager.activity); }

	@Override
	public void f(com.google.android.gms.ads.AdError error) { UpdateManager.resumeVpn(UpdateManager.activity); }

	@Override
	public void i() {
		if (UpdateManager.vpnHost != null) { UpdateManager.resumeVpn(UpdateManager.activity); }
		// The ad reference is cleared so it is not shown again.
		UpdateManager.helper = null;
	}
}
