/*
 * Runs the splash screen once under Robolectric against a local stub backend and prints what
 * happens instead of asserting. It points the server address at the stub, stores a token from a
 * system property, opens the splash as the launcher would and lets the main looper run for two
 * seconds. If a dialog is showing, it prints the message, presses the positive button and runs
 * five more seconds. Finally it prints each started activity with its extras, the latest toast and
 * whether the splash is finishing.
 */
package com.mirario.superapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mirario.superapp.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;
import mirario.AppConstants;
import mirario.PrefsHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动入口：以启动器方式打开 SplashActivity，后台为本机的 stubs/backend。
 * mvn test -Dtest=AppLauncher [-Dsuperapp.token=JWT]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        BackendServer backend = BackendServer.start(new File("stubs/backend/data"));
        AppConstants.serverUrl = backend.url();
        // Overwrites any stored token, so each run starts from the property's value.
        PrefsHelper.instance.put(AppConstants.tokenKey, System.getProperty("superapp.token", ""));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        run(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("[显示] 弹窗: " + message.getText());
            System.out.println("[操作] 点击: " + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText());
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            run(5000);
        }
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            System.out.println("[启动] " + started.getComponent().getShortClassName() + " " + started.getExtras());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[提示] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("[启动页] " + (splash.isFinishing() ? "已关闭" : "仍在显示"));
        backend.stop();
    }

    private static void run(long millis) throws InterruptedException {
        // Idling runs only tasks already due on the main looper, so sleeping between passes gives
        // network threads time to post their callbacks.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
