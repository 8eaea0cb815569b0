/*
 * Checks that FloatPairEvaluator blends both components linearly: at 0.25, 0→40 gives 10 and
 * 100→200 gives 125.
 */
package com.daltarel.flashlight.ui.flashlight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatPairEvaluatorTest {

    @Test
    public void evaluateInterpolatesEachComponent() {
        FloatPair pair = (FloatPair) new FloatPairEvaluator().evaluate(0.25f, new FloatPair(0, 100), new FloatPair(40, 200));
        assertEquals(10f, pair.getFirst(), 0.001f);
        assertEquals(125f, pair.getSecond(), 0.001f);
    }
}
