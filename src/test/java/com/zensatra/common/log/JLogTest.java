/*
 * Checks JLog through the messages that Robolectric's ShadowLog records for tag T, gathered by
 * lines(). Info and error lines print with the switch off, debug prints only while it is on, and
 * setting the error level still lets debug and v through. printJson logs the raw text first, then
 * a frame with the head and the indented JSON, or with the text unchanged when it does not parse.
 */
package com.zensatra.common.log;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** JLog's switch, level mask and JSON printing; the app starts it switched off. */
@RunWith(RobolectricTestRunner.class)
public class JLogTest {

    /** Switched off again, as the app's start leaves it. */
    @After
    public void switchOff() {
        JLog.setLogOn(false);
    }

    @Test
    public void debugWaitsForTheSwitchAndTheMaskOnlyGrows() {
        JLog.d("T", "hidden");
        JLog.i("T", "info");
        JLog.setLogOn(true);
        JLog.setLogLevel(JLog.LOG_ERROR);
        JLog.d("T", "debug");
        JLog.v("T", "event");
        JLog.setLogOn(false);
        JLog.d("T", "silenced");
        JLog.e("T", "error");
        assertEquals(List.of("info", "debug", "event", "error"), lines());
    }

    @Test
    public void printJsonIndentsJsonAndPrintsOtherTextAsItIs() {
        JLog.setLogOn(true);
        JLog.printJson("T", "{\"a\":1}", "head");
        List<String> json = lines();
        // The JSON is indented by four spaces, and each framed line starts with the border sign
        // and a space.
        assertEquals(List.of("{\"a\":1}", "╔", "║ head", "║ {", "║     \"a\": 1", "║ }", "╚"), shorten(json));
        ShadowLog.clear();
        JLog.printJson("T", "{not json", "head");
        // Index 3 is the first body line, after the raw text, the top border and the head.
        assertEquals("║ {not json", lines().get(3));
    }

    private static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The frame's border lines, shortened to their corner. */
    private static List<String> shorten(List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.add(line.startsWith("╔") || line.startsWith("╚") ? line.substring(0, 1) : line);
        }
        return out;
    }
}
