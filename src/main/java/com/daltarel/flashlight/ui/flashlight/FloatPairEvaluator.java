/*
 * Lets a property animator animate a FloatPair by interpolating each component linearly: at
 * fraction 0.25 from (0, 100) to (40, 200) it yields (10, 125). evaluate casts both values, so
 * they must be FloatPairs.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.animation.TypeEvaluator;

public class FloatPairEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (FloatPair) startValue, (FloatPair) endValue);
    }

    public FloatPair interpolate(float fraction, FloatPair startValue, FloatPair endValue) {

        float top = startValue.getFirst() + (endValue.getFirst() - startValue.getFirst()) * fraction;
        float bottom = startValue.getSecond() + (endValue.getSecond() - startValue.getSecond()) * fraction;
        return new FloatPair(top, bottom);
    }
}
