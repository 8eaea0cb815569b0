/*
 * Holds two floats, read back through getters and produced by FloatPairEvaluator.
 */
package com.daltarel.flashlight.ui.flashlight;

public class FloatPair {

    private float first;
    private float second;

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }

    public float getFirst() {
        return first;
    }

    public float getSecond() {
        return second;
    }
}
