/*
 * The callback BroadcastManager calls both for system broadcasts and for in-app intents sent
 * through send().
 */
package com.business.scene.core.broadcast;

import android.content.Context;
import android.content.Intent;

public interface BroadcastListener {
    void onReceive(Context context, Intent intent);
}
