/* Stand-in for Glide 4 (its jar needs androidx libraries that are not served): only what the app calls. */
package com.bumptech.glide.load;

public enum DataSource {
    REMOTE
}
