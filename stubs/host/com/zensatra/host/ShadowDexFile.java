package com.zensatra.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * Robolectric stand-in for the enumeration of dalvik.system.DexFile, which Robolectric lacks: the
 * "dex" is the build's folder of the app's own compiled classes, target/classes under the project
 * folder where the tests run, and entries() lists every class in it, as a dex lists the classes of an APK.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFile {

    /**
     * Ignores the file name, unlike DexFile, which opens that file or throws IOException.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        Path root = Paths.get("target", "classes");
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files
                    .map(path -> root.relativize(path).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
