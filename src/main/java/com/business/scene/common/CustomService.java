/*
 * Base for started services: onStartCommand runs onInit once, with the first intent that arrives.
 * Every intent, the first included, is then passed to handleCommand. START_STICKY lets the system
 * restart the service with a null intent, which both hooks must accept; binding is refused.
 */
package com.business.scene.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service: the first start command initialises it, and every one is then handled.
 */
public abstract class CustomService extends Service {
    /**
     * Per service instance, so a service the system recreates runs onInit again on its first
     * command.
     */
    private boolean initialized;

    protected abstract void onInit(Intent intent);

    protected abstract void handleCommand(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!initialized) {
            initialized = true;
            onInit(intent);
        }
        handleCommand(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
