// Stand-in for the app store library's update options (AppUpdateOptions): defaultOptions(type) for an
// AppUpdateType (FLEXIBLE or IMMEDIATE).
package com.google.android.play.core.appupdate;

/**
 * Lacks the library's newBuilder() and allowAssetPackDeletion().
 */
public final class AppUpdateOptions {

    private final int appUpdateType;

    private AppUpdateOptions(int type) {
        this.appUpdateType = type;
    }

    public static AppUpdateOptions defaultOptions(int type) {
        return new AppUpdateOptions(type);
    }

    public int appUpdateType() {
        return appUpdateType;
    }
}
