/*
 * Answers whether the system lets this app post notifications, holding only the application
 * context; each getInstance call makes a new object.
 */
package mirario;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationChecker {
    private final Context context;

    private NotificationChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationChecker getInstance(Context context) {
        return new NotificationChecker(context);
    }

    // 系统是否允许本应用发通知
    public boolean isNotificationEnabled() {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
