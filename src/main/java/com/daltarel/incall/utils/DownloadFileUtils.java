/*
 * Gives the path of a finished download: the file plugin.zip inside the given folder.
 */
package com.daltarel.incall.utils;

import android.content.Context;

import java.io.File;

public class DownloadFileUtils {

    /**
     * Where a finished download into dir lies.
     */
    public static String getDownloadedFile(Context context, String dir) {
        return new File(dir, "plugin.zip").getPath();
    }
}
