/* Stand-in for Glide 4 (its jar needs androidx libraries that are not served): only what the app calls. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
