// Stand-in for the support library's notification manager wrapper (NotificationManagerCompat): gives the
// system NotificationManager.
package notification;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {

    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
