/*
 * Static helpers on the system shortcut manager: one removes every dynamic shortcut, the other
 * adds a single wrapped shortcut and returns the manager's boolean result.
 */
package mirario;

import android.content.Context;
import android.content.pm.ShortcutManager;

import java.util.Collections;

public class ShortcutManagerHelper {

    public static void clearShortcuts(Context context) {
        context.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
    }

    public static boolean addShortcut(Context context, ShortcutInfo shortcut) {
        return context.getSystemService(ShortcutManager.class).addDynamicShortcuts(Collections.singletonList(shortcut.info));
    }
}
