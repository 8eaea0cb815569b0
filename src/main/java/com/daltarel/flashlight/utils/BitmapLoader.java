/*
 * Decodes an image resource reduced by a power of two, so that it stays no smaller than the
 * requested size on either side.
 */
package com.daltarel.flashlight.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /**
     * Decodes the image at the largest power-of-two reduction that still covers width x height.
     */
    public static Bitmap decodeSampled(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        // Doubles while one more halving still covers both sides: 4000x3000 for 1000x700 gives 2,
        // then 4 (1000x750), and stops before 8 because 500 < 1000.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
