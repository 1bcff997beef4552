/*
 * Asks the user to turn notifications on, with an open-settings button and a skip button that
 * counts skips in the named preferences file. Both buttons call the listener directly, so it must
 * be set before the dialog is shown.
 */
package mirario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.mirario.superapp.R;

/**
 * 开启通知弹窗，跳过次数达到 maxCount 时改为询问权限
 */
public class NotificationDialog extends AlertDialog {
    private NotificationListener listener;

    public NotificationDialog(Context context, String prefsName, String countKey, int maxCount) {
        super(context);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        setTitle(R.string.notification_title);
        setMessage(context.getString(R.string.notification_message));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.open_settings), (dialog, which) -> listener.onOpenSettings());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.skip), (dialog, which) -> {
            // The count is read fresh on each press, so it carries across dialogs and launches;
            // with maxCount 3, a stored 0 or 1 becomes 1 or 2 and skips, while a stored 2 becomes
            // 3, resets to 0 and asks for permission.
            int count = prefs.getInt(countKey, 0) + 1;
            if (count >= maxCount) {
                prefs.edit().putInt(countKey, 0).apply();
                listener.onPermissionRequest();
            } else {
                prefs.edit().putInt(countKey, count).apply();
                listener.onSkip();
            }
        });
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    public interface NotificationListener {
        void onOpenSettings();

        void onSkip();

        void onPermissionRequest();
    }
}
