/*
 * Downloads a store bean's file on ThreadPool and reports to registered listeners, each of which
 * hears only about its own package. Bytes go to a ".part" file beside the target, which is renamed
 * into place on success and deleted on failure. Progress runs from 0 to 99 during the copy and
 * reaches 100 only after the rename; a failure arrives as onFailed. All callbacks run on the pool
 * thread, not the main thread.
 */
package com.store.download;

import android.content.Context;

import com.daltarel.incall.utils.DownloadFileUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.store.module.StoreOnlineBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads a store bean's file in the background and tells the listeners of its package the
 * progress in percent; 100 once the file lies complete in its folder.
 */
public class StoreDownloader {
    /**
     * Created by the first getInstance and kept for the process; later calls ignore their context.
     */
    private static StoreDownloader instance;
    private final Context context;
    /**
     * Copy-on-write, so progress iterates a snapshot: a listener may unregister itself inside a
     * callback, and registration from another thread does not disturb a running loop.
     */
    private final List<DownloadProgressListener> listeners = new CopyOnWriteArrayList<>();

    private StoreDownloader(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized StoreDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new StoreDownloader(context);
        }
        return instance;
    }

    public void registerListener(DownloadProgressListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(DownloadProgressListener listener) {
        listeners.remove(listener);
    }

    public void download(final StoreOnlineBean bean, final String pkgName, final String dir) {
        ThreadPool.executeDelayed(new Runnable() {
            @Override
            public void run() {
                File file = new File(DownloadFileUtils.getDownloadedFile(context, dir));
                File part = new File(file.getPath() + ".part");
                try {
                    file.getParentFile().mkdirs();
                    URLConnection connection = new URL(bean.getDownUrl()).openConnection();
                    // -1 when the server sends no length; progress then stays at 0 until the final
                    // 100.
                    long length = connection.getContentLengthLong();
                    long done = 0;
                    int percent = -1;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Capped at 99 so that 100 always means renamed into place. With
                            // length 20000 and reads of 8192, 8192 and 3616 bytes, this reports
                            // 40, 81 and 99.
                            int now = length > 0 ? (int) Math.min(99, done * 100 / length) : 0;
                            // Only changes are reported, and the percent only rises, so a listener
                            // gets each value at most once per download.
                            if (now != percent) {
                                percent = now;
                                progress(pkgName, percent);
                            }
                        }
                    }
                    // Reached only after both streams are closed, so the file is complete when it
                    // is renamed.
                    if (!part.renameTo(file)) {
                        throw new IOException("can't move " + part);
                    }
                    progress(pkgName, 100);
                } catch (IOException e) {
                    // Any IOException, including a failed rename or a malformed URL, removes the
                    // partial file and reports -1, which progress turns into onFailed.
                    part.delete();
                    progress(pkgName, -1);
                }
            }
        }, 0);
    }

    /**
     * Tells the package's listeners the percent, or the failure (-1).
     */
    private void progress(String pkgName, int percent) {
        for (DownloadProgressListener listener : listeners) {
            if (!pkgName.equals(listener.getPkgName())) {
                continue;
            }
            if (percent < 0) {
                listener.onFailed(pkgName);
            } else {
                listener.onProgress(pkgName, percent);
            }
        }
    }
}
