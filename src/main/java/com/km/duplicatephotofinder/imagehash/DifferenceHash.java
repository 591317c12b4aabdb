/*
 * Reduces an already-decoded bitmap to a 64-character string of '0' and '1' by comparing the
 * brightness of horizontal neighbours on a 9x8 copy. It also records the source file's pixel size,
 * read from the file header. The bitmap passed in may be subsampled or rotated, so the recorded
 * size comes from the file and not from the bitmap.
 */
package com.km.duplicatephotofinder.imagehash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.util.Map;

/**
 * The difference hash of an image: the bitmap scaled to 9x8 in grey, and for each row a '1' where
 * a pixel is brighter than its right-hand neighbour, else '0'. 64 characters.
 */
public class DifferenceHash {

    /**
     * Also puts the file's own width and height into info as "IMAGE_WIDTH" and "IMAGE_HEIGHT".
     */
    public static String computeHash(File file, Bitmap bitmap, Map<String, Integer> info) {
        // The header is read again in bounds-only mode. For an unreadable file, whatever the
        // failed decode leaves in outWidth and outHeight is stored.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        info.put("IMAGE_WIDTH", bounds.outWidth);
        info.put("IMAGE_HEIGHT", bounds.outHeight);

        // Nine columns give eight left-right pairs in each row, and 8 rows of 8 pairs make exactly
        // 64 characters.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        StringBuilder hash = new StringBuilder(64);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Bits run row by row, so bit y*8+x compares column x with column x+1. A tie
                // counts as '0'.
                hash.append(grey(scaled.getPixel(x, y)) > grey(scaled.getPixel(x + 1, y)) ? '1' : '0');
            }
        }
        return hash.toString();
    }

    private static int grey(int color) {
        // The weights add up to 1000, so white (255,255,255) gives 255 and every result stays in
        // 0..255; integer division truncates.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
