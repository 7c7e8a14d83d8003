/*
 * Runs the app under Robolectric from launch to exit. It covers the manifest's Application and
 * launcher, the splash fade and permission answer, the emulator dialog, the entry URL built from
 * the channel params, link handling in the WebViewClient, device init stored in shared
 * preferences, lifecycle logging and the back-press exit. Most tests open MainActivity through
 * AppRun, which also starts a GameServer. SAMPLE is the channel JSON the app holds at startup, and
 * tests trim single keys from it. AppInfo is a singleton read when the activity opens, so a test
 * sets its params before opening MainActivity.
 */
package com.zensatra.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensatra.demo.R;
import com.zensatra.helper.DataHelper;
import com.zensatra.helper.OAIDSDKHelper;
import com.zensatra.host.GameServer;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.plugin.KuaiShouAdvert;
import com.zensatra.plugin.PluginCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Map;

/** Start, splash, emulator, game page, links, device init, lifecycle, exit. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    /**
     * Each variant below deletes one key together with its trailing comma, so the JSON stays
     * valid. For example, removing "ggkey":"YOUR_AD_KEY", leaves ggid followed directly by os.
     */
    private static final String SAMPLE = "{\"ggid\":\"1210351\",\"ggkey\":\"YOUR_AD_KEY\",\"os\":\"1\","
            + "\"ts\":1641443575,\"sdkver\":\"1.0.0\",\"ctype\":\"1\",\"version\":\"1.0.0\",\"paktype\":\"1\","
            + "\"advert_data\":{\"appid\":\"289\",\"app_name\":\"游戏a\",\"channel_name\":\"直冲\"}}";

    @Test
    public void appStartsFromItsManifestThroughSplashToMain() throws Exception {
        GameServer server = AppRun.server();
        assertTrue(RuntimeEnvironment.getApplication() instanceof H5Application);
        assertTrue(OAIDSDKHelper.isLibraryLoaded());
        // Before any activity runs, the params already equal SAMPLE.
        assertEquals(SAMPLE, AppInfo.getInstance().getAppParams());
        assertTrue(PluginCenter.pluginWithName("kuaishou") instanceof KuaiShouAdvert);

        SplashActivity splash = AppRun.launch();
        // The params are cleared here and compared again after the splash finishes, so the check
        // passes only if the splash path loads them anew.
        AppInfo.getInstance().setAppParams(null);
        // endFade advances the clock two seconds; answerPermissions then reads the pending
        // permission request and grants every permission in it.
        AppRun.endFade();
        AppRun.answerPermissions(splash, true);
        assertTrue(splash.isFinishing());
        assertEquals(SAMPLE, AppInfo.getInstance().getAppParams());

        MainActivity main = AppRun.follow(splash, MainActivity.class);
        AppRun.idleUntil(() -> server.reports().stream().anyMatch(r -> "act".equals(r.get("event"))));
        // The container holds exactly one child, the game's web view.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.web_container)).getChildCount());
        assertNotNull(FloatViewManager.getInstance(main).getJzFloatLayout().getParent());
        assertTrue(shadowOf(AppRun.web(main)).getLastLoadedUrl().startsWith(JZAPI.API_MAIN));
        // The "act" report carries SAMPLE's ggid under the key gid.
        assertTrue(server.reports().stream().anyMatch(r -> "act".equals(r.get("event"))
                && r.get("data").contains("\"gid\":\"1210351\"")));
    }

    @Test
    public void deniedPermissionsStillOpenTheGame() throws Exception {
        AppRun.server();
        SplashActivity splash = AppRun.launch();
        AppRun.endFade();
        AppRun.answerPermissions(splash, false);
        // Even with every permission denied, the splash still starts MainActivity and finishes.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emulatorGetsAnExitOnlyDialog() throws Exception {
        // Setting this property makes the app treat the device as an emulator.
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        MainActivity main = AppRun.main();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.emulator_tip), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog offers only the negative button, and it cannot be cancelled, so leaving the
        // app is the only way out.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void realDeviceGetsNoEmulatorDialog() throws Exception {
        AppRun.main();
        // Without the property override, no dialog of any kind is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void entryUrlCarriesEachChannelValueAndLeavesOutMissingOnes() throws Exception {
        String url = entryUrl(SAMPLE);
        for (String value : new String[]{"paktype=1", "ggid=1210351", "ggkey=YOUR_AD_KEY", "sdkver=1.0.0",
                "ctype=1", "phoneModel=robolectric", "system=Android"}) {
            // Each value is preceded by "&", so it must appear as its own query parameter.
            // phoneModel is the device model that Robolectric reports.
            assertTrue(url, url.contains("&" + value));
        }
        // A key missing from the params is left out of the URL entirely, not sent with an empty
        // value.
        url = entryUrl(SAMPLE.replace("\"ggkey\":\"YOUR_AD_KEY\",", ""));
        assertFalse(url, url.contains("ggkey"));
        assertTrue(url, url.contains("&ggid=1210351"));
    }

    @Test
    public void withoutSdkverTheDefaultGivesTheRedPacketBall() throws Exception {
        // Without sdkver the ball uses icon_float_hb; with the full SAMPLE, device init sets
        // jzyx_float_icon instead (see the device-init test).
        AppInfo.getInstance().setAppParams(SAMPLE.replace("\"sdkver\":\"1.0.0\",", ""));
        MainActivity main = AppRun.main();
        assertFalse(shadowOf(AppRun.web(main)).getLastLoadedUrl().contains("sdkver"));
        assertEquals(R.drawable.icon_float_hb, ballBackground(main));
    }

    /**
     * The params must be set before main() opens the activity, which then loads the URL built from
     * them.
     */
    private static String entryUrl(String params) throws Exception {
        AppInfo.getInstance().setAppParams(params);
        return shadowOf(AppRun.web(AppRun.main())).getLastLoadedUrl();
    }

    /**
     * Reads the drawable resource id the ball's background was created from, as recorded by
     * Robolectric's shadow.
     */
    private static int ballBackground(MainActivity main) {
        return shadowOf(FloatViewManager.getInstance(main).getJzFloatLayout().getBackground()).getCreatedFromResId();
    }

    @Test
    public void paymentLinksOpenTheirAppOrOfferToInstallIt() throws Exception {
        MainActivity main = AppRun.main();
        WebView web = AppRun.web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A weixin: link is taken over (true) and started as an activity whose data is the link
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(main).getNextStartedActivity().getDataString());

        // From here Robolectric rejects any intent that no installed activity can handle, so the
        // app sees no WeChat or Alipay client and shows its install dialogs.
        shadowOf(main.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=2");
        assertEquals(main.getString(R.string.no_wx_client), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp");
        AlertDialog alipay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_alipay_client), shadowOf(alipay).getMessage());
        assertEquals(main.getString(R.string.install), alipay.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void loginUrlSetsTheUserOnceAndHttpLinksLoadInTheView() throws Exception {
        MainActivity main = AppRun.main();
        WebView web = AppRun.web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Another site's page loads without the bridges and logs nobody in.
        client.shouldOverrideUrlLoading(web, "https://other.example/game?uid=6&username=eve&token=t0&ggid=1210351&ggkey=k");
        assertEquals("https://other.example/game?uid=6&username=eve&token=t0&ggid=1210351&ggkey=k",
                shadowOf(web).getLastLoadedUrl());
        assertNull(AppInfo.getInstance().getUserEntity());
        assertNull(shadowOf(web).getJavascriptInterface("android"));
        assertNull(shadowOf(web).getJavascriptInterface("analytics"));
        // Two login links in a row: the user stays the first one (uid 7), while the view loads the
        // second.
        client.shouldOverrideUrlLoading(web, JZAPI.API_JZYX + "game?uid=7&username=ann&token=t1&ggid=1210351&ggkey=k");
        client.shouldOverrideUrlLoading(web, JZAPI.API_JZYX + "game?uid=8&username=bob&token=t2&ggid=1210351&ggkey=k");
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        assertNotNull(shadowOf(web).getJavascriptInterface("analytics"));
        assertEquals("7", AppInfo.getInstance().getUserEntity().getUid());
        assertEquals("ann", AppInfo.getInstance().getUserEntity().getUsername());
        assertEquals("1210351", AppInfo.getInstance().getUserEntity().getGid());
        assertEquals(JZAPI.API_JZYX + "game?uid=8&username=bob&token=t2&ggid=1210351&ggkey=k",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void deviceInitStoresTheDeviceAndMenuUrlAndSetsTheBall() throws Exception {
        MainActivity main = AppRun.main();
        // Device init stores a device number beginning with "JZ" and the menu URL, and it sets the
        // ball's icon.
        assertTrue(DataHelper.getStringSF(main, JZAPI.SAVE_DATA_KEY_DEVICENO).startsWith("JZ"));
        assertEquals(JZAPI.USER_MENU, DataHelper.getStringSF(main, JZAPI.SAVE_DATA_KEY_DOTURL));
        assertEquals(R.drawable.jzyx_float_icon, ballBackground(main));
    }

    @Test
    public void deviceInitRefusedStoresNothing() throws Exception {
        // Without ggid, device init is refused and both stored values stay empty.
        AppInfo.getInstance().setAppParams(SAMPLE.replace("\"ggid\":\"1210351\",", ""));
        AppRun.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that never holds runs the looper for the full ten seconds, so any late reply
        // would have been handled before the checks.
        AppRun.idleUntil(() -> false);
        assertEquals("", DataHelper.getStringSF(main, JZAPI.SAVE_DATA_KEY_DEVICENO));
        assertEquals("", DataHelper.getStringSF(main, JZAPI.SAVE_DATA_KEY_DOTURL));
    }

    @Test
    public void lifecycleReachesTheAnalyticsPlugin() throws Exception {
        AppRun.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing after setup leaves only the messages from the pause and resume below.
        ShadowLog.clear();
        controller.pause().resume();
        assertTrue(turboLog().contains("onPagePause com.zensatra.h5.MainActivity"));
        assertTrue(turboLog().contains("onPageResume com.zensatra.h5.MainActivity"));
    }

    @Test
    public void backAsksAndExitEndsTheGame() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppRun.idle();
        ShadowLog.clear();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_games), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(main.isFinishing());
        // The pause message can be logged after the activity is already finishing, so the test
        // waits for it.
        AppRun.idleUntil(() -> turboLog().contains("onPagePause"));
        assertTrue(turboLog().contains("onPagePause com.zensatra.h5.MainActivity"));

        // Destroying the activity empties the web container and kills the process.
        controller.destroy();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.web_container)).getChildCount());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Joins every TurboAgent message with newlines, so contains() can match any single message.
     */
    private static String turboLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TurboAgent")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
