/*
 * Acts on fetched app update info in two independent steps. It completes an update whose download
 * has already finished, and it restarts an immediate update flow that is still in progress. Both
 * checks always run, so one call can do both.
 */
package app.ui;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import net.alrolin.openvpn.OpenVPNClient;

public final class UpdateStateListener implements OnSuccessListener<AppUpdateInfo> {

    public final OpenVPNClient client;

    public UpdateStateListener(final OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(final AppUpdateInfo updateInfo) {
        // completeUpdate is called here even if no install listener ever saw the DOWNLOADED
        // status.
        if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            this.client.completeUpdate();
        }
        // an update flow is already in progress, resume it
        if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                this.client.appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this.client);
            } catch (IntentSender.SendIntentException e) {
                // A failed relaunch is only logged; nothing retries it.
                e.printStackTrace();
            }
        }
    }
}
