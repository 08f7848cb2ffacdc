// Stand-in for the app store library's component holder: the one AppUpdateComponent of the app (made by its
// first caller).
package com.google.android.play.core.appupdate;

public final class AppUpdateComponentHolder {

    public static AppUpdateComponent component;

    private AppUpdateComponentHolder() {
    }
}
