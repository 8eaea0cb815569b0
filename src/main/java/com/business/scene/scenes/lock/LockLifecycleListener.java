/*
 * Callbacks a lock page gives its listeners, once when the page is created and once when it is
 * destroyed.
 */
package com.business.scene.scenes.lock;

/**
 * Told when a lock page opens and when it goes.
 */
public interface LockLifecycleListener {
    void onLockCreated();

    void onLockDestroyed();
}
