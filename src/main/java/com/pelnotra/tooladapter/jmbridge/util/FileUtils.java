/*
 * Declares an empty utility class with no fields or methods.
 */
package com.pelnotra.tooladapter.jmbridge.util;

public class FileUtils {
}
