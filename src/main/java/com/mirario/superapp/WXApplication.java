/*
 * Sets up process-wide state at start-up: it publishes itself in instance, creates the shared
 * PrefsHelper, installs a main-thread handler for login codes and starts the mini-program SDK. A
 * callback set through setInitDCUniMPSDKCallback before onCreate hears onInitStart. One set later
 * still gets both completion calls, provided it is set before the SDK answers. The Tencent client
 * is built on first request and then reused.
 */
package com.mirario.superapp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.tauth.Tencent;

import io.dcloud.feature.sdk.DCUniMPSDK;

import mirario.AppConstants;
import mirario.PrefsHelper;
import mirario.SpHelper;

public class WXApplication extends Application {

    public static WXApplication instance;
    /**
     * A message with what 22 has its obj stored as text under FEDERATED_CODE, in the preferences
     * file SpHelper writes for the mini-program; every message is reported as handled.
     */
    public static Handler federatedCodeHandler;
    private static InitCallback initCallback;
    private Tencent tencent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsHelper.instance = new PrefsHelper(this);
        // QQ 联合登录结果交给小程序
        federatedCodeHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 22) {
                SpHelper.saveString(this, "FEDERATED_CODE", String.valueOf(msg.obj));
            }
            return true;
        });
        if (initCallback != null) {
            initCallback.onInitStart();
        }
        // Only code 1 counts as success; onInitStateChanged still receives the raw code.
        DCUniMPSDK.getInstance().initialize(this, (code, args) -> {
            Log.d("WXApplication", "小程序SDK初始化: " + code);
            if (initCallback != null) {
                initCallback.onInitStateChanged(code);
                initCallback.onInitFinished(code == 1);
            }
            return null;
        });
    }

    public static void setInitDCUniMPSDKCallback(InitCallback callback) {
        initCallback = callback;
    }

    public Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(AppConstants.qqAppId, this);
        }
        return tencent;
    }

    public void userOnlineDetect(OnlineCallback callback) {
        // True only while the SDK's running app id equals wgtName; the answer is given
        // synchronously on the caller's thread.
        callback.onResult(AppConstants.wgtName.equals(DCUniMPSDK.getInstance().getRunningAppid()));
    }

    public interface OnlineCallback {
        void onResult(boolean online);
    }

    public interface InitCallback {
        void onInitStart();

        void onInitStateChanged(int code);

        void onInitFinished(boolean success);
    }
}
