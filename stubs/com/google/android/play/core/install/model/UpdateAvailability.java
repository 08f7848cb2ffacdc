// Stand-in for the app store library's update availability values (UpdateAvailability).
package com.google.android.play.core.install.model;

/**
 * Lacks the library's UNKNOWN value.
 */
public @interface UpdateAvailability {
    int UPDATE_NOT_AVAILABLE = 1;
    int UPDATE_AVAILABLE = 2;
    int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;
}
