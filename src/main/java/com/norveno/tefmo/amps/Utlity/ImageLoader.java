package com.norveno.tefmo.amps.Utlity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own image loader (not Universal Image Loader): fetches a bitmap from a URL for an
 * ImageView, keeps it in memory by URL, and falls back to PlaceholderImageHolder's bitmap. The
 * download runs on the calling thread; the screens that use it relax StrictMode for this.
 */
public enum ImageLoader {
    INSTANCE;

    /**
     * Used only inside the synchronized loadBitmap. Entries are never removed, so after one
     * success a URL is not downloaded again.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    /**
     * Shows the image of url in view (only while the view's tag is still url or unset), decoded
     * down to about width x height, and returns it; on failure shows and returns the placeholder.
     */
    public synchronized Bitmap loadBitmap(String url, ImageView view, int width, int height) {
        // The whole download holds the lock, so concurrent calls wait for each other.
        Bitmap bitmap = cache.get(url);
        if (bitmap == null) {
            bitmap = download(url, width, height);
            if (bitmap != null) {
                cache.put(url, bitmap);
            } else {
                // The placeholder is not cached, so a failed URL is tried again on the next call.
                bitmap = PlaceholderImageHolder.INSTANCE.getPlaceholder();
            }
        }
        // A reused view whose tag now names another URL is left unchanged.
        if (view != null && (view.getTag() == null || url.equals(view.getTag()))) {
            view.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    private Bitmap download(String url, int width, int height) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // Up to 15 s each for connecting and for reading.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            byte[] data = out.toByteArray();

            // Decode the size first, then sample down so the bitmap is not much larger than asked.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            // Halves while both sides stay at least the asked size. For a 2000x1500 image asked at
            // 300x300, the sample goes 2 (1000x750), then 4 (500x375), then stops because 250 <
            // 300. A width or height of 0 or less decodes full size.
            while (width > 0 && height > 0
                    && options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // Returns null for data it cannot decode, and loadBitmap then uses the placeholder.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        }
    }
}
