/*
 * Gives activities a Handler on the main looper, so runnables posted from any thread run on the UI
 * thread in posting order.
 */
package com.ox.component.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BaseActivity extends Activity {
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
