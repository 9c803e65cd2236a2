/*
 * DisplayImage first records the URL as the view's latest request, then either shows a cached
 * bitmap at once or clears the view and queues a download. A pool worker downloads and caches the
 * bitmap, then posts to the main thread, and the view is set only if its latest URL still matches.
 * This keeps a slow download from overwriting a recycled row.
 */
package com.welvavex.moo.baduktv.om.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welvavex.moo.baduktv.om.Debug;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the web in list rows. Each image is fetched once off the main thread and kept
 * in memory, and is set on the row's view on the main thread unless the row has been given
 * another image since.
 */
public class ImageLoader {

    /**
     * The cache grows without limit and lasts as long as this loader. It is synchronized because
     * pool threads write it while the main thread reads it.
     */
    private final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Weak keys let views that are gone drop out. The value is the URL each view asked for last.
     */
    private final Map<ImageView, String> mImageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most three downloads run at once; later ones wait in the executor's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        mImageViews.put(imageView, url);

        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // Clearing the view keeps a recycled row from showing its old image while the new one
        // loads.
        imageView.setImageDrawable(null);
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap fetched = fetch(url);
                // A failed download caches nothing and leaves the view blank. A later DisplayImage
                // for the same URL tries again, and two calls made before the first one finishes
                // download it twice.
                if (fetched == null) {
                    return;
                }
                mCache.put(url, fetched);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mImageViews.get(imageView))) {
                            imageView.setImageBitmap(fetched);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, and that takes the same
                // failure path as an exception.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Debug.loge("ImageLoader " + url + " : " + e);
            return null;
        }
    }
}
