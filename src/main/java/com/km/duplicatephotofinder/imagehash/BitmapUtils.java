/*
 * Reads the orientation tag from the file at path and, for the three pure rotations, returns a
 * rotated copy of a bitmap already decoded from that file. Callers must pass the same path they
 * decoded from.
 */
package com.km.duplicatephotofinder.imagehash;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    /**
     * Turns the bitmap upright by the file's EXIF orientation. The same bitmap comes back when no
     * turn is needed or the EXIF data can't be read.
     */
    public static Bitmap correctOrientation(String path, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees;
        // Only the three rotate values turn the bitmap. Mirrored or transposed orientations,
        // unknown values and a missing tag (read as NORMAL) all leave it as it is.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // A turn of 90 or 270 swaps the sides: a 144x128 bitmap comes back 128x144.
        matrix.postRotate(degrees);
        // The filter flag smooths the resampled pixels. The input bitmap is left untouched and a
        // new one is returned.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
