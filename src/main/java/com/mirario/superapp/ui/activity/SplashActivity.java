/*
 * Runs the launch screen: it paints the bundled splash image, gets privacy consent, checks for an
 * app update, may ask about notification permission, and then makes sure the bundled uni-app
 * mini-program package is unpacked before it loads splash ads. Control moves through chained
 * callbacks: checkPrivacy → checkAppVersion → checkNotificationPermission → loadSplashUsers →
 * prepareResources → loadSplashAds. That chain then ends in either SplashVideoActivity or
 * checkLoginState. checkLoginState routes to login, to a bypass flow, or to registering receivers
 * and opening the mini program. The fields splashReady, navigationHandled and runOnceGuard make
 * each stage start at most once. The same activity also receives QQ login results through the
 * Tencent IUiListener methods.
 */
package com.mirario.superapp.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mirario.superapp.R;
import com.mirario.superapp.WXApplication;
import com.mirario.superapp.WXBaseActivity;
import com.mirario.superapp.service.model.AppVersionInfo;
import com.mirario.superapp.ui.activity.beans.ShortcutBean;
import com.mirario.superapp.ui.activity.beans.SplashBean;
import com.mirario.superapp.util.PackageChangeReceiver;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.util.ZipUtils;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import mirario.PrivacyDialog;
import mirario.NotificationChecker;
import mirario.WgtFileUtils;
import mirario.AppConstants;
import mirario.TimeUtils;
import mirario.DrawableUtils;
import mirario.ApiService;
import mirario.ShortcutInfo;
import mirario.DateRangeUtils;
import mirario.ShortcutManagerHelper;
import mirario.PrefsHelper;
import mirario.LoadingDialog;
import mirario.ResponseBodyWrapper;
import mirario.PermissionDialog;
import mirario.LocalBroadcastHelper;
import mirario.NotificationDialog;
import mirario.ErrorLogger;
import mirario.SpHelper;

/**
 * 启动桥屏
 */
public class SplashActivity extends WXBaseActivity implements IUiListener, WXApplication.InitCallback {

    /**
     * Kept in a field so that showPermissionDialog can dismiss an earlier instance before it
     * builds a new one, and so that onDestroy can close it.
     */
    private PermissionDialog permissionDialog;
    /**
     * Passed to the PrivacyDialog constructor. onAgree resets it to false.
     */
    private Boolean privacyAgreed = false;
    private boolean splashReady = false; // 是否准备显示广告
    /**
     * Absolute path of the local .wgt package. computeWgtPath sets it in onCreate, before any code
     * that reads it runs. prepareResources, saveWgtResponse and the unzip step all depend on it.
     */
    private String wgtFilePath;
    private String privacyVersion = "";
    /**
     * Taken from the application object. onComplete stores the QQ access token and open id on it,
     * and onActivityResult forwards results to the Tencent SDK only when it is non-null.
     */
    private Tencent tencentApi;
    /**
     * Shown while the QQ union id is requested. showToast dismisses it when asked to, so every
     * error or cancel path closes it.
     */
    private LoadingDialog loadingDialog;
    //启动广告有关
    private int showTimes = 0;
    /**
     * One-shot guard for showSplashVideoActivity. Several Glide preloads can finish for the same
     * ad list, and only the first one may navigate or call finish.
     */
    private boolean navigationHandled = false;

    private String pendingToken;
    private final ExecutorService requestExecutor = Executors.newFixedThreadPool(3);

    /**
     * Closes this activity when a "finish_activity" broadcast arrives. The receiver is registered
     * both system-wide and through the local broadcast helper, so either kind of sender reaches
     * it.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish_activity".equals(intent.getAction())) {
                // The isFinishing check stops a second finish when both registrations deliver the
                // same action.
                if (!isFinishing()) {
                    finish(); // 优雅关闭
                }
            }
        }
    };

    // 保证资源准备完成的回调只执行一次
    private final AtomicBoolean runOnceGuard = new AtomicBoolean(false);

    /**
     * Created and registered in registerPackageReceiver only. It stays null until the login path
     * reaches registerFinishReceiver.
     */
    private PackageChangeReceiver packageReceiver;

    /**
     * Returns true whenever decodeResource does not throw, and false only on an exception. The
     * decoded bitmap is never inspected, so the result says nothing about the image format beyond
     * that.
     */
    public static boolean isPNGImage(Resources resources, int resId) {
        try {
            BitmapFactory.decodeResource(resources, resId);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparencyBar(this);
        setLightStatusBar(this, true);
        setContentView(R.layout.activity_splash_view);
        // Registers this activity for the uni-app SDK init callback. When the SDK finishes
        // initializing, onInitFinished starts the version check again.
        WXApplication.setInitDCUniMPSDKCallback(this);
        tencentApi = ((WXApplication) getApplication()).getTencent();
        loadingDialog = new LoadingDialog(this);
        // Must run after setContentView because it looks up iv_splash and root_container.
        applySplashImage();
        ImageView ivSplash = findViewById(R.id.iv_splash);
        ivSplash.setScaleType(getSplashScaleType());
        // The wgt path has to exist before checkPrivacy, because the chain it starts can reach
        // prepareResources without any further setup.
        computeWgtPath();
        // Starts the launch chain. Nothing else in onCreate waits for it, because every later step
        // runs from callbacks.
        checkPrivacy();
    }

    /**
     * Routes on the stored "isAgreePrivacy" flag: if consent is stored it goes straight to the
     * version check, otherwise it shows the privacy dialog first.
     */
    private void checkPrivacy() {
        boolean accepted = PrefsHelper.instance.getBoolean("isAgreePrivacy");
        // When this stored flag is true, the notification check is skipped later;
        // showPermissionDialog's cancel path sets it.
        boolean dontCheckNotification = PrefsHelper.instance.getBoolean("don't_check_notification_permission");
        if (accepted) {
            checkAppVersion(dontCheckNotification);
        } else {
            showPrivacyDialog();
        }
    }

    private NotificationDialog notificationDialog;

    /**
     * Offers three exits, and each one dismisses this dialog before it continues. Going to
     * settings leaves the flow waiting for onActivityResult. Skipping continues at once. Asking
     * for permission moves on to the explanatory PermissionDialog.
     */
    private void showNotificationDialog() {
        // Closes any earlier instance so a repeated call never stacks two dialogs.
        dismissSafely(notificationDialog);
        notificationDialog = new NotificationDialog(this, "notif_check_prefs", "notif_click_count", 3);
        notificationDialog.setListener(new NotificationDialog.NotificationListener() {
            @Override
            public void onOpenSettings() {
                // Only sets splashReady here. Loading resumes in onActivityResult when the
                // settings screen returns with request code 1000 and RESULT_CANCELED.
                dismissSafely(notificationDialog);
                openNotificationSettings();
                splashReady = true;
            }

            @Override
            public void onSkip() {
                // Setting splashReady before loadSplashUsers is required, because loadSplashUsers
                // does nothing while the flag is false.
                dismissSafely(notificationDialog);
                splashReady = true;
                loadSplashUsers();
            }

            @Override
            public void onPermissionRequest() {
                dismissSafely(notificationDialog);
                showPermissionDialog();
            }
        });
        notificationDialog.show();
    }


    /**
     * Shows the consent dialog. Declining closes the activity. Agreeing saves privacyVersion and
     * continues with the same version check that checkPrivacy would have run.
     */
    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this, privacyAgreed);
        dialog.showDialog();
        dialog.setListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void onAgree() {
                PrefsHelper.instance.put("privacyVersion", privacyVersion);
                privacyAgreed = false;
                // Reads the stored suppression flag again instead of taking it as a parameter,
                // because this runs later, from the dialog.
                boolean dontCheckNotification = PrefsHelper.instance.getBoolean("don't_check_notification_permission");
                SplashActivity.this.checkAppVersion(dontCheckNotification);
            }

            @Override
            public void onDisagree() {
                finish();
            }
        });
    }

    /**
     * Asks the server whether this build needs an update. If an update is offered, it opens
     * UpdateActivity and waits for its result. In every other case, including network failure, a
     * non-zero code or a missing package name, it moves on to the notification check, so the
     * launch never stalls here.
     */
    private void checkAppVersion(boolean dontCheckNotification) {

        try {
            // The installed versionName is the version reported to the server for comparison.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ApiService.getInstance().checkVersion("mobile", "mobile", AppConstants.appChannel, versionName).enqueue(new Callback<com.mirario.superapp.service.model.Response<AppVersionInfo>>() {
                @Override
                public void onResponse(Call<com.mirario.superapp.service.model.Response<AppVersionInfo>> call, retrofit2.Response<com.mirario.superapp.service.model.Response<AppVersionInfo>> response) {
                    com.mirario.superapp.service.model.Response<AppVersionInfo> res = response.body();
                    // Only a parsed body with code 0 is trusted. A null body or any other code
                    // falls through to the notification check.
                    if (res != null && res.code == 0) {
                        // Forced and optional updates are both handed to UpdateActivity. Its
                        // result comes back with request code 1 and, when resultCode is 99,
                        // resumes loading in onActivityResult.
                        if (res.data.updateStatus == AppVersionInfo.STATUS_TYPE_FORCE_UPDATE || res.data.updateStatus == AppVersionInfo.STATUS_TYPE_UPDATE) {
                            Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
                            intent.putExtra(UpdateActivity.EXTRA_STATUS, res.data.updateStatus);
                            intent.putExtra(UpdateActivity.EXTRA_DOWNLOAD_URL, res.data.appUpdateDescriptionDTO.downloadUrl);
                            intent.putExtra(UpdateActivity.EXTRA_DESCRIPTION, res.data.appUpdateDescriptionDTO.description);
                            startActivityForResult(intent, 1);
                        } else {
                            checkNotificationPermission(dontCheckNotification);
                        }
                    } else {
                        checkNotificationPermission(dontCheckNotification);
                    }
                }

                @Override
                public void onFailure(Call<com.mirario.superapp.service.model.Response<AppVersionInfo>> call, Throwable t) {
                    Log.d("checkVersion", "版本检测失败: " + t.getMessage());
                    checkNotificationPermission(dontCheckNotification);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package name should not block launch, so it is logged and the flow goes on
            // as if no update were offered.
            ErrorLogger.logError(e);
            checkNotificationPermission(dontCheckNotification);
            e.printStackTrace();
        }

    }

    /**
     * The check is skipped when the caller passed true or the stored suppression flag is set. It
     * also needs API 19 or higher. If notifications are already enabled, or the check is skipped,
     * loading starts immediately. Otherwise the notification dialog decides the next step.
     */
    private void checkNotificationPermission(boolean dontCheckNotification) {
        // Two sources are combined because the flag may have been stored after the caller read it,
        // for example by the permission dialog's cancel path.
        boolean isNotIntercept = dontCheckNotification || PrefsHelper.instance.getBoolean("don't_check_notification_permission");

        if (!isNotIntercept && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!NotificationChecker.getInstance(this).isNotificationEnabled()) {
                showNotificationDialog();
            } else {
                splashReady = true;
                loadSplashUsers();
            }
        } else {
            splashReady = true;
            loadSplashUsers();
        }
    }

    //获取启动图片Json
    private void loadSplashUsers() {
        // Acts only once splashReady is set. prepareResources runs the loadSplashAds callback at
        // most once per activity instance, whichever path reaches it first.
        if (splashReady) {
            prepareResources(() -> {
                loadSplashAds();
                Log.d("syncTag", "getSplashUserList:  ======  splashUserList下载");
            });
        }
    }

    /**
     * Starts two requests with the same stored token. fetchSplashUser only updates launcher
     * shortcuts, while getSplashUsers decides the next screen. On every failure branch,
     * proceedAfterFirstOpen takes over so the user always leaves the splash.
     */
    private void loadSplashAds() {
        Log.d("syncTag", "getSplashUserList:  ======  splashUserList");
        String token = PrefsHelper.instance.getString(AppConstants.tokenKey);
        // Runs in parallel with the ad request and has no effect on navigation.
        fetchSplashUser(token);
        ApiService.getInstance().getSplashUsers(token).enqueue(new Callback<ResponseBodyWrapper>() {
            @SuppressLint("CheckResult")
            @Override
            public void onResponse(Call<ResponseBodyWrapper> call, retrofit2.Response<ResponseBodyWrapper> response) {
                final ResponseBodyWrapper responseBody = response.body();
                if (responseBody != null) {
                    try {
                        String value = responseBody.string();
                        JSONObject data = JSON.parseObject(value);
                        // The list is used only when code is 0 and the message matches the
                        // expected success text. Any other combination shows the message as a
                        // toast and goes on to the login check.
                        int code = data.getInteger("code");
                        String message = data.getString("message");
                        //Json数据解析
                        if (code == 0 && "查询成功".equals(message)) {
                            if (value == null) return;
                            JSONArray dataList = data.getJSONArray("data");
                            // An empty ad list means there is nothing to show, so the user goes
                            // straight to the login check.
                            if (dataList.isEmpty()) {
                                proceedAfterFirstOpen();
                                return;
                            }
                            List<SplashBean> splashBeans = JSON.parseArray(dataList.toJSONString(), SplashBean.class);

                            List<String> contentUrlList = new ArrayList<>();
                            // Builds contentUrlList from entries that are valid today. The ad
                            // settings fields are overwritten as it goes, so for dated entries the
                            // last matching entry's settings win.
                            if (splashBeans.size() > 0) {
                                for (int i = 0; i < splashBeans.size(); i++) {
                                    // An entry with a "custom" validity type uses its start and
                                    // end dates. Any other type counts as always valid.
                                    if (splashBeans.get(i).getValidDateType().equals("custom")) {
                                        if (splashBeans.get(i).getCustomValidDateType().equals("include")) {
                                            // "include" keeps the entry only while today is inside
                                            // its range, and "exclude" keeps it only while today
                                            // is outside.
                                            if (DateRangeUtils.isInRange(splashBeans.get(i).getCustomValidStartDate(), splashBeans.get(i).getCustomValidEndDate())) {
                                                contentUrlList.add(splashBeans.get(i).getContentUrl());
                                                skipDuration = splashBeans.get(i).getSkipDuration();
                                                redirectUrl = splashBeans.get(i).getRedirectUrl();
                                                objectFit = splashBeans.get(i).getObjectFit();
                                                frequencyType = splashBeans.get(i).getFrequencyType();
                                                frequency = splashBeans.get(i).getFrequency();
                                            }
                                        } else if (splashBeans.get(i).getCustomValidDateType().equals("exclude")) {
                                            if (!DateRangeUtils.isInRange(splashBeans.get(i).getCustomValidStartDate(), splashBeans.get(i).getCustomValidEndDate())) {
                                                contentUrlList.add(splashBeans.get(i).getContentUrl());
                                                skipDuration = splashBeans.get(i).getSkipDuration();
                                                redirectUrl = splashBeans.get(i).getRedirectUrl();
                                                objectFit = splashBeans.get(i).getObjectFit();
                                                frequencyType = splashBeans.get(i).getFrequencyType();
                                                frequency = splashBeans.get(i).getFrequency();
                                            }
                                        }
                                    } else {
                                        // Undated entries are always added. Once two or more URLs
                                        // have been collected, the settings come from the first
                                        // entry in the whole list rather than from this one. For
                                        // example, with three undated entries, the first sets its
                                        // own values and the second and third reset them to entry
                                        // 0's values.
                                        contentUrlList.add(splashBeans.get(i).getContentUrl());
                                        if (contentUrlList.size() > 1) {
                                            skipDuration = splashBeans.get(0).getSkipDuration();
                                            redirectUrl = splashBeans.get(0).getRedirectUrl();
                                            objectFit = splashBeans.get(0).getObjectFit();
                                            frequencyType = splashBeans.get(0).getFrequencyType();
                                            frequency = splashBeans.get(0).getFrequency();
                                        } else {
                                            skipDuration = splashBeans.get(i).getSkipDuration();
                                            redirectUrl = splashBeans.get(i).getRedirectUrl();
                                            objectFit = splashBeans.get(i).getObjectFit();
                                            frequencyType = splashBeans.get(i).getFrequencyType();
                                            frequency = splashBeans.get(i).getFrequency();
                                        }
                                    }
                                }
                                //遍历数据
                                if (contentUrlList.size() > 0) {
                                    // Each URL tries to navigate, but navigationHandled lets only
                                    // the first to arrive proceed. In practice that is the first
                                    // mp4, or the first image whose preload finishes or fails.
                                    for (String contentUrl : contentUrlList) {
                                        // Videos are not preloaded. They are handed to
                                        // SplashVideoActivity straight away.
                                        if (contentUrl.endsWith("mp4")) {
                                            //直接播放视频
                                            showSplashVideoActivity(dataList, contentUrl, splashBeans, contentUrlList);
                                            continue;
                                        }
                                        Glide.with(SplashActivity.this)
                                                .load(contentUrl)
                                                .placeholder(R.drawable.lauch)
                                                .transition(DrawableTransitionOptions.withCrossFade())
                                                .diskCacheStrategy(DiskCacheStrategy.DATA);
                                        // Preloads the image into Glide's disk cache so
                                        // SplashVideoActivity can show it from cache. Success and
                                        // failure both continue to the same screen, and returning
                                        // true tells Glide the event was handled.
                                        Glide.with(SplashActivity.this)
                                                .load(contentUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .listener(new RequestListener<Drawable>() {

                                                    @Override
                                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        showSplashVideoActivity(dataList, contentUrl, splashBeans, contentUrlList);
                                                        return true;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        //播放视频
                                                        showSplashVideoActivity(dataList, contentUrl, splashBeans, contentUrlList);
                                                        return true;
                                                    }
                                                })
                                                .preload();

                                    }
                                } else {
                                    // No entry is valid for today, so no ad is shown.
                                    proceedAfterFirstOpen();
                                }
                            } else {
                                proceedAfterFirstOpen();
                            }
                        } else {
                            Toast.makeText(SplashActivity.this, message, Toast.LENGTH_SHORT).show();
                            proceedAfterFirstOpen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        proceedAfterFirstOpen();
                    }
                } else {
                    proceedAfterFirstOpen();
                }
            }

            @Override
            public void onFailure(Call<ResponseBodyWrapper> call, Throwable t) {
                proceedAfterFirstOpen();
            }
        });
    }

    /**
     * Settings of the chosen splash entry. loadSplashAds writes them and showSplashVideoActivity
     * reads them, so they are only meaningful after an ad list has been parsed.
     */
    private int skipDuration;
    private String redirectUrl;
    private String objectFit;
    private String frequencyType;
    private int frequency;

    /**
     * Applies the display-frequency limit, then opens SplashVideoActivity with the chosen entry's
     * settings and the full lists, and closes this activity. When the limit is reached, or
     * anything throws, it goes to the login check instead.
     */
    private void showSplashVideoActivity(JSONArray dataList, String contentUrl, List<SplashBean> splashBeans, List<String> contentUrlList) {
        // Set before any other work so that concurrent Glide callbacks on the same list cannot
        // start a second screen.
        if (navigationHandled) return;
        navigationHandled = true;
        try {
            // The duration always comes from the first entry, even when a later entry supplied the
            // other settings.
            int duration = splashBeans.get(0).getDuration();
            showTimes = PrefsHelper.instance.getInt(AppConstants.showTimesKey, 0);
            if ("limited".equals(frequencyType)) {
                // The limit is reached when the stored count equals frequency. With frequency 3,
                // launches show the ad while the count goes 0→1→2→3, and from then on they skip
                // it. With frequency 0 and a "limited" type, the stored count starts at 0, so the
                // ad is skipped at once.
                if (frequency == showTimes) {
                    // 不再显示
                    proceedAfterFirstOpen();
                    return;
                }
            }
            Intent intent = new Intent(this, SplashVideoActivity.class);
            // CLEAR_TOP together with the finish below leaves SplashVideoActivity as the only
            // screen of this flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("contentUrl", contentUrl);
            intent.putExtra("duration", duration);
            intent.putExtra("skipDuration", skipDuration);
            intent.putExtra("redirectUrl", redirectUrl);
            intent.putExtra("objectFit", objectFit);
            intent.putExtra("frequency", frequency);
            Bundle bundle = new Bundle();
            // The lists travel as Serializable extras so the video screen can use the other
            // entries.
            bundle.putSerializable("splashBeans", (Serializable) splashBeans);
            bundle.putSerializable("contentUrlList", (Serializable) contentUrlList);
            intent.putExtras(bundle);
            startActivity(intent);
            if ("limited".equals(frequencyType)) {
                // A frequency of 0 never increments the count, so the stored count cannot climb
                // past the limit for that case.
                if (frequency != 0) {
                    showTimes++;

                    PrefsHelper.instance.put(AppConstants.showTimesKey, showTimes);
                }
            }
            finish();
        } catch (Exception e) {
            // Any failure while building or starting the intent still gets the user past the
            // splash.
            proceedAfterFirstOpen();
        }
    }

    private ImageView.ScaleType getSplashScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Puts the package under the directory from WgtFileUtils, named after AppConstants.wgtName
     * with a ".wgt" suffix. prepareResources and saveWgtResponse both read and replace this file.
     */
    private void computeWgtPath() {
        wgtFilePath = WgtFileUtils.getWgtDir(this) + File.separator + AppConstants.wgtName + ".wgt";
    }

    /**
     * Copies the bundled package from assets into the cache directory, not to wgtFilePath. The
     * first-run branch of prepareResources then unzips that cache copy. An IOException is logged
     * and leaves a partial or missing file, which the unzip step reports as a failure.
     */
    private void copyAssetWgt() {
        String wgtAssetName = AppConstants.wgtName + ".wgt";
        File wgtCacheFile = new File(getCacheDir(), wgtAssetName);

        try (InputStream in = getAssets().open(wgtAssetName);
             FileOutputStream out = new FileOutputStream(wgtCacheFile)) {

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, and any read of 0 bytes or fewer also ends
            // the copy.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            ErrorLogger.logError(e);

            e.printStackTrace();
        }
    }

    /**
     * Shows the bundled splash drawable and fills the root container with a colour sampled from
     * it, so the areas that CENTER_CROP leaves around the image match it. If the drawable cannot
     * be loaded, nothing is changed.
     */
    private void applySplashImage() {
        ImageView ivSplash = findViewById(R.id.iv_splash);
        View container = findViewById(R.id.root_container);

        Drawable drawable = DrawableUtils.getDrawable(this, R.drawable.lauch);
        if (drawable == null) return;

        ivSplash.setImageDrawable(drawable);
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap != null) {
            int avgColor = getAverageColor(bitmap);
            container.setBackgroundColor(avgColor);
        }
    }

    /**
     * Sends the user to login when the stored token is empty, or when TimeUtils.isExpired reports
     * it expired with a 600000 ms (10 minute) argument. An expired token is also cleared from
     * memory and storage. A valid token is published to AppConstants and starts the online and VPN
     * checks, but only if the uni-app SDK is already initialized. Otherwise nothing further starts
     * from here.
     */
    private void checkLoginState() {
        String token = PrefsHelper.instance.getString(AppConstants.tokenKey);
        if (token == null || token.trim().equals("")) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (TimeUtils.isExpired(token, 10 * 60 * 1000L)) {
                AppConstants.currentToken = "";
                PrefsHelper.instance.put(AppConstants.tokenKey, "");
                Intent intent = new Intent();
                // CLEAR_TASK removes every activity below this one, so Back from login cannot
                // return into the old session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                AppConstants.currentToken = token;
                if (DCUniMPSDK.getInstance().isInitialize()) {
                    checkUserOnline(token);
                    // The VPN settings are stored in parallel with the online check and do not
                    // affect navigation.
                    fetchVpnConfig(token);
                }
            }
        }
    }

    /**
     * On Android O and later it opens this app's notification settings page. On older versions it
     * opens the general app details page. Request code 1000 ties the return to onActivityResult.
     * If no settings activity can be started, the exception is printed and the flow waits.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
            }
            startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons continue to splash loading. Cancel also stores the suppression flag, so later
     * launches skip the notification check entirely.
     */
    private void showPermissionDialog() {
        dismissSafely(permissionDialog);
        permissionDialog = new PermissionDialog(this);
        permissionDialog.setListener(new PermissionDialog.PermissionListener() {
            @Override
            public void onConfirm() {
                dismissSafely(permissionDialog);
                splashReady = true;
                loadSplashUsers();
            }

            @Override
            public void onCancel() {
                dismissSafely(permissionDialog);
                PrefsHelper.instance.putBoolean("don't_check_notification_permission", true);
                splashReady = true;
                loadSplashUsers();
            }
        });
        permissionDialog.show();
    }

    /**
     * Registers the finish receiver in both places and then the package receiver. That last step
     * opens the mini program, so calling this method is also what enters the main app.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter("finish_activity");
        registerReceiver(finishReceiver, filter);
        registerPackageReceiver();
        LocalBroadcastHelper.getInstance(this).register(finishReceiver, new IntentFilter("finish_activity"));
    }

    private void registerPackageReceiver() {
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package added, removed and replaced broadcasts carry a package: data URI, so the filter
        // needs this scheme or it matches none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        Log.d("PackageChangeReceiver", "动态注册广播成功");
        // Opening the mini program here means it only starts after the receivers are registered.
        openMini();
    }

    private void openMini() {
        try {
            // Launches the uni-app bundle whose id is AppConstants.wgtName. It depends on
            // prepareResources having unpacked it under the SDK base path first.
            DCUniMPSDK.getInstance().openUniMP(this, AppConstants.wgtName);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Fetches user info and, when the code is 0, rebuilds the launcher shortcuts from it. Any
     * failure in reading or parsing, including a missing body, ends in the catch and leaves the
     * existing shortcuts in place.
     */
    private void fetchSplashUser(String token) {
        ApiService.getInstance().getUserInfo(token).enqueue(new Callback<ResponseBodyWrapper>() {
            @Override
            public void onResponse(Call<ResponseBodyWrapper> call, retrofit2.Response<ResponseBodyWrapper> response) {
                final ResponseBodyWrapper responseBody = response.body();
                try {
                    String value = responseBody.string();
                    org.json.JSONObject json = new org.json.JSONObject(value);
                    int code = json.getInt("code");
                    if (code == 0) {
                        parseShortcuts(value);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBodyWrapper> call, Throwable t) {
            }
        });
    }

    /**
     * Stores the server's enableVpn and autoConnectAtLogin values as strings under the
     * AppConstants keys. Other modules read them from there, and failures leave the previous
     * values unchanged.
     */
    private void fetchVpnConfig(String token) {
        ApiService.getInstance().getVpnConfig().enqueue(new Callback<ResponseBodyWrapper>() {
            @Override
            public void onResponse(Call<ResponseBodyWrapper> call, retrofit2.Response<ResponseBodyWrapper> response) {
                final ResponseBodyWrapper responseBody = response.body();
                try {
                    String value = responseBody.string();
                    org.json.JSONObject json = new org.json.JSONObject(value);
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    if (code == 0) {
                        String enableVpn = json.getJSONObject("data").getString("enableVpn");
                        String autoConnectAtLogin = json.getJSONObject("data").getString("autoConnectAtLogin");
                        PrefsHelper.instance.put(AppConstants.enableVpnKey, enableVpn);
                        PrefsHelper.instance.put(AppConstants.autoConnectKey, autoConnectAtLogin);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBodyWrapper> call, Throwable t) {
            }
        });
    }

    /**
     * A non-empty data array on success sends the user to LoginBypassFlowActivity. An empty array
     * defers to the application's online detection, and only an offline result opens the mini
     * program. Every other outcome, including an exception or a network failure, opens the mini
     * program through registerFinishReceiver.
     */
    private void checkUserOnline(String token) {
        ApiService.getInstance().checkOnlineStatus(token, "app").enqueue(new Callback<ResponseBodyWrapper>() {
            @Override
            public void onResponse(Call<ResponseBodyWrapper> call, retrofit2.Response<ResponseBodyWrapper> response) {
                final ResponseBodyWrapper responseBody = response.body();
                try {
                    String value = responseBody.string();
                    org.json.JSONObject json = new org.json.JSONObject(value);
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    if (code == 0 && "查询成功".equals(message)) {
                        if (json.getJSONArray("data").length() != 0) {
                            com.alibaba.fastjson.JSONObject data = JSON.parseObject(json.getJSONArray("data").get(0).toString());
                            Intent intent = new Intent(SplashActivity.this, LoginBypassFlowActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // When online is true, no branch here navigates or registers
                            // receivers.
                            WXApplication.instance.userOnlineDetect(online -> {
                                if (!online) {
                                    registerFinishReceiver();
                                }
                            });
                        }
                    } else {
                        registerFinishReceiver();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    registerFinishReceiver();
                }
            }

            @Override
            public void onFailure(Call<ResponseBodyWrapper> call, Throwable t) {
                registerFinishReceiver();
            }
        });
    }

    /**
     * Makes sure the mini-program package is unpacked, then calls callback once through runOnce.
     * In the background it also requests a newer package with the stored ETag. That download
     * updates the files for a later launch and never calls callback.
     */
    private void prepareResources(CompleteCallback callback) {
        int lastVersionCode = PrefsHelper.instance.getInt(AppConstants.versionCodeKey);
        String lastVersionName = PrefsHelper.instance.getString(AppConstants.versionNameKey);

        // Migration step for installs whose stored version code is not -1 and is below 1024. Their
        // package is deleted unless its stored ETag equals the pinned value, and firstOpen is
        // reset.
        if (lastVersionCode != -1 && 1024 > lastVersionCode) {
            String lastWgtEtag = PrefsHelper.instance.getString(AppConstants.wgtName);
            if (!lastWgtEtag.equals("W/\"697c566d-10a5b83\"")) {
                WgtFileUtils.deleteWgt(wgtFilePath);
            }
            PrefsHelper.instance.putBoolean("firstOpen", false);
        }
        // A stored version name other than "1.0.3" also resets firstOpen.
        if (!lastVersionName.equals("1.0.3")) {
            PrefsHelper.instance.putBoolean("firstOpen", false);
        }

        boolean isWgtUnzip = PrefsHelper.instance.getBoolean("wgt_unzip_success", false);

        // First branch: no local package exists. It copies the bundled asset into the cache and
        // unzips it on a worker thread, and ResourceCopyCallback then calls runOnce.
        if (!WgtFileUtils.wgtExists(wgtFilePath)) {
            Log.d("小程序", "本地资源不存在，拷贝 assets 并解压");

            Executors.newSingleThreadExecutor().execute(() -> {
                copyAssetWgt();
                unzipWgt(AppConstants.wgtName, getCacheDir() + "/" + AppConstants.wgtName + ".wgt", new ResourceCopyCallback(this, callback));
            });
        } else if (!isWgtUnzip) {
            Log.d("小程序", "资源存在但未解压，开始解压");
            Executors.newSingleThreadExecutor().execute(() -> {
                unzipWgt(AppConstants.wgtName, wgtFilePath, new UnzipCallback(this, callback));
            });
        } else {
            Log.d("小程序", "本地资源已解压，直接进入");
            runOnce(callback);
        }

        // These values are written after the checks above, so the migration branch only runs on
        // the first launch where the stored values are older.
        PrefsHelper.instance.put(AppConstants.versionCodeKey, 1024);
        PrefsHelper.instance.put(AppConstants.versionNameKey, "1.0.3");

        // The stored ETag is sent with the request, so the server can answer 304 when the package
        // is unchanged. A key with no stored ETag behaves like the first download.
        String etag = PrefsHelper.instance.getString(AppConstants.wgtName);
        ApiService.getInstance()
                .downloadResource(AppConstants.resourceUrl, etag)
                .enqueue(new Callback<ResponseBodyWrapper>() {
                    @Override
                    public void onResponse(Call<ResponseBodyWrapper> call, retrofit2.Response<ResponseBodyWrapper> response) {
                        // A 304 keeps the current package. Any other code is handed to
                        // saveWgtResponse, which acts only on 200.
                        if (response.code() == 304) {
                            Log.d("小程序", "资源未更新，无需下载");
                        } else {
                            saveWgtResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBodyWrapper> call, Throwable t) {
                        Log.d("小程序", "资源下载失败: " + t.getMessage());
                    }
                });
    }

    /**
     * Overwrites the local package with the downloaded body, unzips it on a worker thread, and
     * stores the new ETag. The ETag is saved right after the unzip is queued, whatever its
     * outcome. I/O errors are logged, and the ETag is then left unchanged.
     */
    private void saveWgtResponse(retrofit2.Response<ResponseBodyWrapper> response) {
        if (response.code() == 200) {
            try (InputStream input = response.body().byteStream()) {
                // 删除旧的wgt文件（如果存在）
                File oldWgt = new File(wgtFilePath);
                if (oldWgt.exists()) {
                    oldWgt.delete();
                }
                // Writes to the same path the app reads from. Any earlier package was deleted just
                // above, so an interrupted write leaves a partial file in its place.
                try (FileOutputStream output = new FileOutputStream(oldWgt)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                }
                // 在后台线程中解压文件
                Executors.newSingleThreadExecutor().execute(() -> {
                    // DownloadUnzipCallback only records success and does not call runOnce, so the
                    // new files take effect on a later launch or entry.
                    unzipWgt(AppConstants.wgtName, wgtFilePath, new DownloadUnzipCallback(this));
                });
                // A blank or missing ETag keeps the old one, and the next launch then sends the
                // old value.
                String newEtag = response.headers().get("ETag");
                if (newEtag != null && !newEtag.trim().isEmpty()) {
                    PrefsHelper.instance.put(AppConstants.wgtName, newEtag);
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理新 Intent
        extractServiceId(intent, "newIntent");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves a tapped notification's payload for the mini program to read, then saves any shortcut
     * serviceId. Because this runs on every start, the same payload is rewritten each time the
     * activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        String payload = intent.getStringExtra("payload");
        if (payload != null) {
            // The payload must be valid JSON. The message id is copied to "msgId" and the entry is
            // marked as a click before it is saved under NOTICE_MESSAGE.
            JSONObject notifyData = JSON.parseObject(payload);
            String messageId = notifyData.getString("messageId");
            notifyData.put("type", "click");
            notifyData.put("msgId", messageId);
            SpHelper.saveString(getApplicationContext(), "NOTICE_MESSAGE", notifyData.toString());
        }
        extractServiceId(getIntent(), "create");
    }

    /**
     * Runs callback on the main thread the first time any caller gets here. The guard is never
     * reset, so later calls on the same activity, such as the ones from onActivityResult, do
     * nothing.
     */
    private void runOnce(CompleteCallback callback) {
        if (callback == null) {
            return;
        }
        // compareAndSet works even when unzip callbacks and main-thread calls race.
        if (runOnceGuard.compareAndSet(false, true)) {
            runOnMainThread(callback::onComplete);
        }
    }

    /**
     * Posting to the main looper lets worker threads reach UI code. It always posts, even when
     * called from the main thread.
     */
    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Both values of the firstOpen flag lead to checkLoginState.
     */
    private void proceedAfterFirstOpen() {
        if (!PrefsHelper.instance.getBoolean("firstOpen", false)) {
            checkLoginState();
        } else {
            checkLoginState();
        }
    }

    /**
     * Only the dialogs are closed here. The other dialogs and receivers are left as they are.
     */
    @Override
    public void onDestroy() {
        // 关闭弹窗避免泄漏
        dismissSafely(notificationDialog);
        notificationDialog = null;
        dismissSafely(permissionDialog);
        permissionDialog = null;
        super.onDestroy();
    }

    /**
     * Dismiss can throw when the window is already gone during teardown, and the exception is
     * ignored because the dialog is being discarded anyway.
     */
    private void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    //解析 appLongPressList 快捷方式配置
    private void parseShortcuts(String json) {
        // Looks for the entry whose "key" is "appLongPressList" in the "data" array. Its "value"
        // is itself a JSON array string, which is turned into ShortcutBean objects. Missing fields
        // become empty strings through optString, and any parse error is logged and skips shortcut
        // creation.
        if (TextUtils.isEmpty(json)) return;

        try {
            org.json.JSONObject rootObj = new org.json.JSONObject(json);
            org.json.JSONArray dataArray = rootObj.optJSONArray("data");
            if (dataArray == null) return;

            String appLongPressList = "";
            for (int i = 0; i < dataArray.length(); i++) {
                org.json.JSONObject item = dataArray.getJSONObject(i);
                if ("appLongPressList".equals(item.optString("key"))) {
                    appLongPressList = item.optString("value");
                    break;
                }
            }

            if (!TextUtils.isEmpty(appLongPressList)) {
                List<ShortcutBean> beanList = new ArrayList<>();
                // A second parse is needed because the shortcut list arrives as a string inside
                // the outer JSON.
                org.json.JSONArray jsonArray = new org.json.JSONArray(appLongPressList);
                for (int j = 0; j < jsonArray.length(); j++) {
                    org.json.JSONObject obj = jsonArray.getJSONObject(j);
                    ShortcutBean bean = new ShortcutBean();
                    bean.setServiceName(obj.optString("serviceName"));
                    bean.setServiceUrl(obj.optString("serviceUrl"));
                    bean.setServiceId(obj.optString("serviceId"));
                    bean.setAndroidIcon(obj.optString("androidIcon"));
                    beanList.add(bean);
                }
                createShortcuts(beanList);
            }


        } catch (Exception e) {
            Log.e("WXBaseActivity", "Manual parse error: " + e.getMessage());
        }

    }

    /**
     * Removes all current shortcuts, then builds one per entry that has a serviceId, on a single
     * worker thread. That thread loads each icon, and the shortcut is added back on the main
     * thread. An entry whose icon fails to load is logged and left out, while the others still get
     * added.
     */
    private void createShortcuts(List<ShortcutBean> shortcutList) {
        if (shortcutList == null || shortcutList.isEmpty()) return;

        // Clearing happens before the worker runs, so if every icon fails the launcher ends up
        // with no shortcuts.
        ShortcutManagerHelper.clearShortcuts(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();

        for (ShortcutBean bean : shortcutList) {
            if (TextUtils.isEmpty(bean.getServiceId())) continue;

            executor.execute(() -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A serviceId containing "scan" opens the scanner. Every other one opens
                    // H5Activity, with the service URL as data when present.
                    if (bean.getServiceId().contains("scan")) {
                        intent.setClass(getApplicationContext(), ScanShortcutActivity.class);
                    } else {
                        intent.setClass(getApplicationContext(), H5Activity.class);
                        if (!TextUtils.isEmpty(bean.getServiceUrl())) {
                            intent.setData(Uri.parse(bean.getServiceUrl()));
                        }
                    }
                    intent.putExtra("serviceId", bean.getServiceId());
                    intent.putExtra("serviceUrl",bean.getServiceUrl());
                    // The "shortcut" extra lets the target screen tell a shortcut launch apart.
                    // extractServiceId also picks up serviceId if the intent comes back here.
                    intent.putExtra("shortcut", true);

                    // submit().get() blocks until Glide delivers the bitmap, which is why this
                    // runs on the executor and not on the main thread.
                    Bitmap icon = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(bean.getAndroidIcon())
                            .submit()
                            .get();
                    // 构建 ShortcutInfo
                    ShortcutInfo.ShortcutInfoBuilder builder = new ShortcutInfo.ShortcutInfoBuilder(getApplicationContext(), bean.getServiceId());
                    builder.setShortLabel(bean.getServiceName());
                    builder.setLongLabel(bean.getServiceName());
                    builder.setIcon(IconCompat.createWithBitmap(icon));
                    builder.setIntent(intent);
                    ShortcutInfo shortcut = builder.build();

                    // 主线程添加快捷方式
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ShortcutManagerHelper.addShortcut(getApplicationContext(), shortcut);
                    });
                } catch (Exception e) {
                    Log.e("WXBaseActivity", "Failed to create shortcut: " + bean.getServiceId(), e);
                }
            });
        }
    }

    /**
     * Bitmap drawables return their own bitmap. Others are rendered to an ARGB_8888 canvas at
     * their intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as plain colours, are rendered at 300×300 so
        // there are pixels to sample.
        if (width <= 0 || height <= 0) {
            width = 300;
            height = 300;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Samples row 5 only, at intervals of width/20, and averages the red, green and blue values.
     * For a width of 1080 the step is 54, so x runs 0, 54, … 1026, which gives 20 samples.
     */
    private int getAverageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int y = 5; // 取第 5 行像素采样
        int samples = 20;
        int rSum = 0, gSum = 0, bSum = 0, count = 0;
        for (int x = 0; x < width; x += width / samples) {
            int pixel = bitmap.getPixel(x, y);
            rSum += Color.red(pixel);
            gSum += Color.green(pixel);
            bSum += Color.blue(pixel);
            count++;
        }
        return Color.rgb(rSum / count, gSum / count, bSum / count);
    }

    /**
     * Saves the shortcut's serviceId under SERVICE_ID_SHORTCUT, where the mini program side can
     * look it up. An empty value is not saved, but the log line still records which entry point
     * delivered it.
     */
    private void extractServiceId(Intent intent, String source) {
        if (intent != null && intent.hasExtra("serviceId")) {
            String serviceId = intent.getStringExtra("serviceId");
            if (serviceId != null && !serviceId.isEmpty()) {
                SpHelper.saveString(getApplicationContext(), "SERVICE_ID_SHORTCUT", serviceId);
            }
            Log.d("TAG", "extractServiceIdToSp: "+source);
        }
    }

    /**
     * Passes results to the Tencent SDK first, so QQ login callbacks reach this IUiListener. It
     * then resumes splash loading after the notification settings screen (request code 1000,
     * canceled) or after an update flow that returns code 99.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("QQLogin", "splash onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (tencentApi != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, SplashActivity.this);
        }
        if (requestCode == 1000 && resultCode == RESULT_CANCELED) {//权限处理完成回调
            // runOnce stops loadSplashAds from running twice if an earlier prepareResources
            // already completed.
            prepareResources(this::loadSplashAds);
        } else if (requestCode == 1 && resultCode == 99) {//应用更新处理完成回调
            prepareResources(this::loadSplashAds);
        }
    }

    /**
     * Called by the application when uni-app SDK init finishes. It runs the version check again
     * whatever the success flag says, which can repeat the check already started from
     * checkPrivacy.
     */
    @Override
    public void onInitFinished(boolean success) {
        Log.d("syncTag", "getSplashUserList:  ======  splashUserList 初始化uni");
        checkAppVersion(PrefsHelper.instance.getBoolean("don't_check_notification_permission"));
    }

    @Override
    public void onInitStateChanged(int code) {

    }

    @Override
    public void onCancel() {
        showToast(getResources().getString(R.string.cancel_authorize), true);
    }

    /**
     * QQ login success: the loading dialog is shown, and the access token, expiry and open id from
     * the response are stored on the Tencent instance. The union id request then follows, and its
     * result is posted to the application's federatedCodeHandler with code 22. Parse errors in the
     * outer response are ignored and leave the loading dialog open.
     */
    @Override
    public void onComplete(Object response) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        try {
            JSONObject jsonObject = JSON.parseObject(String.valueOf(response));
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_time");
            tencentApi.setAccessToken(token, expires);
            String openId = jsonObject.getString("openid");
            tencentApi.setOpenId(openId);
            // The union id lookup uses the QQToken that was just filled in, so it must come after
            // setAccessToken and setOpenId.
            UnionInfo unionInfo = new UnionInfo(null, tencentApi.getQQToken());
            unionInfo.getUnionId(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(String.valueOf(response));
                        Message msg = new Message();
                        msg.what = 22;
                        msg.obj = jsonObject;
                        WXApplication.federatedCodeHandler.sendMessage(msg);
                    } catch (Exception e) {
                        showToast(getResources().getString(R.string.net_error), true);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    showToast(getResources().getString(R.string.authorize_error), true);
                }

                @Override
                public void onCancel() {
                    showToast(getResources().getString(R.string.cancel_authorize), true);
                }

                @Override
                public void onWarning(int i) {

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onInitStart() {

    }

    @Override
    public void onError(UiError uiError) {
        // Shown for SDK login errors. Passing true also closes the loading dialog if it is open.
        showToast(getResources().getString(R.string.authorize_error), true);
    }

    @Override
    public void onWarning(int errorType) {
        Log.d("qq", "onWarning");
    }

    /**
     * When isDismiss is true, any open loading dialog is closed before the toast, so failure paths
     * do not leave a spinner on screen.
     */
    private void showToast(String message, boolean isDismiss) {
        if (isDismiss && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Toast.makeText(SplashActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    //解压
    private void unzipWgt(String uniappId, String wgtPath, ICallBack callBack) {
        // Files go to the SDK's app base path, then the uni-app id, then "www/". That is where
        // openUniMP looks for the unpacked mini program.
        String basePath = DCUniMPSDK.getInstance().getAppBasePath(getApplicationContext()) + uniappId + File.separatorChar;
        String wwwPath = basePath + "www/";
        File oldWww = new File(wwwPath);
        // Tries to remove the previous www directory first. File.delete only succeeds on an empty
        // directory, and new files are then extracted over whatever remains.
        if (oldWww.exists()) {
            oldWww.delete();
        }
        File wgt = new File(wgtPath);
        try {
            // Runs synchronously on the caller's thread, which is why each caller wraps it in a
            // worker thread.
            ZipUtils.upZipFile(wgt, wwwPath);
            // The callback receives 1 on success and -1 with the exception message on failure.
            // Callers use that code to decide whether to record "wgt_unzip_success".
            callBack.onCallBack(1, "");
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onCallBack(-1, e.getMessage());
        }
    }

    /**
     * Work to run once the local mini-program files are ready. runOnce delivers it on the main
     * thread.
     */
    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * Finishes the first-run copy and unzip. A weak reference lets the activity be collected while
     * the worker runs. Success is recorded, and the launch continues through runOnce even when the
     * unzip failed.
     */
    static class ResourceCopyCallback implements ICallBack {
        private final WeakReference<SplashActivity> activityRef;
        private final CompleteCallback callback;

        ResourceCopyCallback(SplashActivity activity, CompleteCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public Object onCallBack(int pCode, Object pArgs) {
            SplashActivity activity = activityRef.get();
            // Nothing runs once the activity is gone or finishing, so a late unzip cannot touch a
            // dead screen. In that case the success flag is not recorded either.
            if (activity == null || activity.isFinishing()) return null;

            activity.runOnMainThread(() -> {
                if (pCode == 1) {
                    Log.d("小程序", "解压成功");
                    PrefsHelper.instance.putBoolean("wgt_unzip_success", true);
                } else {
                    Log.d("小程序", "解压失败，继续启动");
                }
                // Called for failures too, so a broken package still lets the user past the
                // splash.
                activity.runOnce(callback);
            });
            return null;
        }
    }

    /**
     * Finishes the unzip of an already present package. Its behaviour matches
     * ResourceCopyCallback: record success, then continue through runOnce either way.
     */
    static class UnzipCallback implements ICallBack {
        private final WeakReference<SplashActivity> activityRef;
        private final CompleteCallback callback;

        UnzipCallback(SplashActivity activity, CompleteCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public Object onCallBack(int pCode, Object pArgs) {
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;

            activity.runOnMainThread(() -> {
                if (pCode == 1) {
                    Log.d("小程序", "解压成功");
                    PrefsHelper.instance.putBoolean("wgt_unzip_success", true);
                } else {
                    Log.d("小程序", "解压失败，继续启动");
                }
                activity.runOnce(callback);
            });
            return null;
        }
    }

    /**
     * Finishes the background unzip of a freshly downloaded package. It only records success and
     * has no callback, because splash loading has already moved on by the time a download
     * completes.
     */
    static class DownloadUnzipCallback implements ICallBack {
        private final WeakReference<SplashActivity> activityRef;

        DownloadUnzipCallback(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Object onCallBack(int pCode, Object pArgs) {
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;

            // A failed unzip leaves "wgt_unzip_success" unchanged here.
            activity.runOnMainThread(() -> {
                if (pCode == 1) {
                    Log.d("小程序", "解压新资源成功");
                    PrefsHelper.instance.putBoolean("wgt_unzip_success", true);
                }
            });
            return null;
        }

    }
}
