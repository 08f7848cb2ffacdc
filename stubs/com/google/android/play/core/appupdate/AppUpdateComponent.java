// Stand-in for the app store library's update manager component: managerProvider.get() gives the app's one
// update manager (AppUpdateManager) for the context it was made with.
package com.google.android.play.core.appupdate;

public final class AppUpdateComponent {

    public final Provider managerProvider;

    public AppUpdateComponent(AppUpdateContextHolder context) {
        this.managerProvider = new Provider(context);
    }

    public static final class Provider {

        private final AppUpdateContextHolder context;
        private AppUpdateManager manager;

        Provider(AppUpdateContextHolder context) {
            this.context = context;
        }

        public synchronized AppUpdateManager get() {
            if (manager == null) {
                manager = new AppUpdateManager(context.context);
            }
            return manager;
        }
    }
}
