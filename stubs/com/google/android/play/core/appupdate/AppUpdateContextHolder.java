// Stand-in for the app store library's context holder: keeps the application context.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateContextHolder {

    public final Context context;

    public AppUpdateContextHolder(Context context) {
        this.context = context;
    }
}
