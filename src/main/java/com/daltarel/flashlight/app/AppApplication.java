package com.daltarel.flashlight.app;

import android.app.Application;

import com.ox.component.AppContext;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
