/*
 * Delivers intents to receivers in this process without going through the system. Receivers and
 * their filters sit in two parallel lists that share indexes. sendBroadcast collects matches under
 * the lock, then calls onReceive on the sender's thread outside it, so a receiver may register
 * others while being called. One instance is shared per application context.
 */
package mirario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内广播
 */
public class LocalBroadcastHelper {
    private static LocalBroadcastHelper instance;
    private final Context context;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Passing a different application context replaces the instance and drops every earlier
        // registration.
        if (instance == null || instance.context != app) {
            instance = new LocalBroadcastHelper(app);
        }
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public void sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                // match returns a negative code when the action, data or categories don't fit; the
                // content resolver lets it resolve data types.
                if (filters.get(i).match(context.getContentResolver(), intent, false, "LocalBroadcastHelper") >= 0) {
                    matched.add(receivers.get(i));
                }
            }
        }
        for (BroadcastReceiver receiver : matched) {
            receiver.onReceive(context, intent);
        }
    }
}
