/*
 * Writes a throwable's message and stack trace to the error log under one tag.
 */
package mirario;

import android.util.Log;

public class ErrorLogger {

    public static void logError(Throwable throwable) {
        Log.e("ErrorLogger", "发生错误: " + throwable.getMessage(), throwable);
    }
}
