/*
 * Drives the splash screen through its launch paths under Robolectric, with a MockWebServer in
 * place of the backend. Each request is recorded and answered from a map keyed by URL path, so a
 * test swaps one answer and counts what was asked; unknown paths get 404. setUp points the server
 * address at the mock, gives default answers that lead straight on and marks privacy as agreed.
 * Tests wait with waitFor, which idles the main looper between sleeps, because replies arrive on
 * network threads. launch keeps the latest controller for tests that deliver new intents.
 */
package com.mirario.superapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.ImageView;

import com.mirario.superapp.ui.activity.H5Activity;
import com.mirario.superapp.ui.activity.LoginActivity;
import com.mirario.superapp.ui.activity.LoginBypassFlowActivity;
import com.mirario.superapp.ui.activity.ScanShortcutActivity;
import com.mirario.superapp.ui.activity.SplashActivity;
import com.mirario.superapp.ui.activity.SplashVideoActivity;
import com.mirario.superapp.ui.activity.UpdateActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.sdk.DCUniMPSDK;
import mirario.AppConstants;
import mirario.PrefsHelper;
import mirario.SpHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String SPLASH_LIST = "/app/splash/list";
    private static final String VERSION = "/app/version/check";
    private final MockWebServer server = new MockWebServer();
    /**
     * Read on the server's dispatcher thread while tests replace entries, hence a concurrent map.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Appended on the server thread and streamed by tests, so a copy-on-write list avoids
     * concurrent-modification errors.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch; only the last launched activity's controller is kept.
     */
    private ActivityController<SplashActivity> controller;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Matching is on the encoded path alone, so query parameters such as the version
                // fields don't matter.
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppConstants.serverUrl = server.url("/").toString();
        // Defaults give no update, no ads, a VPN config and empty session and settings lists, so a
        // launch runs on to the token check.
        answer(VERSION, "{\"updateStatus\":0}");
        answer(SPLASH_LIST, "[]");
        answer("/app/vpn/config", "{\"enableVpn\":\"1\",\"autoConnectAtLogin\":\"0\"}");
        answer("/user/online", "[]");
        answer("/user/settings", "[]");
        // Most tests therefore skip the consent dialog; tests that need it set the flag back to
        // false.
        PrefsHelper.instance.putBoolean("isAgreePrivacy", true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void splashImageFillsTheScreenOnItsAverageColour() {
        // With consent not given, the flow stops at the dialog, leaving the splash image as first
        // shown.
        PrefsHelper.instance.putBoolean("isAgreePrivacy", false);
        SplashActivity splash = launch(new Intent());
        ImageView image = splash.findViewById(R.id.iv_splash);
        assertNotNull(image.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(Color.rgb(0x1E, 0x6F, 0xD9), ((ColorDrawable) splash.findViewById(R.id.root_container).getBackground()).getColor());
    }

    @Test
    public void privacyConsentIsAskedOnceAndDisagreeCloses() {
        PrefsHelper.instance.putBoolean("isAgreePrivacy", false);
        SplashActivity refused = launch(new Intent());
        click(DialogButton.NEGATIVE);
        assertTrue(refused.isFinishing());

        // The second launch still asks because disagreeing stored nothing; agreeing stores the
        // flag and lets the flow reach the ad list.
        launch(new Intent());
        Dialog privacy = ShadowDialog.getLatestDialog();
        click(DialogButton.POSITIVE);
        assertTrue(PrefsHelper.instance.getBoolean("isAgreePrivacy"));
        waitFor(() -> asked(SPLASH_LIST) > 0);

        // The third launch shows no new dialog: the latest dialog is still the one from the second
        // launch.
        launch(new Intent());
        assertTrue(ShadowDialog.getLatestDialog() == privacy);
    }

    @Test
    public void optionalUpdateOpensUpdateScreenAndLaterGoesOn() {
        answer(VERSION, "{\"updateStatus\":1,\"appUpdateDescriptionDTO\":{\"downloadUrl\":\"https://host/a.apk\",\"description\":\"新版本\"}}");
        SplashActivity splash = launch(new Intent());
        ShadowActivity.IntentForResult update = startedForResult(splash);
        assertEquals(UpdateActivity.class.getName(), update.intent.getComponent().getClassName());
        assertEquals(1, update.requestCode);
        assertEquals(1, update.intent.getIntExtra(UpdateActivity.EXTRA_STATUS, 0));
        assertEquals("https://host/a.apk", update.intent.getStringExtra(UpdateActivity.EXTRA_DOWNLOAD_URL));
        assertEquals("新版本", update.intent.getStringExtra(UpdateActivity.EXTRA_DESCRIPTION));
        // Nothing goes past the version check while the update screen is open.
        assertEquals(0, asked(SPLASH_LIST));

        // 99 is the later button's result in UpdateActivity; receiving it resumes the flow.
        shadowOf(splash).receiveResult(update.intent, 99, null);
        waitFor(() -> asked(SPLASH_LIST) > 0);
    }

    @Test
    public void noUpdateAnErrorCodeOrAFailedVersionCheckGoOn() {
        // Three version answers in turn: no update, server code 500 with null data, and a dropped
        // connection; each must still reach the ad list.
        MockResponse[] versionAnswers = {json(0, "{\"updateStatus\":0}"), json(500, "null"),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)};
        for (MockResponse versionAnswer : versionAnswers) {
            answers.put(VERSION, versionAnswer);
            // Clearing the log makes each round's wait see only that round's requests.
            requests.clear();
            launch(new Intent());
            waitFor(() -> asked(SPLASH_LIST) > 0);
        }
    }

    @Test
    public void notificationsOffAsksToOpenSettingsAndComingBackGoesOn() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SplashActivity splash = launch(new Intent());
        // The positive button of the second dialog opens the system notification settings for a
        // result with request code 1000.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        click(DialogButton.POSITIVE);
        ShadowActivity.IntentForResult settings = startedForResult(splash);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(1000, settings.requestCode);
        assertEquals(0, asked(SPLASH_LIST));

        // Returning from settings with any result, here cancelled, resumes the flow.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> asked(SPLASH_LIST) > 0);
    }

    @Test
    public void thirdSkipAsksPermissionDialogWhoseCancelStopsAsking() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Skip counts persist across launches: the first two skips just continue, and the third
        // reaches the limit and brings up the permission dialog instead.
        for (int skip = 1; skip <= 3; skip++) {
            requests.clear();
            launch(new Intent());
            int shown = skip + 1; // 首次启动 SDK 初始化完成后再检查一次版本，弹两次
            // ShadowDialog keeps every dialog from earlier launches, so after the first launch's
            // two, each later launch adds one: 2, then 3, then 4.
            waitFor(() -> ShadowDialog.getShownDialogs().size() == shown);
            click(DialogButton.NEGATIVE);
            if (skip < 3) {
                waitFor(() -> asked(SPLASH_LIST) > 0);
            }
        }
        // No ad list is requested in the third round because the flow waits on the permission
        // dialog.
        assertEquals(0, asked(SPLASH_LIST));
        // Cancelling the permission dialog stores the don't-check flag and then continues.
        click(DialogButton.NEGATIVE);
        assertTrue(PrefsHelper.instance.getBoolean("don't_check_notification_permission"));
        waitFor(() -> asked(SPLASH_LIST) > 0);
    }

    @Test
    public void bundledWgtIsUnzippedAndNewResourceSavedWith304KeepingIt() throws Exception {
        byte[] newWgt = Files.readAllBytes(Paths.get("stubs/backend/data/resource/" + AppConstants.wgtName + ".wgt"));
        // The package is served with an ETag so the splash can store it for the next conditional
        // request.
        answers.put("/" + AppConstants.resourceUrl, new MockResponse().setBody(new Buffer().write(newWgt)).setHeader("ETag", "\"v2\""));
        launch(new Intent());
        // Where the SDK unpacks the mini-program; index.html appearing there shows a package was
        // extracted.
        File www = new File(DCUniMPSDK.getInstance().getAppBasePath(app) + AppConstants.wgtName + "/www/");
        // Downloaded packages land under files/wgt, the directory WgtFileUtils.getWgtDir creates.
        File wgt = new File(app.getFilesDir(), "wgt/" + AppConstants.wgtName + ".wgt");
        waitFor(() -> "\"v2\"".equals(PrefsHelper.instance.getString(AppConstants.wgtName)) && asked("/" + AppConstants.resourceUrl) == 2);
        waitFor(() -> new File(www, "index.html").isFile());
        assertTrue(java.util.Arrays.equals(newWgt, read(wgt)));

        // ETag 相同得到 304，保持原样
        answers.put("/" + AppConstants.resourceUrl, new MockResponse().setResponseCode(304));
        requests.clear();
        launch(new Intent());
        waitFor(() -> asked("/" + AppConstants.resourceUrl) == 1);
        idle();
        // The first .wgt request carries the stored ETag, which is what lets the server answer
        // 304.
        assertEquals("\"v2\"", requests.stream().filter(r -> r.getPath().endsWith(".wgt")).findFirst().get().getHeader("If-None-Match"));
        assertTrue(java.util.Arrays.equals(newWgt, read(wgt)));
        assertEquals("\"v2\"", PrefsHelper.instance.getString(AppConstants.wgtName));

        // 本地无资源且拷贝解压失败，仍继续启动
        assertTrue(wgt.delete() && new File(app.getCacheDir(), AppConstants.wgtName + ".wgt").delete());
        // A directory at the cached package's path makes copying the bundled package there fail.
        assertTrue(new File(app.getCacheDir(), AppConstants.wgtName + ".wgt").mkdir());
        requests.clear();
        launch(new Intent());
        waitFor(() -> asked(SPLASH_LIST) > 0);
    }

    @Test
    public void imageAdIsPreloadedThenShownWithItsSettings() throws Exception {
        // A real image from the app resources is served so the preload can decode it.
        answers.put("/ad.png", new MockResponse().setBody(new Buffer().write(read(new File("src/main/res/drawable/lauch.png")))));
        // One include ad valid from a day ago to a day ahead, shown always.
        answer(SPLASH_LIST, "[" + ad(server.url("/ad.png").toString(), "include", -1, 1, "always", 0) + "]");
        SplashActivity splash = launch(new Intent());
        Intent video = started(SplashVideoActivity.class);
        // Image ads are fetched once before the video screen starts; its extras carry the ad's
        // settings and both full lists.
        assertEquals(1, asked("/ad.png"));
        assertEquals(server.url("/ad.png").toString(), video.getStringExtra("contentUrl"));
        assertEquals(5, video.getIntExtra("duration", 0));
        assertEquals(2, video.getIntExtra("skipDuration", 0));
        assertEquals("https://host/go", video.getStringExtra("redirectUrl"));
        assertEquals("cover", video.getStringExtra("objectFit"));
        assertEquals(1, ((List<?>) video.getSerializableExtra("splashBeans")).size());
        assertEquals(1, ((List<?>) video.getSerializableExtra("contentUrlList")).size());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adDateRangesFilterAndMp4GoesStraightToVideo() {
        // Neither ad is current: the include range lies wholly in the future and the exclude range
        // contains now, so login follows.
        answer(SPLASH_LIST, "[" + ad("https://host/in.png", "include", 1, 2, "always", 0) + ","
                + ad("https://host/out.png", "exclude", -1, 1, "always", 0) + "]");
        launch(new Intent());
        started(LoginActivity.class);

        // An exclude ad whose range lies ahead is current, and an .mp4 address goes to the video
        // screen without being fetched first.
        answer(SPLASH_LIST, "[" + ad(server.url("/clip.mp4").toString(), "exclude", 1, 2, "always", 0) + "]");
        launch(new Intent());
        assertEquals(server.url("/clip.mp4").toString(), started(SplashVideoActivity.class).getStringExtra("contentUrl"));
        assertEquals(0, asked("/clip.mp4"));
    }

    @Test
    public void limitedAdStopsAtItsFrequency() {
        // One earlier showing with a frequency of 2 leaves room for exactly one more; that showing
        // raises the count to 2, so the next launch skips both limited ads.
        PrefsHelper.instance.put(AppConstants.showTimesKey, 1);
        answer(SPLASH_LIST, "[" + ad("https://host/a.mp4", "include", -1, 1, "limited", 2) + ","
                + ad("https://host/b.mp4", "include", -1, 1, "limited", 2) + "]");
        launch(new Intent());
        // Watches the application's started-activity queue until something starts.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SplashVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, PrefsHelper.instance.getInt(AppConstants.showTimesKey));

        launch(new Intent());
        started(LoginActivity.class);
    }

    @Test
    public void emptyListErrorOrOtherMessageGoToLoginCheck() {
        // Five list answers: empty data, code 401, a non-default message with empty data, a
        // dropped connection and HTTP 500; each falls through to login.
        MockResponse[] listAnswers = {json(0, "[]"), json(401, "null"),
                new MockResponse().setBody("{\"code\":0,\"message\":\"成功\",\"data\":[]}"), new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START),
                new MockResponse().setResponseCode(500)};
        for (MockResponse listAnswer : listAnswers) {
            answers.put(SPLASH_LIST, listAnswer);
            launch(new Intent());
            started(LoginActivity.class);
        }
        // The latest toast is the message from the third reply; the dropped-connection and HTTP
        // 500 rounds after it leave it in place.
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noTokenGoesToLogin() {
        // setUp stores no token, so the flow ends at login.
        SplashActivity splash = launch(new Intent());
        started(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void expiringOrUnreadableTokenIsClearedAndGoesToLogin() {
        // A token with five minutes left counts as expiring and an unreadable one as expired; both
        // are erased before login.
        for (String token : new String[]{jwt(5 * 60), "not-a-jwt"}) {
            PrefsHelper.instance.put(AppConstants.tokenKey, token);
            launch(new Intent());
            started(LoginActivity.class);
            assertEquals("", PrefsHelper.instance.getString(AppConstants.tokenKey));
        }
    }

    @Test
    public void validTokenStoresVpnAndListedSessionBypassesLogin() {
        // A listed session for this token makes the splash take the bypass flow; the session check
        // is sent with type app.
        answer("/user/online", "[{\"type\":\"app\",\"device\":\"pc\"}]");
        PrefsHelper.instance.put(AppConstants.tokenKey, jwt(3600));
        launch(new Intent());
        started(LoginBypassFlowActivity.class);
        assertEquals("app", requests.stream().filter(r -> r.getPath().startsWith("/user/online")).findFirst().get().getRequestUrl().queryParameter("type"));
        // The VPN config arrives separately, so the test waits until enableVpn is stored from the
        // mocked answer.
        waitFor(() -> "1".equals(PrefsHelper.instance.getString(AppConstants.enableVpnKey)));
        assertEquals("0", PrefsHelper.instance.getString(AppConstants.autoConnectKey));
    }

    @Test
    public void noSessionOrAFailedCheckOpensTheMiniProgram() {
        // An empty session list, a dropped connection or a body with code 500 all lead to the
        // mini-program.
        for (MockResponse online : new MockResponse[]{json(0, "[]"), new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), json(500, "null")}) {
            answers.put("/user/online", online);
            openMiniProgram();
        }
    }

    @Test
    public void userSettingBecomesDynamicShortcuts() {
        answers.put("/icon.png", new MockResponse().setBody(new Buffer().write(read(new File("src/main/res/drawable/lauch.png")))));
        String icon = server.url("/icon.png").toString();
        String list = "[{\"serviceId\":\"scan\",\"serviceName\":\"扫一扫\",\"androidIcon\":\"" + icon + "\"},"
                + "{\"serviceId\":\"todo\",\"serviceName\":\"待办\",\"serviceUrl\":\"https://host/todo\",\"androidIcon\":\"" + icon + "\"}]";
        // The list is embedded as a JSON string inside the setting's value, hence toJSONString
        // quoting it a second time.
        answer("/user/settings", "[{\"key\":\"appLongPressList\",\"value\":" + com.alibaba.fastjson.JSON.toJSONString(list) + "}]");
        openMiniProgram();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        waitFor(() -> shortcuts.getDynamicShortcuts().size() == 2);
        assertEquals(PrefsHelper.instance.getString(AppConstants.tokenKey),
                requests.stream().filter(r -> r.getPath().equals("/user/settings")).findFirst().get().getHeader("Authorization"));
        // scan maps to the scan screen with no data; other entries open the web screen with their
        // URL as data.
        for (ShortcutInfo shortcut : shortcuts.getDynamicShortcuts()) {
            Intent intent = shortcut.getIntent();
            boolean scan = shortcut.getId().equals("scan");
            assertEquals((scan ? ScanShortcutActivity.class : H5Activity.class).getName(), intent.getComponent().getClassName());
            assertEquals(scan ? null : Uri.parse("https://host/todo"), intent.getData());
        }
    }

    @Test
    public void pushPayloadAndShortcutServiceIdAreHandedToMiniProgram() {
        // A push payload and a shortcut id arrive as launch extras; the payload is handed on as a
        // click notice carrying the message id.
        Intent launchIntent = new Intent().putExtra("payload", "{\"messageType\":\"todo\",\"messageId\":\"m1\"}").putExtra("serviceId", "todo");
        launch(launchIntent);
        SharedPreferences shared = app.getSharedPreferences(SpHelper.NAME, Context.MODE_PRIVATE);
        com.alibaba.fastjson.JSONObject notice = com.alibaba.fastjson.JSON.parseObject(shared.getString("NOTICE_MESSAGE", null));
        assertEquals("click", notice.getString("type"));
        assertEquals("m1", notice.getString("msgId"));
        assertEquals("todo", shared.getString("SERVICE_ID_SHORTCUT", null));

        // A new intent to the running splash replaces the stored shortcut id.
        controller.newIntent(new Intent().putExtra("serviceId", "scan"));
        assertEquals("scan", shared.getString("SERVICE_ID_SHORTCUT", null));
    }

    @Test
    public void qqSignInHandsUnionIdOnAndErrorsOrCancelToast() {
        SplashActivity splash = launch(new Intent());
        // A sign-in result carrying a token, an expiry and an openid; the code handed to the
        // mini-program contains that openid.
        splash.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"t1\",\"expires_time\":\"7776000\",\"openid\":\"o1\"}"));
        SharedPreferences shared = app.getSharedPreferences(SpHelper.NAME, Context.MODE_PRIVATE);
        waitFor(() -> shared.getString("FEDERATED_CODE", "").contains("UID_o1"));

        // A response without token or openid produces the authorise-error toast; a cancelled
        // result gives the cancel toast at once.
        splash.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"expires_time\":\"1\"}"));
        waitFor(() -> app.getString(R.string.authorize_error).equals(ShadowToast.getTextOfLatestToast()));
        splash.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.cancel_authorize), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishBroadcastClosesSplash() {
        SplashActivity splash = openMiniProgram();
        assertFalse(splash.isFinishing());
        // A system broadcast with action finish_activity closes the splash once the looper has
        // run.
        app.sendBroadcast(new Intent("finish_activity"));
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sdkInitFinishingAfterRegistrationChecksVersionAgain() {
        launch(new Intent());
        // The version is checked a second time after the SDK reports that initialisation finished.
        waitFor(() -> asked(VERSION) == 2);
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
    }

    @Test
    public void packageChangesAreLogged() {
        openMiniProgram();
        // A package-added broadcast reaches PackageChangeReceiver, which logs the action and
        // package name.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tool")));
        idle();
        assertTrue(ShadowLog.getLogsForTag("PackageChangeReceiver").stream()
                .anyMatch(log -> log.msg.contains(Intent.ACTION_PACKAGE_ADDED) && log.msg.contains("com.example.tool")));
    }

    private SplashActivity openMiniProgram() {
        // SDK log lines are counted first so the wait sees only entries from this launch; a token
        // valid for an hour leads to the mini-program.
        int opened = ShadowLog.getLogsForTag("DCUniMPSDK").size();
        PrefsHelper.instance.put(AppConstants.tokenKey, jwt(3600));
        SplashActivity splash = launch(new Intent());
        waitFor(() -> ShadowLog.getLogsForTag("DCUniMPSDK").size() > opened);
        return splash;
    }

    private SplashActivity launch(Intent intent) {
        // setup drives the activity from creation to visible, and the controller is kept for
        // newIntent.
        controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return controller.get();
    }

    private enum DialogButton { POSITIVE, NEGATIVE }

    /**
     * Idles first so that a dialog posted by a network callback is showing, presses the chosen
     * button of the latest dialog, then idles again to run what the press started.
     */
    private void click(DialogButton button) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button == DialogButton.POSITIVE ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /**
     * Drains the application's started-activity queue until an intent for the given class appears;
     * intents for other screens, or without a component, are consumed on the way.
     */
    private Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Waits for the splash's next start-for-result and takes it off the queue.
     */
    private ShadowActivity.IntentForResult startedForResult(SplashActivity splash) {
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        return shadowOf(splash).getNextStartedActivityForResult();
    }

    /**
     * Counts recorded requests by exact encoded path, ignoring query strings.
     */
    private int asked(String path) {
        return (int) requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).count();
    }

    private void answer(String path, String data) {
        answers.put(path, json(0, data));
    }

    /**
     * Wraps data in the server envelope; code 0 gets a success message and any other code a
     * failure message.
     */
    private static MockResponse json(int code, String data) {
        return new MockResponse().setBody("{\"code\":" + code + ",\"message\":\"" + (code == 0 ? "查询成功" : "失败") + "\",\"data\":" + data + "}");
    }

    /**
     * Builds one ad with fixed display settings and a custom date range given as day offsets from
     * now: startDays -1 and endDays 1 give yesterday to tomorrow at the current time of day.
     */
    private static String ad(String url, String dateType, int startDays, int endDays, String frequencyType, int frequency) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24 * 3600 * 1000L;
        return "{\"contentUrl\":\"" + url + "\",\"duration\":5,\"skipDuration\":2,\"redirectUrl\":\"https://host/go\",\"objectFit\":\"cover\","
                + "\"frequencyType\":\"" + frequencyType + "\",\"frequency\":" + frequency + ",\"validDateType\":\"custom\",\"customValidDateType\":\""
                + dateType + "\",\"customValidStartDate\":\"" + format.format(new Date(System.currentTimeMillis() + startDays * day))
                + "\",\"customValidEndDate\":\"" + format.format(new Date(System.currentTimeMillis() + endDays * day)) + "\"}";
    }

    /**
     * The payload expires secondsLeft from now and is encoded with the URL-safe, unpadded flags
     * TimeUtils decodes with; TimeUtils reads only the middle segment, so the other two are fixed
     * text.
     */
    private static String jwt(long secondsLeft) {
        String payload = "{\"sub\":\"u1001\",\"exp\":" + (System.currentTimeMillis() / 1000 + secondsLeft) + "}";
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".sig";
    }

    /**
     * Returns an empty array instead of throwing, so a missing file fails the later comparison
     * rather than the read.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to ten seconds, idling the main looper and sleeping 20 ms between checks;
     * running out of time fails the test with a timeout message.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("等待超时", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
