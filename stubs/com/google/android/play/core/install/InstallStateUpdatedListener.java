// Stand-in for the app store library's install state listener (InstallStateUpdatedListener):
// onStateUpdate(state) gets an InstallState.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
