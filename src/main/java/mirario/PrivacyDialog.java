/*
 * Privacy-consent dialog that showDialog displays only when consent was not already given at
 * construction. Agreeing stores isAgreePrivacy as true in PrefsHelper before telling the listener,
 * so later code can read it back and pass true. Disagreeing stores nothing. The listener must be
 * set before a button is pressed.
 */
package mirario;

import android.app.AlertDialog;
import android.content.Context;

import com.mirario.superapp.R;

/**
 * 隐私政策弹窗
 */
public class PrivacyDialog extends AlertDialog {
    private final boolean privacyAgreed;
    private PrivacyListener listener;

    public PrivacyDialog(Context context, boolean privacyAgreed) {
        super(context);
        this.privacyAgreed = privacyAgreed;
        setTitle(R.string.privacy_title);
        setMessage(context.getString(R.string.privacy_message));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.agree), (dialog, which) -> {
            PrefsHelper.instance.putBoolean("isAgreePrivacy", true);
            listener.onAgree();
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.disagree), (dialog, which) -> listener.onDisagree());
    }

    public void showDialog() {
        if (!privacyAgreed) {
            show();
        }
    }

    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }

    public interface PrivacyListener {
        void onAgree();

        void onDisagree();
    }
}
