// Stand-in for the app store library's update manager (AppUpdateManager) and the app store behind it.
// The stand-in store offers NO update: only a test's own call (offerUpdate / offerDownloadedUpdate, never
// called by the app) makes one available or already downloaded. A flexible flow downloads at once; an
// immediate flow installs at once; completeUpdate() installs a downloaded update. Install state changes
// reach the registered listeners on the main thread.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A concrete class here, while the library's AppUpdateManager is an interface obtained from
 * AppUpdateManagerFactory.create(context).
 */
public class AppUpdateManager {

    // The stand-in store, one per process like the device's store.
    private static int offeredVersion;
    private static int installStatus = InstallStatus.UNKNOWN;
    private static boolean immediateInProgress;
    private static int installedVersion;

    public final Context context;
    private final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    AppUpdateManager(Context context) {
        this.context = context;
    }

    // Test hook: the store offers an update to this version (not yet downloaded).
    public static synchronized void offerUpdate(int versionCode) {
        offeredVersion = versionCode;
        installStatus = InstallStatus.UNKNOWN;
        immediateInProgress = false;
    }

    // Test hook: the store offers an update to this version that is already downloaded.
    public static synchronized void offerDownloadedUpdate(int versionCode) {
        offeredVersion = versionCode;
        installStatus = InstallStatus.DOWNLOADED;
        immediateInProgress = false;
    }

    // Test hook: back to a store with no update and nothing installed.
    public static synchronized void resetStore() {
        offeredVersion = 0;
        installStatus = InstallStatus.UNKNOWN;
        immediateInProgress = false;
        installedVersion = 0;
    }

    // The version the last completed install brought (0: none).
    public static synchronized int installedVersionCode() {
        return installedVersion;
    }

    private static synchronized AppUpdateInfo currentInfo() {
        if (offeredVersion == 0) {
            return new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, installStatus, 0);
        }
        return new AppUpdateInfo(immediateInProgress ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                : UpdateAvailability.UPDATE_AVAILABLE, installStatus, offeredVersion);
    }

    /**
     * Returns an already finished task holding the info at the time of the call, while the
     * library's task completes later, after asking the store.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(currentInfo());
    }

    // startUpdateFlowForResult (this stand-in takes no request code): false when the info offers no update
    // of that type.
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity)
            throws IntentSender.SendIntentException {
        if (info == null || !info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(type))) {
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            throw new IntentSender.SendIntentException("No activity to start the update flow from");
        }
        synchronized (AppUpdateManager.class) {
            if (offeredVersion == 0 || offeredVersion != info.availableVersionCode()) {
                return false;
            }
            if (type == AppUpdateType.IMMEDIATE) {
                immediateInProgress = true;
            }
        }
        if (type == AppUpdateType.FLEXIBLE) {
            if (installStatus != InstallStatus.DOWNLOADED) {
                changeStatus(InstallStatus.DOWNLOADING);
            }
            changeStatus(InstallStatus.DOWNLOADED);
        } else {
            changeStatus(InstallStatus.INSTALLING);
            // No app restart follows, whereas the library's immediate flow replaces and restarts
            // the running app.
            post(this::install);
        }
        return true;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    // Installs a downloaded update; does nothing when none is downloaded.
    public void completeUpdate() {
        // Returns nothing and never restarts the app, where the library's completeUpdate returns a
        // Task<Void> and restarts the app to install.
        synchronized (AppUpdateManager.class) {
            if (installStatus != InstallStatus.DOWNLOADED || offeredVersion == 0) {
                return;
            }
        }
        changeStatus(InstallStatus.INSTALLING);
        post(this::install);
    }

    private void install() {
        synchronized (AppUpdateManager.class) {
            if (offeredVersion == 0) {
                return;
            }
            installedVersion = offeredVersion;
            offeredVersion = 0;
            immediateInProgress = false;
        }
        changeStatus(InstallStatus.INSTALLED);
    }

    private void changeStatus(final int status) {
        synchronized (AppUpdateManager.class) {
            installStatus = status;
        }
        post(() -> {
            InstallState state = new InstallState(status);
            for (InstallStateUpdatedListener listener : listeners) {
                listener.onStateUpdate(state);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
