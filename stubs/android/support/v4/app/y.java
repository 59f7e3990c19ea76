// Stand-in for the support library's NotificationCompat under its obfuscated name; the builder and
// the big-text style hand on to the real ones.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class y {

    /**
     * NotificationCompat.Builder. a(String) sets the channel id; the title goes through
     * a(CharSequence).
     */
    public static class c {
        private final NotificationCompat.Builder builder;

        public c(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        // setSmallIcon
        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // setContentTitle
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        // setContentText
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // setStyle
        public c a(b style) {
            builder.setStyle(style.style);
            return this;
        }

        // setOngoing
        public c a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        // setChannelId
        public c a(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        // setContentIntent
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        // build
        public Notification b() {
            return builder.build();
        }
    }

    /**
     * NotificationCompat.BigTextStyle.
     */
    public static class b {
        private final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        // bigText
        public b a(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
