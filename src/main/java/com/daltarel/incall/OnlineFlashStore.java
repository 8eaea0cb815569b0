/*
 * Fetches the store's JSON off the calling thread, turns it into a flat list of styles and tells
 * the listeners. refresh reads the whole body and parses it into a tree of StoreOnlineBean, and
 * collect walks that tree keeping every node with a package. The new list and text replace the old
 * ones together under the object's lock, and only then are the listeners called, on the worker
 * thread. An IO or JSON failure keeps the previous list and tells no one.
 */
package com.daltarel.incall;

import android.content.Context;
import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.store.module.StoreDataManager;
import com.store.module.StoreOnlineBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The store's call styles: its JSON is read from the address that the setting "store_url" holds
 * (an http:// or file:// address), parsed into a tree, and every module with a package is one
 * style.
 */
public class OnlineFlashStore {
    private static OnlineFlashStore instance;
    private final Context context;
    /**
     * Copy-on-write, so listeners can be added or removed while the worker thread is notifying
     * them.
     */
    private final List<StoreDataManager.OnDataUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a list set on the worker thread is seen by readers on other threads; it is
     * replaced whole and never changed in place.
     */
    private volatile List<StoreOnlineBean> onlineBeans;
    /**
     * Raw text of the last successful read, compared with the next one to decide changed; it is
     * null until then, so the first read always counts as changed.
     */
    private String lastJson;

    private OnlineFlashStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OnlineFlashStore getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineFlashStore(context);
        }
        return instance;
    }

    /**
     * The styles of the last read, or null before the first.
     */
    public List<StoreOnlineBean> getOnlineBeans() {
        return onlineBeans;
    }

    public void addListener(StoreDataManager.OnDataUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StoreDataManager.OnDataUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the store in the background; the listeners hear of it, forced when the list changed.
     */
    public void refresh() {
        final String url = InCallSettings.getStoreUrl();
        // With no address there is no read and no listener call.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPool.executeDelayed(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream json = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop; the whole
                    // body is buffered before parsing.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        json.write(buffer, 0, n);
                    }
                    String text = json.toString("UTF-8");
                    List<StoreOnlineBean> beans = new ArrayList<>();
                    collect(StoreOnlineBean.parse(new JSONObject(text), null), beans);
                    boolean changed;
                    synchronized (OnlineFlashStore.this) {
                        changed = !text.equals(lastJson);
                        lastJson = text;
                        onlineBeans = beans;
                    }
                    // Listeners run on the worker thread and are told even when the text is
                    // unchanged, with false.
                    for (StoreDataManager.OnDataUpdateListener listener : listeners) {
                        listener.onDataUpdated(changed);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    private static void collect(StoreOnlineBean bean, List<StoreOnlineBean> beans) {
        // Pre-order walk: a node is added before its children, so the list follows the tree's
        // order; nodes without a package are skipped, but their children are still visited.
        if (!TextUtils.isEmpty(bean.getPkgName())) {
            beans.add(bean);
        }
        if (bean.getChildModules() != null) {
            for (StoreOnlineBean child : bean.getChildModules()) {
                collect(child, beans);
            }
        }
    }
}
