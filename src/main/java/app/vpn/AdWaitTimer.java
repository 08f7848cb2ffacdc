/*
 * Counts down a fixed wait and then finishes an update. It relabels the progress dialog when no
 * host is set and posts an update notification with the task's message. It then either shows the
 * interstitial ad that AdLoader has loaded, whose AdCallback later resumes the VPN, or resumes the
 * VPN at once.
 */
package app.vpn;

import a.AdLoader;
import android.os.CountDownTimer;

public final class AdWaitTimer extends CountDownTimer {
	public final UpdateManager.Task task;
	public AdWaitTimer(UpdateManager.Task task, long waitMs) {
		// It ticks every second, but onTick does nothing, so only the end of waitMs matters.
		super(waitMs, 1000);
		this.task = task;
	}

	@Override
	public void onTick(long time) { }

	@Override
	public void onFinish() {
		if (UpdateManager.vpnHost == null) {
			UpdateManager.progressDialog.setTitle("กำลังรีสตาร์ทแอพ");
			UpdateManager.progressDialog.setMessage("กรุณารอสักครู่...");
		}
		UpdateManager.updateNotification("อัพเดทไฟล์สำเร็จ", "ล่าสุดเวอร์ชั่น " + task.message);
		UpdateManager.interstitialAd = AdLoader.interstitialAd;
		// Show the loaded ad before resuming; otherwise resume right away
		if (UpdateManager.interstitialAd != null && UpdateManager.storedVersion == 0 || UpdateManager.interstitialAd != null && !UpdateManager.quiet) {
			UpdateManager.interstitialAd.show(UpdateManager.activity);
			UpdateManager.interstitialAd.setFullScreenContentCallback(new AdCallback());
		} else { UpdateManager.resumeVpn(UpdateManager.activity); }
	}
}
