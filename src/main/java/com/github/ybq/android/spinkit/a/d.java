package com.github.ybq.android.spinkit.a;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.animation.Interpolator;

import com.github.ybq.android.spinkit.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects keyframe holders for one sprite; a() turns them into an ObjectAnimator.
 */
public class d {

    private Sprite a; // animated target
    private Interpolator c;
    private List<PropertyValuesHolder> b_3 = new ArrayList<>();
    /**
     * -1 equals ValueAnimator.INFINITE, so by default the animation repeats forever.
     */
    private int d = -1; // repeat count
    private long e = 2000; // duration in milliseconds

    public d(Sprite sprite) {
        this.a = sprite;
    }

    /**
     * Each overload adds one holder for a different Sprite property; float and int forms use
     * Keyframe.ofFloat and Keyframe.ofInt.
     */
    public d a(float[] fractions, float... values) {
        a(fractions, Sprite.k, values);
        return this;
    }

    public d a(float[] fractions, int... values) {
        a(fractions, Sprite.l, values);
        return this;
    }

    public d b(float[] fractions, float... values) {
        a(fractions, Sprite.j, values);
        return this;
    }

    public d b(float[] fractions, int... values) {
        a(fractions, Sprite.b_3, values);
        return this;
    }

    public d c(float[] fractions, int... values) {
        a(fractions, Sprite.d_3, values);
        return this;
    }

    public d d(float[] fractions, int... values) {
        a(fractions, Sprite.c, values);
        return this;
    }

    public d c(float[] fractions, float... values) {
        a(fractions, Sprite.g, values);
        return this;
    }

    public d d(float[] fractions, float... values) {
        a(fractions, Sprite.h, values);
        return this;
    }

    private PropertyValuesHolder a(float[] fractions,
                                   Property property, float[] values) {
        // Lengths must match or this throws IllegalStateException; fractions {0, 0.5, 1} need
        // exactly three values.
        a(fractions.length, values.length);
        Keyframe[] keyframes = new Keyframe[fractions.length];
        for (int index = 0; index < values.length; index++) {
            // Fractions are keyframe times within one cycle, from 0 to 1 of the duration.
            keyframes[index] = Keyframe.ofFloat(fractions[index], values[index]);
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property, keyframes);
        // Holders only accumulate; setting the same property twice adds two holders for it.
        b_3.add(holder);
        return holder;
    }

    private PropertyValuesHolder a(float[] fractions,
                                   Property property, int[] values) {
        a(fractions.length, values.length);
        Keyframe[] keyframes = new Keyframe[fractions.length];
        for (int index = 0; index < values.length; index++) {
            keyframes[index] = Keyframe.ofInt(fractions[index], values[index]);
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property, keyframes);
        b_3.add(holder);
        return holder;
    }

    private void a(int fractionLen, int valueLen) {
        if (fractionLen != valueLen) {
            throw new IllegalStateException(String.format(Locale.getDefault(),
                    "The fractions.length must equal values.length, "
                            + "fraction.length[%d], values.length[%d]", fractionLen, valueLen));
        }
    }

    public d a(Interpolator interpolator) {
        this.c = interpolator;
        return this;
    }

    /**
     * Replaces any interpolator set earlier, and the reverse also holds: the last call wins.
     */
    public d a(float... controlPoints) {
        a(com.github.ybq.android.spinkit.a.a.b.a(controlPoints));
        return this;
    }

    public d a(long duration) {
        this.e = duration;
        return this;
    }

    /**
     * Every call builds a new animator from the holders added so far; the defaults are 2000 ms and
     * infinite repeats.
     */
    public ObjectAnimator a() {
        PropertyValuesHolder[] temp = new PropertyValuesHolder[b_3.size()];
        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(a, b_3.toArray(temp));
        animator.setDuration(e);
        animator.setRepeatCount(d);
        // A null interpolator gives linear interpolation.
        animator.setInterpolator(c);
        return animator;
    }
}
