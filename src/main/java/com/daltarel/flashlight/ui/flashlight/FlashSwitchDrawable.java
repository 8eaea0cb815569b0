/*
 * Supplies the container with a single FlashShapeSprite, built from one parsed color and key
 * values 0 and 360.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.graphics.Color;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;

// 动画loading
public class FlashSwitchDrawable extends SpriteContainer {
    @Override
    public Sprite[] s(){
        Sprite colorfulsprite = new FlashShapeSprite(Color.parseColor("#ffca28"), 0, 360);
        return new Sprite[]{colorfulsprite};
    }

    /**
     * The empty body ignores the int passed in.
     */
    @Override
    public void a(int l) {

    }
}
