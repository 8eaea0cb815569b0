/*
 * Callbacks a download sends only to listeners whose getPkgName equals the downloaded package.
 */
package com.store.download;

public interface DownloadProgressListener {

    /**
     * The package whose download this listener follows.
     */
    String getPkgName();

    void onProgress(String pkgName, int progress);

    void onFailed(String pkgName);
}
