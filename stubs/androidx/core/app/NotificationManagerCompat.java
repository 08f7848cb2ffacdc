// Stand-in for the support library's notification manager wrapper (NotificationManagerCompat): gives the
// system NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {

    public final NotificationManager notificationManager;

    /**
     * The constructor is public here. The library's is private, and instances come from
     * NotificationManagerCompat.from(context).
     */
    public NotificationManagerCompat(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
