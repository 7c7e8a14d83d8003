package com.zensatra.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zensatra.common.net.HttpClient;
import com.zensatra.demo.R;
import com.zensatra.entity.AppClass;
import com.zensatra.entity.DialogClass;
import com.zensatra.helper.DataHelper;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.widget.PopWebViewDialog;
import com.zensatra.host.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's and the user's part in a run of the app: the server stand-in, the launcher,
 * the splash screen's frames and the answer to the permission prompt.
 */
public final class AppRun {

    /** Starts the game server stand-in and points the app's HttpClient at it. */
    public static GameServer server() throws IOException {
        GameServer server = GameServer.start();
        HttpClient.initClient(server.client(), null);
        return server;
    }

    /**
     * Starts the server stand-in and opens MainActivity, as the splash screen does, once the
     * singletons that a former test left are cleared; waits for device init.
     */
    public static MainActivity main() throws Exception {
        return mainController().get();
    }

    /** As main(), with the controller of the activity's lifecycle. */
    public static ActivityController<MainActivity> mainController() throws Exception {
        // Started before the activity, as device init runs during setup.
        server();
        AppInfo.getInstance().setUserEntity(null);
        PopWebViewDialog.mInstance = null;
        DialogClass.mInstance = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // doturl is stored only by a device init that succeeded, so waiting on it waits for init,
        // for at most ten seconds.
        idleUntil(() -> !DataHelper.getStringSF(controller.get(), JZAPI.SAVE_DATA_KEY_DOTURL).isEmpty());
        return controller;
    }

    /** The game page's web view. */
    public static WebView web(MainActivity main) {
        // The page's web view is the container's first child.
        return (WebView) ((ViewGroup) main.findViewById(R.id.web_container)).getChildAt(0);
    }

    /**
     * The game page enters the game as the user; waits for the menu that the bridge asks for
     * 500 ms later.
     */
    public static void enterGame(MainActivity main, String uid) throws InterruptedException {
        FloatViewManager ball = FloatViewManager.getInstance(main);
        // Cleared, so the wait below sees the menu of this entry and not of the one before.
        ball.setDotData(null);
        ((AppClass) shadowOf(web(main)).getJavascriptInterface("android")).gotoGame(
                "{\"personal\":\"https://h5.example/user?uid=" + uid + "&username=ann&gid=1210351&ctype=1\",\"hongbao\":\"\"}");
        idle();
        // idle() runs only tasks due now; advancing the clock 500 ms lets the delayed menu request
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> ball.getDotData() != null);
    }

    /** Opens the launcher activity of the manifest. */
    public static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Lets the screen draw the splash fade for its two seconds. */
    public static void endFade() {
        // Advances the looper's clock, running the fade's delayed steps without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** Answers the pending permission prompt, allowing or denying every permission in it. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        // The permission request appears as an activity started for a result, with the names in
        // its extras.
        ShadowActivity.IntentForResult prompt = shadow.getNextStartedActivityForResult();
        String[] permissions = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granted in the application too, so later permission checks agree with the answer.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The answer comes back as the request's result, as the platform delivers permission
        // results.
        shadow.receiveResult(prompt.intent, Activity.RESULT_OK, answer);
        idle();
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Timed by the wall clock, as the condition may wait on work off the main looper; the
        // sleep lets that work go on.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // One more pass runs tasks posted as the condition became true.
        idle();
    }

    /** A finger touches the view at (x, y). */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; no meta keys are held.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the platform's pool once dispatched.
        event.recycle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
