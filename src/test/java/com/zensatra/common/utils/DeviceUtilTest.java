/*
 * Checks DeviceUtil, FileUtil and CommandUtil on Robolectric's application with a shadowed
 * telephony service. The device number needs the phone permission and joins the slot IMEIs and the
 * MEID with dashes, dropping repeats. Operator codes map to carrier names, and the model loses its
 * outer spaces and joins its words with dashes. Shell output comes back whole even past a pipe's
 * size, and a META-INF file is found by name prefix with its whitespace removed.
 */
package com.zensatra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.zensatra.common.emulator.CommandUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Device values, the channel file in the APK, and shell commands. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @Test
    public void deviceNumberJoinsTheSlotsThatDifferAndNeedsThePhonePermission() {
        phone.setImei(0, "861111");
        phone.setImei(1, "862222");
        phone.setMeid(0, "A1000012345678");
        // Without the phone permission the number is empty, not an error.
        assertEquals("", DeviceUtil.getDeviceNo(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861111-862222-A1000012345678", DeviceUtil.getDeviceNo(app));
        phone.setImei(1, "861111");
        phone.setMeid(0, "861111");
        // With slot 1 and the MEID equal to slot 0, the repeats collapse to one value with no
        // dash.
        assertEquals("861111", DeviceUtil.getDeviceNo(app));
    }

    @Test
    public void operatorModelAndCommands() throws Exception {
        // Pairs of SIM operator code and expected name; the code is also the assertion message.
        String[][] operators = {{"46000", "mobile"}, {"46002", "mobile"}, {"46007", "mobile"},
                {"46001", "unicom"}, {"46003", "telecom"}, {"31026", "mobile"}};
        for (String[] operator : operators) {
            phone.setSimOperator(operator[0]);
            assertEquals(operator[0], operator[1], DeviceUtil.getOperator(app));
        }
        ShadowBuild.setModel(" Mi 10 Pro ");
        assertEquals("Mi-10-Pro", DeviceUtil.getPhoneModel());
        assertEquals("hi\n", CommandUtil.getSingleInstance().exec("echo hi"));
        // Output larger than a pipe holds, on stdout and on stderr, does not stall the shell.
        FutureTask<String> large = new FutureTask<>(() -> CommandUtil.getSingleInstance().exec(
                "head -c 100000 /dev/zero >&2; head -c 100000 /dev/zero | tr '\\0' a"));
        Thread shell = new Thread(large);
        // A daemon thread cannot keep the test run alive if the shell stalls, and get gives up
        // after 20 seconds.
        shell.setDaemon(true);
        shell.start();
        // Only stdout's 100000 a characters come back; the 100000 bytes written to stderr are not
        // part of the result.
        assertEquals(100000, large.get(20, TimeUnit.SECONDS).length());
    }

    @Test
    public void metaInfFileIsFoundByPrefixAndLosesItsWhitespace() throws Exception {
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/channel_huawei"));
            zip.write(" {\"ctype\": \"2\",\n \"paktype\": \"1\"}\n".getBytes(StandardCharsets.UTF_8));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // channel_huawei matches the prefix channel, and every space and newline is removed,
        // inside the JSON too.
        assertEquals("{\"ctype\":\"2\",\"paktype\":\"1\"}", FileUtil.getMetaInfStr(app, "channel"));
        // No entry name starts with data, so the result is empty.
        assertEquals("", FileUtil.getMetaInfStr(app, "data"));
    }
}
