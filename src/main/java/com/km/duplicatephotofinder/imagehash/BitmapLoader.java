/*
 * Decodes an image file in two passes: the first reads only its bounds, and the second decodes it
 * with a sample size picked from those bounds, so a large photo never has to be held in memory at
 * full size.
 */
package com.km.duplicatephotofinder.imagehash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files subsampled to about the asked size: the largest power-of-two sample size
 * that keeps both sides at least width and height.
 */
public class BitmapLoader {
    /**
     * The smallest width the decoded bitmap may have. A file narrower than this is decoded at full
     * size.
     */
    private final int width;
    private final int height;

    public BitmapLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when the file can't be decoded.
     */
    public Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves no positive bounds, so null comes back before a
        // second decode is tried.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Example: a 4000x3000 file asked for 500x500 goes 1 to 2 (2000x1500) and then to 4
        // (1000x750); 8 is refused because 3000/8 = 375 < 500, so the result is about 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // Bounds-only mode has to be switched off again, or this decode would also return no
        // pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
