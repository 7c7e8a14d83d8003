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
        Object roSecureObj;
        try {
            // Reached by reflection because SystemProperties is not public SDK API. Any failure,
            // including a missing class or method, gives null.
            Class<?> cc = Class.forName("android.os.SystemProperties");
            roSecureObj = cc.getMethod("get", String.class).invoke(null, propName);
            if (roSecureObj != null)
                value = (String) roSecureObj;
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

            bos.write((cmd).getBytes());
            bos.write('\n');
            bos.flush();
            // Closing stdin ends the shell's input, so it exits after cmd. Without this, waitFor
            // would block.
            bos.close();
            // Output is read only after the process exits. Output large enough to fill the pipe
            // could stall the shell before it finishes.
            process.waitFor();

            String result = getStrFromBufferInputSteam(bis);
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

    private static String getStrFromBufferInputSteam(BufferedInputStream bis) {

        if (null == bis) {
            return "";
        }

        // Example: 700 bytes may come back as 512 then 188. The second read is short, so the loop
        // stops after it.
        byte[] buffer = new byte[512];
        int count = 0;
        StringBuilder sb = new StringBuilder();
        try {
            // stops after the first read that does not fill the buffer
            do {
                count = bis.read(buffer);
                if (count > 0) {
                    // Decodes with the platform default charset, one chunk at a time.
                    sb.append(new String(buffer, 0, count));
                }
            } while (count >= 512);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
