// Stand-in for the app store library's update manager (AppUpdateManager) and the app store behind it.
// The stand-in store offers NO update: only a test's own call (offerUpdate / offerDownloadedUpdate, never
// called by the app) makes one available or already downloaded. A flexible flow downloads at once; an
// immediate flow installs at once; completeUpdate() installs a downloaded update. Install state changes
// reach the registered listeners on the main thread.
package b6;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import k6.m_2;

public class b_2 {

    // Update availability (a_2.a)
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    // Update types (c_2.c)
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    // Install status (a_2.b, InstallState.c())
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADING = 2;
    public static final int INSTALLING = 3;
    public static final int INSTALLED = 4;
    public static final int DOWNLOADED = 11;

    // The stand-in store, one per process like the device's store.
    private static int offeredVersion;
    private static int installStatus = UNKNOWN;
    private static boolean immediateInProgress;
    private static int installedVersion;

    public final Context context;
    private final List<i6.a_2> listeners = new CopyOnWriteArrayList<>();

    b_2(Context context) {
        this.context = context;
    }

    // Test hook: the store offers an update to this version (not yet downloaded).
    public static synchronized void offerUpdate(int versionCode) {
        offeredVersion = versionCode;
        installStatus = UNKNOWN;
        immediateInProgress = false;
    }

    // Test hook: the store offers an update to this version that is already downloaded.
    public static synchronized void offerDownloadedUpdate(int versionCode) {
        offeredVersion = versionCode;
        installStatus = DOWNLOADED;
        immediateInProgress = false;
    }

    // Test hook: back to a store with no update and nothing installed.
    public static synchronized void resetStore() {
        offeredVersion = 0;
        installStatus = UNKNOWN;
        immediateInProgress = false;
        installedVersion = 0;
    }

    // The version the last completed install brought (0: none).
    public static synchronized int installedVersionCode() {
        return installedVersion;
    }

    private static synchronized a_2 currentInfo() {
        if (offeredVersion == 0) {
            return new a_2(UPDATE_NOT_AVAILABLE, installStatus, 0);
        }
        return new a_2(immediateInProgress ? DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS : UPDATE_AVAILABLE,
                installStatus, offeredVersion);
    }

    // getAppUpdateInfo
    public m_2 c() {
        return new m_2(currentInfo());
    }

    // startUpdateFlowForResult: false when the info offers no update of that type.
    public boolean b(a_2 info, int type, Activity activity) throws IntentSender.SendIntentException {
        if (info == null || info.a(c_2.c(type)) == null) {
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            throw new IntentSender.SendIntentException("No activity to start the update flow from");
        }
        synchronized (b_2.class) {
            if (offeredVersion == 0 || offeredVersion != info.versionCode) {
                return false;
            }
            if (type == IMMEDIATE) {
                immediateInProgress = true;
            }
        }
        if (type == FLEXIBLE) {
            if (installStatus != DOWNLOADED) {
                changeStatus(DOWNLOADING);
            }
            changeStatus(DOWNLOADED);
        } else {
            changeStatus(INSTALLING);
            post(this::install);
        }
        return true;
    }

    // registerListener
    public void d(i6.a_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // unregisterListener
    public void a(i6.a_2 listener) {
        listeners.remove(listener);
    }

    // Installs a downloaded update; does nothing when none is downloaded.
    public void completeUpdate() {
        synchronized (b_2.class) {
            if (installStatus != DOWNLOADED || offeredVersion == 0) {
                return;
            }
        }
        changeStatus(INSTALLING);
        post(this::install);
    }

    private void install() {
        synchronized (b_2.class) {
            if (offeredVersion == 0) {
                return;
            }
            installedVersion = offeredVersion;
            offeredVersion = 0;
            immediateInProgress = false;
        }
        changeStatus(INSTALLED);
    }

    private void changeStatus(final int status) {
        synchronized (b_2.class) {
            installStatus = status;
        }
        post(() -> {
            InstallState state = new InstallState(status);
            for (i6.a_2 listener : listeners) {
                listener.a(state);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
