// Stand-in for the app store library's install state (InstallState): installStatus() is the install status
// (InstallStatus names the values).
package com.google.android.play.core.install;

/**
 * No byte counts or error code here.
 */
public class InstallState {

    private final int status;

    public InstallState(int status) {
        this.status = status;
    }

    public int installStatus() {
        return status;
    }
}
