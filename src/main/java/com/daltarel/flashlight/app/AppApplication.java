package com.daltarel.flashlight.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.business.scene.BusinessService;
import com.ox.component.AppContext;

public class AppApplication extends Application {
    private static AppApplication instance;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private boolean flashOn;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        startService(new Intent(this, BusinessService.class));
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Whether the light is on, as the service and the screen last saw it.
     */
    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }
}
