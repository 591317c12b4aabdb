/*
 * Helpers shared by the activity tests. They write images whose difference hash is chosen in
 * advance, empty files with a chosen size and time, and undeletable entries under Robolectric's
 * external storage, and they start ResultActivity with a parcelled intent. write draws 9x8 cells
 * whose grey steps up or down from left to right. After the hash code scales the picture to 9x8,
 * each cell becomes one pixel and each comparison reads back the wanted bit. idleUntil lets tests
 * advance the main looper one task at a time while a background scan posts to it.
 */
package com.km.duplicatephotofinder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.km.duplicatephotofinder.activities.ResultActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/** Test photos whose difference hash is known: 9x8 cells of grey, 16 pixels each. */
public final class Photos {
    /**
     * Any 64-character string of '0' and '1' works with write. This one is the common starting
     * point for exact and near copies.
     */
    public static final String BASE =
            "0110100110010110101001011100001100111100010110101001011001101001";

    /** The hash with count positions flipped, starting at from. */
    public static String flip(String hash, int from, int count) {
        // Flipping count positions gives a hash exactly count bits from the input; for example,
        // flip(BASE, 0, 8) differs in the whole first row. from + count must not pass 64.
        char[] bits = hash.toCharArray();
        for (int i = from; i < from + count; i++) {
            bits[i] = bits[i] == '1' ? '0' : '1';
        }
        return new String(bits);
    }

    /** Writes, under external storage, a PNG or a JPEG (by the name) whose hash is the given one. */
    public static File write(String relativePath, String hash) throws IOException {
        // 144x128 gives 16x16 pixels for each cell of the 9x8 grid the hash samples.
        int[] pixels = new int[144 * 128];
        for (int y = 0; y < 128; y++) {
            // Each row band starts again at grey 128, so the first cell of every hash row is
            // mid-grey.
            int grey = 128;
            for (int x = 0; x < 144; x++) {
                // At each cell boundary (x = 16, 32, ..., 128) the grey moves by 12. It drops when
                // the bit for the cell on the left is '1', because the hash writes '1' where the
                // left pixel is brighter. y/16 is the hash row and x/16-1 is the left cell, so
                // y=20, x=48 reads bit 1*8+2 = 10. Eight steps of 12 keep every grey within
                // 32..224, so none is clipped.
                if (x % 16 == 0 && x > 0) {
                    grey += hash.charAt(y / 16 * 8 + x / 16 - 1) == '1' ? -12 : 12;
                }
                pixels[y * 144 + x] = Color.rgb(grey, grey, grey);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 144, 128, Bitmap.Config.ARGB_8888);
        File file = file(relativePath);
        // mkdirs creates any missing folders; a folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean png = relativePath.toLowerCase().endsWith(".png");
            // Quality 100 keeps JPEG compression noise small next to the 12-level steps between
            // cells.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** An empty file of the given size and modified time, for screens that only list files. */
    public static String sized(String relativePath, long bytes, long lastModified) throws IOException {
        File file = file(relativePath);
        file.getParentFile().mkdirs();
        // setLength gives the file exactly this many bytes without writing image data, so only its
        // size and date mean anything.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        // The time is set after the file is closed, since writing would otherwise move it.
        file.setLastModified(lastModified);
        return file.getAbsolutePath();
    }

    /** A folder under a photo's name with another inside: it exists, and File.delete can't remove it. */
    public static String undeletable(String relativePath, long lastModified) throws IOException {
        File folder = file(relativePath);
        // The inner folder makes the outer one non-empty, so File.delete on it returns false.
        new File(folder, "inside").mkdirs();
        // The time goes on the outer folder, which is the path returned.
        folder.setLastModified(lastModified);
        return folder.getAbsolutePath();
    }

    /** The intent as Android hands it to the started activity: parcelled, so its lists are copies. */
    public static Intent delivered(Intent intent) {
        // A round trip through a Parcel rebuilds the Serializable extras, so the started activity
        // can't change the test's lists through shared references.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so the intent just written can be read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Opens the results screen with the groups as ScanActivity sends them. */
    public static ResultActivity showResults(List<List<String>> groups) {
        // The loading task runs at once, so the groups are in place before the tabs are laid out.
        return showResults(groups, Runnable::run);
    }

    /** The same, with the loading task handed to the given executor. */
    public static ResultActivity showResults(List<List<String>> groups, Executor loader) {
        Bundle bundle = new Bundle();
        // These are the same "BUNDLE"/"ARRAYLIST" keys that ScanActivityTest reads from the intent
        // ScanActivity starts ResultActivity with.
        bundle.putSerializable("ARRAYLIST", new ArrayList<>(groups));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("BUNDLE", bundle);
        // Paused-looper AsyncTasks started after this call run on the given executor, so a test
        // can hold the loading task back.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        // setup() takes the activity through create, start, resume and visible.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, delivered(intent)).setup().get();
        // Drains the work posted to the main thread, such as the task's result delivery, before
        // the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static File file(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /** Runs the main looper a task at a time until done holds, as the scan thread's replies arrive. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 30-second cap turns a hung scan into a test failure instead of a stuck run.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // The scan runs on a real background thread. When nothing is queued, a short sleep
            // lets it post its next message instead of spinning. Running one task at a time lets
            // done be checked between tasks, so every progress text can be seen before the next
            // one replaces it.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }
}
