/*
 * Wraps a platform shortcut description behind a builder whose setters forward to the platform
 * builder and return the builder for chaining. build produces the wrapper. ShortcutManagerHelper
 * reaches the platform object through the package-private info field. setIcon converts the
 * AndroidX icon with the context given to the builder.
 */
package mirario;

import android.content.Context;
import android.content.Intent;

import androidx.core.graphics.drawable.IconCompat;

/**
 * 桌面快捷方式
 */
public class ShortcutInfo {
    final android.content.pm.ShortcutInfo info;

    private ShortcutInfo(android.content.pm.ShortcutInfo info) {
        this.info = info;
    }

    public static class ShortcutInfoBuilder {
        private final Context context;
        private final android.content.pm.ShortcutInfo.Builder builder;

        public ShortcutInfoBuilder(Context context, String id) {
            this.context = context;
            builder = new android.content.pm.ShortcutInfo.Builder(context, id);
        }

        public ShortcutInfoBuilder setShortLabel(String label) {
            builder.setShortLabel(label);
            return this;
        }

        public ShortcutInfoBuilder setLongLabel(String label) {
            builder.setLongLabel(label);
            return this;
        }

        public ShortcutInfoBuilder setIcon(IconCompat icon) {
            builder.setIcon(icon.toIcon(context));
            return this;
        }

        public ShortcutInfoBuilder setIntent(Intent intent) {
            builder.setIntent(intent);
            return this;
        }

        public ShortcutInfo build() {
            return new ShortcutInfo(builder.build());
        }
    }
}
