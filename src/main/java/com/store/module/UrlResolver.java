/*
 * Turns a store path into a full address against a root.
 */
package com.store.module;

import android.text.TextUtils;

public class UrlResolver {

    /**
     * A path with a scheme stays as it is; any other is joined to the root with one '/'.
     */
    public static String resolve(String root, String path) {
        // With root "files" and path "a.zip" the result is "files/a.zip"; an empty or null root,
        // or a path containing "://", gives the path back unchanged.
        if (TextUtils.isEmpty(root) || path.contains("://")) {
            return path;
        }
        if (root.endsWith("/") || path.startsWith("/")) {
            return root + path;
        }
        return root + "/" + path;
    }
}
