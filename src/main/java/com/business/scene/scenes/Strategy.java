/*
 * Lifecycle contract for scenes that take a config string per function id.
 */
package com.business.scene.scenes;

public interface Strategy {

    void start();

    void applyConfig(String config,int funId);

    void stop();

    boolean isRunning();
}
