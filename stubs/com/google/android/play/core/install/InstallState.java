// Stand-in for the app store library's install state: c() is the install status (b6.b_2 names the values).
package com.google.android.play.core.install;

public class InstallState {

    private final int status;

    public InstallState(int status) {
        this.status = status;
    }

    public int c() {
        return status;
    }
}
