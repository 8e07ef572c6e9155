package com.pelnotra.tooladapter.jmbridge.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Puts a jar on the system class path, which is MATLAB's static Java path.
 */
public class StaticClassPathModifier {

    public static void addFile(String file) throws Exception {
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        if (systemClassLoader instanceof URLClassLoader) {
            // Java 8, as in MATLAB
            Method addUrl = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addUrl.setAccessible(true);
            addUrl.invoke(systemClassLoader, new File(file).toURI().toURL());
        } else {
            // Java 9 and later; needs --add-opens java.base/jdk.internal.loader=ALL-UNNAMED
            Method append = systemClassLoader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
            append.setAccessible(true);
            append.invoke(systemClassLoader, new File(file).getAbsolutePath());
        }
    }
}
