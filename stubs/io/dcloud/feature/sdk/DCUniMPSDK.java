/* Stand-in for the DCloud UniMP SDK; the mini-program runtime is a host and is not rebuilt. */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.dcloud.common.DHInterface.ICallBack;

import java.io.File;

/** Records what it was asked to open and logs it. */
public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private boolean initialized;
    private String runningAppid;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /** Starts the runtime; finishes on the main thread with code 1. */
    public void initialize(Context context, ICallBack callback) {
        initialized = false;
        runningAppid = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onCallBack(1, null);
        });
    }

    public boolean isInitialize() {
        return initialized;
    }

    public String getAppBasePath(Context context) {
        return context.getFilesDir() + "/apps/";
    }

    public void openUniMP(Context context, String appid) throws Exception {
        File page = new File(getAppBasePath(context) + appid + "/www/index.html");
        if (!initialized || !page.isFile()) {
            throw new Exception("小程序无法打开: " + appid);
        }
        runningAppid = appid;
        Log.d("DCUniMPSDK", "打开小程序 " + appid + ": " + page);
    }

    public String getRunningAppid() {
        return runningAppid;
    }
}
