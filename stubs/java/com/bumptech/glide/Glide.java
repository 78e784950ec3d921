// Stand-in for Glide: fetches an image URL over HTTP on a background thread,
// decodes it with BitmapFactory and sets it on the ImageView from the main thread.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();
    private final Activity activity;
    private final Fragment fragment;
    private String url;

    private Glide(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Glide with(Activity activity) { return new Glide(activity, null); }

    public static Glide with(Fragment fragment) { return new Glide(null, fragment); }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Unlike Glide, nothing is cached, so each call downloads again, and a load begun earlier for
     * the same view is not cancelled: it runs on and its bitmap is dropped by the URL check.
     */
    public void into(final ImageView view) {
        final String src = url;
        TARGETS.put(view, src);
        // Before layout these are 0, giving a full-size decode, whereas Glide waits for the view's
        // size.
        final int w = view.getWidth(), hgt = view.getHeight();
        POOL.execute(() -> {
            final Bitmap bitmap = fetch(src, w, hgt);
            MAIN.post(() -> {
                boolean gone = activity != null ? activity.isFinishing() || activity.isDestroyed() : !fragment.isAdded();
                if (bitmap != null && !gone && src.equals(TARGETS.get(view))) view.setImageBitmap(bitmap);
            });
        });
    }

    private static Bitmap fetch(String src, int w, int h) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(src).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                con.disconnect();
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (w > 0 && h > 0 && opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) sample *= 2;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            return null;
        }
    }
}
