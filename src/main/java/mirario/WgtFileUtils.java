/*
 * File helpers for the mini-program package directory under the app's private files area, which is
 * created on demand, plus checks that return booleans.
 */
package mirario;

import android.content.Context;

import java.io.File;

public class WgtFileUtils {

    public static String getWgtDir(Context context) {
        File dir = new File(context.getFilesDir(), "wgt");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean wgtExists(String path) {
        return new File(path).isFile();
    }

    public static boolean deleteWgt(String path) {
        return new File(path).delete();
    }
}
