/*
 * Drives the page's "analytics" JavaScript interface directly and checks two outputs: JSON reports
 * that reach the GameServer, looked up by event name through report(), and TurboAgent log lines,
 * gathered by turboLog(). The test first waits for the app's own "act" report. It then registers
 * and pays, clears the reports, and repeats with a login, a fractional amount and two role
 * submits. Because report() returns the first match, the clear between the two rounds is what lets
 * the second pay be read.
 */
package com.zensatra.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zensatra.h5.AppRun;
import com.zensatra.host.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The page's analytics bridge reaches KuaiShou's events and the reg and pay reports. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    @Test
    public void registerLoginPayAndSubmitReachTheReportsAndTheRoleEvents() throws Exception {
        GameServer server = AppRun.server();
        AnalyticsClass analytics = (AnalyticsClass) shadowOf(AppRun.web(AppRun.main())).getJavascriptInterface("analytics");
        // Waits until startup has posted its "act" report, so the bridge calls below come after
        // it.
        AppRun.idleUntil(() -> report(server, "act") != null);

        analytics.register("{\"uid\":\"777\",\"method\":\"phone\",\"status\":\"1\"}");
        analytics.pay("{\"Amount\":\"600\",\"ProductName\":\"gem\",\"status\":\"1\"}");
        AppRun.idleUntil(() -> report(server, "pay") != null);
        assertEquals("777", report(server, "reg").getString("uid"));
        // The string Amount "600" arrives in the pay report as the number money 600.
        assertEquals(600, report(server, "pay").getInt("money"));
        // Pay carries no uid of its own, so 777 comes from the earlier register call.
        assertEquals("777", report(server, "pay").getString("uid"));

        // Without this, report(server, "pay") would keep returning the first round's pay.
        server.reports().clear();
        analytics.login("{\"uid\":\"888\"}");
        analytics.pay("{\"Amount\":\"6.5\"}");
        analytics.submit("{\"dataType\":\"2\",\"RoleName\":\"ann\"}");
        analytics.submit("{\"dataType\":\"5\",\"RoleLevel\":\"12\"}");
        // Waits on the last submit's log line; the later assertions read the same log.
        AppRun.idleUntil(() -> turboLog().contains("onGameUpgradeRole"));
        // An Amount of "6.5" is reported as money 0.
        assertEquals(0, report(server, "pay").getInt("money"));
        assertEquals("888", report(server, "pay").getString("uid"));
        // A submit with dataType 2 logs role creation; dataType 5 logs a level upgrade.
        assertTrue(turboLog().contains("onGameCreateRole roleName=ann"));
        assertTrue(turboLog().contains("onGameUpgradeRole level=12"));
    }

    /**
     * Returns the data of the first report whose event matches, parsed as JSON, or null when there
     * is none yet. It locks the server's list while walking it, so a report added meanwhile cannot
     * break the loop.
     */
    private static JSONObject report(GameServer server, String event) {
        synchronized (server.reports()) {
            for (Map<String, String> report : server.reports()) {
                if (event.equals(report.get("event"))) {
                    try {
                        return new JSONObject(report.get("data"));
                    } catch (Exception e) {
                        // Malformed data fails the test here rather than looking like a missing
                        // report.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return null;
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
