// Stand-in for the WebP decoder library, which the registries do not serve: it decodes the
// resource with Android's own BitmapFactory.
package me.everything.webp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WebPDecoder {
    private static final WebPDecoder INSTANCE = new WebPDecoder();

    public static WebPDecoder getInstance() {
        return INSTANCE;
    }

    public Bitmap decodeResource(Context context, int resId) {
        // WebP works here only where BitmapFactory supports it.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
