/*
 * Process-wide static slots for one charge-lock config and one scene config, both null until set.
 */
package com.business.scene.scenes;

import com.business.scene.bean.ChargeLockConfig;
import com.business.scene.bean.SceneConfig;

public final class SceneConfigHolder {
    public static ChargeLockConfig primaryInfo = null;

    public static SceneConfig secondaryConfig = null;

}
