/* Stand-in for Glide 4 (its jar needs androidx libraries that are not served): only what the app calls. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RequestBuilder<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context context;
    private final boolean asBitmap;
    private String url;
    private RequestListener<T> listener;

    RequestBuilder(Context context, boolean asBitmap) {
        this.context = context;
        this.asBitmap = asBitmap;
    }

    public RequestBuilder<T> load(String url) {
        this.url = url;
        return this;
    }

    /**
     * This stub ignores placeholder, transition and disk cache strategy and caches nothing, unlike
     * Glide, which applies each.
     */
    public RequestBuilder<T> placeholder(int resId) {
        return this;
    }

    public RequestBuilder<T> transition(DrawableTransitionOptions options) {
        return this;
    }

    public RequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** Fetches and decodes the image, then tells the listener on the main thread. */
    public void preload() {
        // Here the listener must be set before preload and gets a null target, unlike Glide, where
        // the listener is optional.
        EXECUTOR.execute(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                T resource = decode();
                main.post(() -> listener.onResourceReady(resource, url, null, DataSource.REMOTE, true));
            } catch (Exception e) {
                GlideException error = e instanceof GlideException ? (GlideException) e : new GlideException(e.toString());
                main.post(() -> listener.onLoadFailed(error, url, null, true));
            }
        });
    }

    public Future<T> submit() {
        return EXECUTOR.submit((Callable<T>) this::decode);
    }

    @SuppressWarnings("unchecked")
    private T decode() throws Exception {
        Bitmap bitmap;
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new GlideException("Failed to decode " + url);
        }
        return (T) (asBitmap ? bitmap : new BitmapDrawable(context.getResources(), bitmap));
    }
}
