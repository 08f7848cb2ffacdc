/*
 * Reacts to fetched app update info by starting a Play in-app update: flexible when that type is
 * allowed, otherwise immediate, and nothing when no update is available. The flexible path first
 * registers the client's install state listener, so that a finished download can trigger
 * completeUpdate.
 */
package app.ui;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import net.alrolin.openvpn.OpenVPNClient;

public final class FlexibleUpdateListener implements OnSuccessListener<AppUpdateInfo> {

    public final OpenVPNClient client;

    public FlexibleUpdateListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(final AppUpdateInfo updateInfo) {
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (updateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))) {
                // Registered before the flow starts so that no install status change is missed.
                this.client.appUpdateManager.registerListener(this.client.installStateListener);
                try {
                    this.client.appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.FLEXIBLE, this.client);
                } catch (IntentSender.SendIntentException e) {
                    // If the flexible flow cannot be launched, completeUpdate is still called; the
                    // immediate path below only logs the failure.
                    e.printStackTrace();
                    this.client.completeUpdate();
                }
            } else if (updateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))) {
                try {
                    this.client.appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this.client);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
