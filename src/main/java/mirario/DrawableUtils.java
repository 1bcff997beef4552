/*
 * Loads a drawable resource, logs any failure through ErrorLogger and returns null instead of
 * throwing, so callers must check for null.
 */
package mirario;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static Drawable getDrawable(Context context, int resId) {
        try {
            return context.getDrawable(resId);
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return null;
        }
    }
}
