/*
 * Decides from a JWT's exp claim whether a token has expired or is close to it.
 */
package mirario;

import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

public class TimeUtils {

    // token 为 JWT，exp 距现在不足 marginMillis 即视为过期；无法解析也视为过期
    public static boolean isExpired(String token, long marginMillis) {
        try {
            String payload = token.split("\\.")[1];
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            long exp = JSON.parseObject(new String(json, StandardCharsets.UTF_8)).getLongValue("exp");
            // exp is in seconds, so it is scaled to milliseconds: with 300 seconds left and a
            // margin of 600000, 300000 <= 600000 gives true; a payload without exp reads as 0 and
            // also gives true.
            return exp * 1000 - System.currentTimeMillis() <= marginMillis;
        } catch (Exception e) {
            return true;
        }
    }
}
