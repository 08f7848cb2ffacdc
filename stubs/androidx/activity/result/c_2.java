// Stand-in for the ad SDK's full-screen ad callback (FullScreenContentCallback), under the short name the
// code uses: d() when the ad was closed, f(error) when it could not be shown, i() once it is on screen.
// Each does nothing unless overridden.
package androidx.activity.result;

import com.google.android.gms.ads.AdError;

public abstract class c_2 {

    public void d() {
    }

    public void f(AdError error) {
    }

    public void i() {
    }
}
