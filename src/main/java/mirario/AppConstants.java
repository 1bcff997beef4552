/*
 * Shared constants: preference keys, fixed ids and server paths, plus two mutable statics, the
 * server address and the current token, which code and tests assign at run time.
 */
package mirario;

public class AppConstants {
    /**
     * Keys into PrefsHelper's store; the tests read and write the same keys.
     */
    public static final String tokenKey = "token";
    public static final String showTimesKey = "splash_show_times";
    public static final String versionCodeKey = "version_code";
    public static final String versionNameKey = "version_name";
    public static final String enableVpnKey = "enable_vpn";
    public static final String autoConnectKey = "auto_connect_at_login";
    public static final String appChannel = "android";
    public static final String qqAppId = "1112233445";
    // 小程序 id，同时是内置资源名和 ETag 的存储键
    public static final String wgtName = "__UNI__SUPERAPP";
    // 最新小程序资源，相对服务地址
    public static final String resourceUrl = "resource/" + wgtName + ".wgt";
    // 后台服务地址
    public static String serverUrl = "http://localhost:8080/";
    public static String currentToken = "";
}
