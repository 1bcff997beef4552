/*
 * Writes one string per call into the private uni_share file, applied asynchronously to disk.
 */
package mirario;

import android.content.Context;

/**
 * 交给小程序读取的数据
 */
public class SpHelper {
    public static final String NAME = "uni_share";

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
