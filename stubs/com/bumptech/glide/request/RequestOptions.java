// Stand-in for Glide's request options (see Glide.java): no option changes the load.
package com.bumptech.glide.request;

public class RequestOptions {

    public RequestOptions centerCrop() {
        return this;
    }
}
