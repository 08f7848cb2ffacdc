// Stand-in for the app store library's update info (AppUpdateInfo): updateAvailability() (UpdateAvailability),
// installStatus() (InstallStatus), availableVersionCode(); isUpdateTypeAllowed(options) tells whether the
// update can be started with those options now.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;
    private final int availableVersionCode;

    public AppUpdateInfo(int availability, int installStatus, int versionCode) {
        this.updateAvailability = availability;
        this.installStatus = installStatus;
        this.availableVersionCode = versionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    /**
     * Decides from availability and type alone, where the library's asks whether the store
     * supplied an update flow for that type; no isUpdateTypeAllowed(int) overload here.
     */
    public boolean isUpdateTypeAllowed(AppUpdateOptions options) {
        if (updateAvailability != UpdateAvailability.UPDATE_AVAILABLE
                && updateAvailability != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return false;
        }
        if (options.appUpdateType() != AppUpdateType.FLEXIBLE && options.appUpdateType() != AppUpdateType.IMMEDIATE) {
            return false;
        }
        return true;
    }
}
