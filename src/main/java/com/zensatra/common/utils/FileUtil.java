/*
 * Reads the text of the first entry in the app's own APK whose name starts with "META-INF/" plus a
 * given prefix, joins its lines and strips all whitespace. Every failure path, including a missing
 * entry or an I/O error, ends in an empty string, never null.
 */
package com.zensatra.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
    public FileUtil() {
    }

    /**
     * 读取APK中 META-INF 下名称以 key 开头的文件内容，并去除其中的空白字符
     *
     * @param context ctx
     * @param key     文件名前缀
     * @return 文件内容，找不到时返回空串
     */

    public static String getMetaInfStr(Context context, String key) {
        // Stays "" when the APK path is empty, no entry matches, the entry size is not positive,
        // or reading fails.
        String channelStr = "";
        String appPath = context.getApplicationInfo().sourceDir;
        if (!TextUtils.isEmpty(appPath)) {
            ZipFile zipFile = null;
            boolean hasChannelFile = false;
            ZipEntry zipEntry = null;

            // The labeled block lets the search exit early with break while the finally still
            // closes the zip.
            readEntry:
            {
                try {
                    zipFile = new ZipFile(appPath);
                    Enumeration<? extends ZipEntry> e = zipFile.entries();

                    while (e.hasMoreElements()) {
                        zipEntry = e.nextElement();
                        // The first match in zip order wins; key "channel" matches
                        // "META-INF/channel_x" as well as "META-INF/channel".
                        if (zipEntry.getName().startsWith("META-INF/" + key)) {
                            hasChannelFile = true;
                            break;
                        }
                    }
                    if (!hasChannelFile) {
                        break readEntry;
                    }
                    // getSize returns -1 when the size is unknown, so such an entry, like an empty
                    // one, is not read.
                    long size = zipEntry.getSize();
                    StringBuilder fileText = new StringBuilder();
                    String lineText = "";
                    if (size > 0L) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
                        // readLine strips line endings, so lines are joined with nothing between
                        // them.
                        while ((lineText = reader.readLine()) != null) {
                            fileText.append(lineText);
                        }
                        channelStr = fileText.toString();
                        reader.close();
                    }
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    break readEntry;
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return replace(channelStr.trim());
    }

    public static String replace(String str) {
        if (str != null) {
            // \s* also matches empty runs, which are replaced with nothing, so the net effect
            // removes every whitespace character: "a b\tc\n" gives "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        } else {
            return "";
        }
    }

}
