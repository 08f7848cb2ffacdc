// Stand-in for the app store library's install status values (InstallStatus).
package com.google.android.play.core.install.model;

/**
 * Lacks PENDING, FAILED and CANCELED.
 */
public @interface InstallStatus {
    int UNKNOWN = 0;
    int DOWNLOADING = 2;
    int INSTALLING = 3;
    int INSTALLED = 4;
    int DOWNLOADED = 11;
}
