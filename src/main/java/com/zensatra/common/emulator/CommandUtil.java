package com.zensatra.common.emulator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Singleton helper for reading system properties and running shell commands.
 */
public class CommandUtil {

    private CommandUtil() {

    }

    public final static CommandUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created lazily and thread-safely when getSingleInstance first
     * runs.
     */
    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }

    public String getProperty(String propName) {
        String value = null;
        Object propValue;
        try {
            // Reached by reflection because SystemProperties is not public SDK API. Any failure,
            // including a missing class or method, gives null.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            propValue = systemProperties.getMethod("get", String.class).invoke(null, propName);
            if (propValue != null)
                value = (String) propValue;
        } catch (Throwable e) {
            // property unavailable: return null
        }
        return value;
    }

    public String exec(String cmd) {
        BufferedInputStream bis = null;
        Process process = null;
        BufferedOutputStream bos = null;

        try {
            // Starts an interactive shell and feeds cmd through its stdin instead of executing cmd
            // directly.
            process = Runtime.getRuntime().exec("sh");
            bos = new BufferedOutputStream(process.getOutputStream());
            bis = new BufferedInputStream(process.getInputStream());

            // Nothing reads the shell's stderr: it goes to /dev/null, so no error output can fill
            // the pipe and stall the shell.
            bos.write("exec 2>/dev/null\n".getBytes());
            bos.write((cmd).getBytes());
            bos.write('\n');
            bos.flush();
            // Closing stdin ends the shell's input, so it exits after cmd. Without this, waitFor
            // would block.
            bos.close();
            // Output is read while the shell runs, to its end, so output larger than the pipe
            // cannot stall the shell before it finishes.
            String result = getStrFromBufferInputStream(bis);
            process.waitFor();

            return result;
        } catch (Exception e) {
            // command failed: fall through and return null
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }
        }
        // Null means the command could not be run. An empty string means it ran with no output.
        return null;
    }

    private static String getStrFromBufferInputStream(BufferedInputStream bis) {

        if (null == bis) {
            return "";
        }

        // Example: 700 bytes may come back as 512 then 188; the loop reads on until the end of the
        // stream.
        byte[] buffer = new byte[512];
        int count = 0;
        StringBuilder sb = new StringBuilder();
        try {
            // stops at the end of the stream
            do {
                count = bis.read(buffer);
                if (count > 0) {
                    // Decodes with the platform default charset, one chunk at a time.
                    sb.append(new String(buffer, 0, count));
                }
            } while (count != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
