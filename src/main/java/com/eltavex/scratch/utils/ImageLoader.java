/*
 * Fetches images by URL, decodes them into bitmaps, keeps them in a byte-sized memory cache keyed
 * by URL, and sets them on views on the main thread. The lazily created singleton holds one HTTP
 * client, a three-thread pool, a main-thread handler and the cache, and every call shares them.
 * load tags the view with the URL and checks the cache on the caller's thread. On a miss it queues
 * a task that downloads, caches any non-null bitmap and posts the result back. The posted result
 * is dropped if the view's tag has since changed.
 */
package com.eltavex.scratch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eltavex.scratch.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads network images into ImageViews: the download (okhttp) and the decoding (BitmapFactory) run off
 * the main thread, the bitmap is set on the main thread. Decoded bitmaps are kept in a small memory
 * cache. A view that was given another url meanwhile (a recycled list item) keeps its newer image.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final OkHttpClient client;
    private final ExecutorService executor;
    private final Handler mainHandler;
    private final LruCache<String, Bitmap> cache;

    /**
     * Synchronized, so threads that call this first at the same time still share one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // At most three downloads run at once; further loads wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
        mainHandler = new Handler(Looper.getMainLooper());
        // The budget is one eighth of the heap limit, capped at 16 MiB: a 64 MiB heap gives 8 MiB,
        // while a 256 MiB heap gives 32 MiB and is capped to 16777216 bytes.
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes to match that budget; a 100x100 ARGB_8888 bitmap
                // counts 40000.
                return value.getByteCount();
            }
        };
    }

    /**
     * Loads url into imageView.
     *
     * @param placeholderRes drawable shown while loading, 0 for none
     * @param errorRes       drawable shown when the image cannot be had, 0 to leave the view as it is
     */
    public void load(Context context, final ImageView imageView, final String url, int placeholderRes, final int errorRes) {
        if (imageView == null) {
            return;
        }
        // The tag is set before every early return, including for an empty URL, so an older
        // download still running for this view finds a mismatch and leaves the view alone.
        imageView.setTag(R.id.image_loader_url, url);
        if (TextUtils.isEmpty(url)) {
            if (errorRes != 0) {
                imageView.setImageResource(errorRes);
            }
            return;
        }
        // On a hit the bitmap is set at once and the placeholder is skipped.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    // Only successes are cached, so a failed URL is downloaded again on its next
                    // load; the cache is filled even when the view has moved on.
                    cache.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, after any later load call on the same view has
                        // already retagged it.
                        if (!url.equals(imageView.getTag(R.id.image_loader_url))) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (errorRes != 0) {
                            imageView.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null for a non-2xx reply, a missing body, any exception, or bytes BitmapFactory
     * cannot decode; the response is closed in every case.
     */
    private Bitmap download(String url) {
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).get().build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Logger.e("ImageLoader", "load failed, code " + response.code() + ": " + url);
                return null;
            }
            byte[] bytes = body.bytes();
            // The whole body is held in memory and decoded at full size.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Logger.e("ImageLoader", "load failed: " + url + " " + e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
