/*
 * Non-cancellable confirm/cancel dialog whose two buttons report to a listener; both call it
 * directly, so it must be set before the dialog is shown.
 */
package mirario;

import android.app.AlertDialog;
import android.content.Context;

import com.mirario.superapp.R;

/**
 * 通知权限询问弹窗
 */
public class PermissionDialog extends AlertDialog {
    private PermissionListener listener;

    public PermissionDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.permission_message));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (dialog, which) -> listener.onConfirm());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> listener.onCancel());
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public interface PermissionListener {
        void onConfirm();

        void onCancel();
    }
}
