// Stand-in for the Glide image loader, which cannot run here without its Android library
// resources: it hands each load on to Picasso.
package com.bumptech.glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Glide {
    private final Context context;
    private Object model;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    /**
     * A resource id (Integer) or an address (String).
     */
    public Glide load(Object model) {
        this.model = model;
        return this;
    }

    public Glide apply(RequestOptions options) {
        // The options are ignored here, unlike Glide, which applies them, so centerCrop has no
        // effect.
        return this;
    }

    public void into(ImageView view) {
        Picasso picasso = Picasso.with(context);
        RequestCreator request;
        if (model instanceof Integer) {
            request = picasso.load((Integer) model);
        } else {
            request = picasso.load(TextUtils.isEmpty((String) model) ? null : (String) model);
        }
        request.into(view);
    }
}
