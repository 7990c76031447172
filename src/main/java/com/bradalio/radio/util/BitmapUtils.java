/*
 * Helpers for art. scale() fits an existing bitmap inside a box and keeps its aspect ratio.
 * decodeSampled() reads a whole image into memory from a file path or a URL, then decodes it
 * reduced by a power of two.
 */
package com.bradalio.radio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads and scales art.
 */
public class BitmapUtils {

    public static Bitmap scale(Bitmap src, int maxWidth, int maxHeight) {
        // The smaller of the two ratios makes both sides fit, and a box larger than the source
        // scales it up. For example, a 400x200 source in a 100x100 box gives a ratio of 0.25 and a
        // 100x50 result. Math.max keeps each side at least 1 pixel.
        double ratio = Math.min(maxWidth / (double) src.getWidth(), maxHeight / (double) src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * ratio)),
                Math.max(1, (int) (src.getHeight() * ratio)), false);
    }

    /**
     * Reads the image at url (a record's logo is a file path) and decodes it sub-sampled to about
     * maxWidth x maxHeight.
     */
    public static Bitmap decodeSampled(String url, int maxWidth, int maxHeight) throws IOException {
        byte[] data;
        // A leading slash selects a local file. Anything else is opened as a URL.
        try (InputStream in = url.startsWith("/") ? new FileInputStream(url) : new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // The sample doubles while the image, halved once more, would still cover the box. For
        // example, a 1000x800 image decoded for 200x200 stops at sample 4, giving 250x200, because
        // sample 8 would give only 125 wide.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray returns null for bytes it cannot decode, and that null becomes an
        // IOException here.
        if (bitmap == null) {
            throw new IOException("Not an image: " + url);
        }
        return bitmap;
    }
}
