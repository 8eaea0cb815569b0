/*
 * Keeps display names and icons of call-style plugins by package, names the video file a plugin
 * ends up as, and extracts that video from a plugin's downloaded zip. unzipPlugin copies the
 * matching entry into a sibling ".part" file and renames it to the destination only after the copy
 * has finished, so a half-written copy never sits at the destination path.
 */
package com.daltarel.incall.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Call-style plugins: a plugin is a zip from the store holding a video; it is unzipped to one
 * file under the plugin folder.
 */
public class PluginUtils {

    /**
     * Display names of the plugins known by package; unknown ones take their name from the store.
     */
    public static final Map<String, String> pluginNames = new HashMap<>();

    public static final Map<String, Integer> pluginIcons = new HashMap<>();

    public static String getPluginFileName(String name) {
        // For example the name "rain" gives "rain.mp4".
        return name + ".mp4";
    }

    /**
     * Writes the zip's first entry whose file name starts with entryName to destPath. False when
     * the zip can't be read or holds no such entry.
     */
    public static boolean unzipPlugin(String zipPath, String entryName, String pkgName, String destPath) {
        if (zipPath == null) {
            return false;
        }
        // try-with-resources closes the zip on every path, including the return from inside the
        // loop after a match.
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // Only the last path segment of the entry is compared, so an entry
                // "videos/rain.mp4" matches entryName "rain"; directory entries are passed over.
                if (!entry.isDirectory() && new File(entry.getName()).getName().startsWith(entryName)) {
                    File dest = new File(destPath);
                    File part = new File(destPath + ".part");
                    dest.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read reports no more bytes.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // The rename's outcome is the method's result; an IOException during the copy
                    // goes to the catch below and the method returns false.
                    return part.renameTo(dest);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
