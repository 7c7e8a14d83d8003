package com.zensatra.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.zensatra.h5.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The plugin center loads the app's plugins, finds them, and runs their actions by name.
 * A plain Application leaves the center unloaded, as before the app's own start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginTest {
    /**
     * Each result, or a marker if the callback ran off the main thread, so the asserts also check
     * the thread.
     */
    private final List<Object> results = new ArrayList<>();
    private final PluginExecutor.executeCallback callback = new PluginExecutor.executeCallback() {
        @Override
        public void onExecutionSuccess(Object data) {
            results.add(Looper.myLooper() == Looper.getMainLooper() ? data : "off the main thread");
        }

        @Override
        public void onExecutionFailure(PluginError err) {
            results.add(Looper.myLooper() == Looper.getMainLooper() ? err : "off the main thread");
        }
    };

    @Test
    public void centerLoadsOnFirstExecutionFindsPluginsAndReportsEachFailure() {
        Context ctx = RuntimeEnvironment.getApplication();
        HashMap<String, Object> role = new HashMap<>();
        role.put("dataType", "2");
        role.put("RoleName", "ann");
        // Before any load, a null context gets a null return and a not-ready failure.
        assertNull(PluginExecutor.execute(null, "kuaishou", "submitGameInfo", role, callback));
        assertSame(PluginError.PLUGINCENTER_NOT_READY, results.remove(0));
        // A load without its configuration loads nothing and leaves the center unloaded.
        PluginCenter.load(ctx, null, new ArrayList<>());
        assertFalse(PluginCenter.isReady());

        // The first execution with a context loads the center; a successful submit calls back with
        // nothing, and its effect shows in the log.
        PluginExecutor.execute(ctx, "kuaishou", "submitGameInfo", role, callback);
        assertTrue(results.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").get(0).msg.startsWith("onGameCreateRole roleName=ann"));
        assertTrue(PluginCenter.pluginWithName("kuaishou") instanceof KuaiShouAdvert);
        assertEquals(1, PluginCenter.pluginsWithCategory(ctx, "ANALYTICS").size());
        // Category names match regardless of case.
        assertEquals(1, PluginCenter.pluginsWithAction(ctx, "paySuccess", "Analytics").size());
        // Lifecycle hooks are not actions, and only the plugin's own class declares actions.
        assertTrue(PluginCenter.pluginsWithAction(ctx, "onPause", "analytics").isEmpty());
        assertTrue(PluginCenter.pluginsWithAction(ctx, "paySuccess", "pay").isEmpty());

        // Each failure reaches the callback with its code.
        PluginExecutor.execute(ctx, "nobody", "init", new HashMap<>(), callback);
        PluginExecutor.execute(ctx, "kuaishou", "fly", new HashMap<>(), callback);
        // An empty plugin name and a null action both count as missing required params.
        PluginExecutor.execute(ctx, "", "init", new HashMap<>(), callback);
        PluginExecutor.execute(ctx, "kuaishou", null, new HashMap<>(), callback);
        // An action that throws is reported as not found.
        PluginExecutor.execute(ctx, "kuaishou", "submitGameInfo", new HashMap<>(), callback);
        int[] codes = {PluginError.CODE_PLUGIN_NOT_FOUND, PluginError.CODE_ACTION_NOT_FOUND,
                PluginError.CODE_REQUIRED_PARAMS_MISSED, PluginError.CODE_REQUIRED_PARAMS_MISSED,
                PluginError.CODE_ACTION_NOT_FOUND};
        // Failures arrive at once on the main thread, in the order of the calls.
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], ((PluginError) results.get(i)).code);
        }
        assertEquals("nobody", ((PluginError) results.get(0)).context);
        // For the null action the error's context names the missing param, "action".
        assertEquals("action", ((PluginError) results.get(3)).context);
    }

    @Test
    public void resultsFromAWorkerArriveOnTheMainThread() throws Exception {
        PluginError error = PluginError.actionNotFoundError("x");
        // JUnit runs this test first, so the worker, which has no looper, is the first to use
        // PluginExecutor; on the main thread a result arrives at once.
        Thread worker = new Thread(() -> {
            PluginExecutor.dispatchExecutionSuccess(callback, "done");
            PluginExecutor.dispatchExecutionFailure(callback, error);
        });
        worker.start();
        worker.join();
        PluginExecutor.dispatchExecutionSuccess(callback, "now");
        // The worker's results are posted to the main looper, so only "now" has arrived so far.
        assertEquals(List.of("now"), results);
        AppRun.idle();
        // Running the looper delivers the worker's results in the order they were dispatched.
        assertEquals(List.of("now", "done", error), results);
    }
}
