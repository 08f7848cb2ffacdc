// Stand-in for the support library's notification builder (NotificationCompat.Builder): the fields of
// `notification` (icon, when, flags) and showWhen are read when build() makes the real
// android.app.Notification through android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public final class NotificationCompat {

    private NotificationCompat() {
    }

    public static final class Builder {

        public final Context context;
        public final String channelId;
        public final Notification notification = new Notification();
        public boolean showWhen = true;
        private CharSequence contentTitle;
        private CharSequence contentText;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            notification.when = System.currentTimeMillis();
        }

        public Builder setContentTitle(CharSequence title) {
            // The title is stored uncut here, and so is the text in setContentText. The library's
            // setters truncate both to 5120 characters.
            this.contentTitle = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.contentText = text;
            return this;
        }

        // Sets a Notification.FLAG_* bit (e.g. 2 ongoing, 8 only alert once).
        public Builder setFlag(int flag) {
            notification.flags |= flag;
            return this;
        }

        public Notification build() {
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
            builder.setSmallIcon(notification.icon)
                    .setWhen(notification.when)
                    .setShowWhen(showWhen)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
            Notification built = builder.build();
            built.flags |= notification.flags;
            return built;
        }
    }
}
