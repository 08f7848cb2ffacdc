// Stand-in for the app store library's install state listener (InstallStateUpdatedListener): a(state) gets a
// com.google.android.play.core.install.InstallState.
package i6;

public interface a_2 {
    void a(Object state);
}
