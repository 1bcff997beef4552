/*
 * Checks whether the current time falls between two text dates.
 */
package mirario;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateRangeUtils {

    // 当前时间是否在 [start, end] 内，格式 yyyy-MM-dd HH:mm:ss；无法解析返回 false
    public static boolean isInRange(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date now = new Date();
            // Both ends are inclusive: with start 10:00:00 and end 12:00:00, a time of exactly
            // 12:00:00 is neither before start nor after end, so it counts.
            return !now.before(format.parse(start)) && !now.after(format.parse(end));
        } catch (Exception e) {
            return false;
        }
    }
}
