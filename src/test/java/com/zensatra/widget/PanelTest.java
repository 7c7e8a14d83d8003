/*
 * Robolectric tests of the floating ball's panel, PopWebViewDialog. They cover opening it by a
 * tap, the URLs of its tab pages, the "android" JavaScript bridge (DialogClass) with its badge
 * counts and status codes, recreation of the activity, landscape placement, and WeChat login and
 * binding. Every test calls openGame first, which fills controller, main and ball; tap, login and
 * bind all rely on those fields. The helpers run in a fixed order: tap opens the panel, page finds
 * its WebView and the bridge, login starts the auth, answer plays WeChat's reply, and bind feeds
 * the result back to main.
 */
package com.zensatra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zensatra.bean.InitBean;
import com.zensatra.common.widget.JTabItem;
import com.zensatra.common.widget.JTabLayout;
import com.zensatra.ddwghbb.wxapi.WXEntryActivity;
import com.zensatra.demo.R;
import com.zensatra.entity.DialogClass;
import com.zensatra.h5.AppRun;
import com.zensatra.h5.JZAPI;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.FloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The ball's panel, its bridge, and WeChat login and binding. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * Set by openGame and replaced on recreation; main always refers to the controller's current
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The ball's singleton for main. Its layout is tapped to open the panel, and its text view
     * shows whether any count is unread.
     */
    private FloatViewManager ball;

    @Test
    public void panelTabsLoadTheirPagesAndTheBridgeSetsBadgesAndClosesIt() throws Exception {
        openGame();
        PopWebViewDialog panel = tap();
        // Portrait is expected to dock the panel at the bottom; the landscape test expects the
        // left instead.
        assertEquals(Gravity.BOTTOM, panel.getDialog().getWindow().getAttributes().gravity);
        JTabLayout tabs = panel.getDialog().findViewById(R.id.popTabBar);
        assertEquals("红包", tabs.getBottomItem(0).getTextView().getText());
        assertEquals("我的", tabs.getBottomItem(1).getTextView().getText());
        WebView page = page(panel);
        // The first tab's page URL is expected to carry the query built from the page's params.
        // Its uid and username come from the game URL in openGame, and gid matches that URL's
        // ggid.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(JZAPI.API_JZYX + "h5sdk/hb.html?"));
        for (String value : new String[]{"gid=1210351", "uid=7", "username=ann", "ctype=1", "new_ver=2", "type=hb"}) {
            assertTrue(url, url.contains(value));
        }
        // A link to another site loads without the bridge; the next tab page has it again.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/");
        assertNull(shadowOf(page).getJavascriptInterface("android"));
        // Switching to the second tab loads the user page. The test expects its type of 1 from the
        // main values, since that page's type param is empty.
        tabs.getBottomItem(1).performClick();
        url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(JZAPI.API_JZYX + "h5sdk/user.html?") && url.contains("type=1"));

        // The menu's one red packet is a badge; the bridge sets and lowers the counts.
        assertEquals("1", badge(tabs.getBottomItem(0)));
        DialogClass bridge = (DialogClass) shadowOf(page).getJavascriptInterface("android");
        // The message tab is set to 3. The red packet tab loses 1, so its count goes 1 - 1 = 0 and
        // its badge hides.
        bridge.showRedDot("{\"menu\":\"message\",\"red_num\":3}");
        bridge.reduceRedDot("{\"menu\":\"hongbao\",\"reduce_num\":1}");
        // The test idles after bridge calls before reading views, so any UI updates they post to
        // the main looper have run.
        AppRun.idle();
        assertEquals("3", badge(tabs.getBottomItem(1)));
        assertNull(badge(tabs.getBottomItem(0)));
        // One menu still has 3 unread, so the ball's own marker stays visible.
        assertEquals(View.VISIBLE, ball.getTextView().getVisibility());
        // This brings the message count to 3 - 3 = 0; with no count left, the ball's marker turns
        // INVISIBLE.
        bridge.reduceRedDot("{\"menu\":\"message\",\"reduce_num\":3}");
        AppRun.idle();
        assertNull(badge(tabs.getBottomItem(1)));
        assertEquals(View.INVISIBLE, ball.getTextView().getVisibility());

        // 201 keeps the panel open, 301 and other codes close it, 202 switches the account.
        bridge.callback("{\"statusCode\":201}");
        AppRun.idle();
        assertTrue(panel.isAdded());
        bridge.callback("{\"statusCode\":301}");
        AppRun.idle();
        assertFalse(panel.isAdded());
        // Each closing code needs a new panel, so the test taps the ball again before sending the
        // next code.
        tap();
        bridge.callback("{\"statusCode\":500}");
        AppRun.idle();
        assertFalse(panel.isAdded());
        tap();
        bridge.callback("{\"statusCode\":202}");
        AppRun.idle();
        assertFalse(panel.isAdded());
        // Code 202 is expected to load API_MAIN in main's own web view and to hide the ball's
        // container.
        assertTrue(shadowOf(AppRun.web(main)).getLastLoadedUrl().startsWith(JZAPI.API_MAIN));
        assertEquals(View.GONE, ((View) ball.getJzFloatLayout().getParent()).getVisibility());
    }

    @Test
    public void aTabPageWithoutParamsTakesTheMainValuesAndTheUser() throws Exception {
        openGame();
        // The page JSON has no params at all, so every query value must come from the values map
        // or the user.
        InitBean init = JsonHelper.json2bean("{\"fpages\":[{\"title\":\"我的\",\"menu\":\"message\",\"res\":\"message\","
                + "\"url\":\"" + JZAPI.API_JZYX + "h5sdk/user.html\"}]}", InitBean.class);
        Map<String, Object> values = new HashMap<>();
        values.put("gid", "1210351");
        values.put("ctype", "1");
        values.put("type", "1");
        // uid, username and new_ver are absent from values; the test expects them in the URL
        // anyway, the first two from the user that openGame logged in.
        PopWebViewDialog panel = new PopWebViewDialog(init.getFpages(), values, ball);
        panel.showNow(main.getSupportFragmentManager(), "bare");
        String url = shadowOf(page(panel)).getLastLoadedUrl();
        for (String value : new String[]{"gid=1210351", "uid=7", "username=ann", "ctype=1", "new_ver=2", "type=1"}) {
            assertTrue(url, url.contains(value));
        }
    }

    @Test
    public void aRecreatedActivityGetsThePanelBackAndItsOwnPanelTakesTheBridge() throws Exception {
        openGame();
        PopWebViewDialog first = tap();
        // Made anew with the panel open, the activity gets it back without tabs; the user closes it.
        controller.recreate();
        main = controller.get();
        // Both the restored and the tapped panels are found under the empty tag that the panel is
        // shown with.
        PopWebViewDialog restored = (PopWebViewDialog) main.getSupportFragmentManager().findFragmentByTag("");
        assertNotSame(first, restored);
        // The restored panel has no pages given to it, so its tab bar is expected to be empty.
        assertEquals(0, ((ViewGroup) restored.getDialog().findViewById(R.id.popTabBar)).getChildCount());
        restored.dismiss();
        // Waits until PopWebViewDialog.mInstance is non-null before the ball is tapped again.
        AppRun.idleUntil(() -> PopWebViewDialog.mInstance != null);

        // Device init gives the new activity a panel of its own, and the page's bridge acts on it.
        PopWebViewDialog panel = tap();
        assertNotSame(first, panel);
        ((DialogClass) shadowOf(page(panel)).getJavascriptInterface("android")).callback("{\"statusCode\":301}");
        AppRun.idle();
        assertFalse(panel.isAdded());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensThePanelOnTheLeft() throws Exception {
        openGame();
        assertEquals(Gravity.LEFT, tap().getDialog().getWindow().getAttributes().gravity);
    }

    @Test
    public void weChatLoginReturnsTheCodeAndThePanelBindsIt() throws Exception {
        openGame();
        PopWebViewDialog panel = tap();
        WebView page = page(panel);
        DialogClass bridge = (DialogClass) shadowOf(page).getJavascriptInterface("android");
        Intent login = login(bridge);
        // The login is expected to start the app's own WXEntryActivity, carrying the appId from
        // the page's JSON.
        assertEquals("com.zensatra.ddwghbb.wxapi.WXEntryActivity", login.getComponent().getClassName());
        assertEquals("wx1", login.getStringExtra("appId"));

        WXEntryActivity weChat = answer(login, BaseResp.ErrCode.ERR_OK, "c1");
        // 200 is the result code used for a granted login; a cancelled or denied login gives
        // RESULT_CANCELED.
        assertEquals(200, shadowOf(weChat).getResultCode());
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer(login, BaseResp.ErrCode.ERR_USER_CANCEL, "c2")).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer(login, BaseResp.ErrCode.ERR_AUTH_DENIED, "c3")).getResultCode());
        // Only the denied answer shows a toast here, since the latest toast comes from the third
        // answer.
        assertEquals("授权已拒绝", ShadowToast.getTextOfLatestToast());

        // The code binds once: 200 reloads the page and shows the message; a reused code only shows it.
        bind(login, "c1", () -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("innerHTML=\"绑定成功\""));
        // A reused c1 gets statusCode 409 from GameServer.binding, with its other message and no
        // second reload.
        bind(login(bridge), "c1", () -> shadowOf(page).getLastEvaluatedJavascript().contains("该微信已绑定"));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // GameServer.binding answers an empty code with HTTP 400, which the test expects to end in
        // the binding_fail toast.
        bind(login(bridge), "", () -> main.getString(R.string.binding_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.binding_fail), ShadowToast.getTextOfLatestToast());

        // A page that the activity shows itself, with no dialog, starts the login from the activity.
        new DialogClass(main).auth("{\"appId\":\"wx2\",\"appSecret\":\"s\"}");
        ShadowActivity.IntentForResult own = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, own.requestCode);
        assertEquals("wx2", own.intent.getStringExtra("appId"));
    }

    /** The game has started with user 7 logged in, and the page has entered the game. */
    private void openGame() throws Exception {
        controller = AppRun.mainController();
        main = controller.get();
        ball = FloatViewManager.getInstance(main);
        WebView web = AppRun.web(main);
        // The game URL carries uid 7, username ann, token t1 and ggid 1210351, which later show up
        // in the tab page URLs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                JZAPI.API_JZYX + "game?uid=7&username=ann&token=t1&ggid=1210351&ggkey=k");
        AppRun.enterGame(main, "7");
    }

    /** A tap on the ball opens the panel. */
    private PopWebViewDialog tap() {
        // A down and an up at the same point with no move in between counts as a tap, not a drag.
        AppRun.touch(ball.getJzFloatLayout(), MotionEvent.ACTION_DOWN, 10, 10);
        AppRun.touch(ball.getJzFloatLayout(), MotionEvent.ACTION_UP, 10, 10);
        AppRun.idle();
        PopWebViewDialog panel = (PopWebViewDialog) main.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(panel.isAdded());
        return panel;
    }

    private static WebView page(PopWebViewDialog panel) {
        // The page's WebView is the first child of the popWebView container.
        return (WebView) ((ViewGroup) panel.getDialog().findViewById(R.id.popWebView)).getChildAt(0);
    }

    /** The badge's count, or null while it is hidden. */
    private static String badge(JTabItem item) {
        // The badge is the second child of a JTabItem.
        TextView badge = (TextView) item.getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** The page asks for a WeChat login. */
    private Intent login(DialogClass bridge) {
        bridge.auth("{\"appId\":\"wx1\",\"appSecret\":\"s\"}");
        AppRun.idle();
        // getNextStartedActivityForResult removes the intent from Robolectric's queue, so each
        // call returns the newest login.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** WeChat answers the login that the panel started. */
    private static WXEntryActivity answer(Intent login, int errCode, String code) {
        // The activity is built from the login intent, so it sees the intent's appId extra.
        WXEntryActivity weChat = Robolectric.buildActivity(WXEntryActivity.class, login).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        weChat.onResp(resp);
        return weChat;
    }

    /** The login's result reaches the panel, which posts the code for binding. */
    private void bind(Intent login, String code, BooleanSupplier done) throws Exception {
        // Delivers code 200 and the code extra to main as the result of the matching login intent,
        // as WXEntryActivity does on success.
        shadowOf(main).receiveResult(login, 200, new Intent().putExtra("code", code));
        // Waits for a condition instead of a single idle pass, so the page or toast effect of the
        // binding answer is seen whenever it lands.
        AppRun.idleUntil(done);
    }
}
