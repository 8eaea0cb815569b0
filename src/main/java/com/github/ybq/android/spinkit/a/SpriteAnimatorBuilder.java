/*
 * Builds an ObjectAnimator for one Sprite from keyframe tracks: each a, b, c or d call turns
 * matching arrays of fractions and values into a PropertyValuesHolder for one Sprite property and
 * adds it to holders. interpolator and duration only change fields. build reads the holders and
 * fields when it is called, so settings must come before build to affect that animator, and one
 * builder can make several animators.
 */
package com.github.ybq.android.spinkit.a;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.Interpolator;

import com.github.ybq.android.spinkit.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects keyframe holders for one sprite; build() turns them into an ObjectAnimator.
 */
public class SpriteAnimatorBuilder {

    private Sprite sprite; // animated target
    /**
     * Stays null until set; build passes it on unchanged.
     */
    private Interpolator interpolator;
    /**
     * Filled in call order by addHolder and never cleared, so each build gets every holder added
     * since construction.
     */
    private List<PropertyValuesHolder> holders = new ArrayList<>();
    /**
     * By default the animation repeats forever.
     */
    private int repeatCount = ValueAnimator.INFINITE;
    private long duration = 2000; // in milliseconds

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * Each overload adds one holder for a different Sprite property; float and int forms use
     * Keyframe.ofFloat and Keyframe.ofInt.
     */
    public SpriteAnimatorBuilder a(float[] fractions, float... values) {
        addHolder(fractions, Sprite.k, values);
        return this;
    }

    /**
     * The int overloads go through Keyframe.ofInt, so their values animate as whole numbers.
     */
    public SpriteAnimatorBuilder a(float[] fractions, int... values) {
        addHolder(fractions, Sprite.l, values);
        return this;
    }

    public SpriteAnimatorBuilder b(float[] fractions, float... values) {
        addHolder(fractions, Sprite.j, values);
        return this;
    }

    public SpriteAnimatorBuilder b(float[] fractions, int... values) {
        addHolder(fractions, Sprite.b_3, values);
        return this;
    }

    public SpriteAnimatorBuilder c(float[] fractions, int... values) {
        addHolder(fractions, Sprite.d_3, values);
        return this;
    }

    public SpriteAnimatorBuilder d(float[] fractions, int... values) {
        addHolder(fractions, Sprite.c, values);
        return this;
    }

    public SpriteAnimatorBuilder c(float[] fractions, float... values) {
        addHolder(fractions, Sprite.g, values);
        return this;
    }

    public SpriteAnimatorBuilder d(float[] fractions, float... values) {
        addHolder(fractions, Sprite.h, values);
        return this;
    }

    private PropertyValuesHolder addHolder(float[] fractions,
                                           Property property, float[] values) {
        // Lengths must match or this throws IllegalStateException; fractions {0, 0.5, 1} need
        // exactly three values.
        ensureSameLength(fractions.length, values.length);
        Keyframe[] keyframes = new Keyframe[fractions.length];
        // ensureSameLength has already made the two lengths equal, so indexing fractions by the
        // values' length stays in bounds. With fractions {0, 0.5f, 1}, values {0, 1, 0} and the
        // 2000 ms default, the value peaks at 1 at 1000 ms.
        for (int index = 0; index < values.length; index++) {
            // Fractions are keyframe times within one cycle, from 0 to 1 of the duration.
            keyframes[index] = Keyframe.ofFloat(fractions[index], values[index]);
        }
        // ofKeyframe ties the keyframes to the property, which the animator later sets on the
        // sprite.
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property, keyframes);
        // Holders only accumulate; setting the same property twice adds two holders for it.
        holders.add(holder);
        return holder;
    }

    private PropertyValuesHolder addHolder(float[] fractions,
                                           Property property, int[] values) {
        ensureSameLength(fractions.length, values.length);
        Keyframe[] keyframes = new Keyframe[fractions.length];
        for (int index = 0; index < values.length; index++) {
            // Same steps as the float form; only the keyframe type differs.
            keyframes[index] = Keyframe.ofInt(fractions[index], values[index]);
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property, keyframes);
        holders.add(holder);
        return holder;
    }

    private void ensureSameLength(int fractionLen, int valueLen) {
        if (fractionLen != valueLen) {
            // The locale only affects how the two numbers are formatted; lengths 3 and 2 give
            // "fraction.length[3], values.length[2]".
            throw new IllegalStateException(String.format(Locale.getDefault(),
                    "The fractions.length must equal values.length, "
                            + "fraction.length[%d], values.length[%d]", fractionLen, valueLen));
        }
    }

    public SpriteAnimatorBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Replaces any interpolator set earlier, and the reverse also holds: the last call wins.
     */
    public SpriteAnimatorBuilder interpolator(float... controlPoints) {
        // Passes the control points to com.github.ybq.android.spinkit.a.a.b.a and stores what it
        // returns through the other overload.
        interpolator(com.github.ybq.android.spinkit.a.a.b.a(controlPoints));
        return this;
    }

    public SpriteAnimatorBuilder duration(long duration) {
        // Read only by build, so changing it does not alter animators already built.
        this.duration = duration;
        return this;
    }

    /**
     * Every call builds a new animator from the holders added so far; the defaults are 2000 ms and
     * infinite repeats.
     */
    public ObjectAnimator build() {
        // The array is sized to the holder count so toArray fills it in place; with no holders it
        // is empty.
        PropertyValuesHolder[] temp = new PropertyValuesHolder[holders.size()];
        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(sprite, holders.toArray(temp));
        animator.setDuration(duration);
        // INFINITE unless changed, so the animator keeps repeating until it is cancelled.
        animator.setRepeatCount(repeatCount);
        // A null interpolator gives linear interpolation.
        animator.setInterpolator(interpolator);
        return animator;
    }
}
