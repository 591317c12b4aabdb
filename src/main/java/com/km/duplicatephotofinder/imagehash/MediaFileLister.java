/*
 * Walks the external-storage tree depth-first from its root and collects every file the suffix
 * filter accepts into one list. A folder is always recursed into before the filter is tried, so a
 * folder named like an image is never listed.
 */
package com.km.duplicatephotofinder.imagehash;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists every image file in external storage, sub-folders included.
 */
public class MediaFileLister {
    /**
     * Matching ignores case, so "photo.JPG" passes.
     */
    private static final SuffixFileFilter IMAGE_FILTER = new SuffixFileFilter(new String[]{
            "bmp", "gif", "jpeg", "jpg", "png", "psd", "pspimage", "thm", "tif"});

    public static List<File> listImageFiles(Context context) {
        List<File> images = new ArrayList<>();
        addImageFiles(Environment.getExternalStorageDirectory(), images);
        return images;
    }

    private static void addImageFiles(File folder, List<File> images) {
        // listFiles gives null for an unreadable folder, and such a folder is skipped without
        // error.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        // Sorting by path fixes the order: a folder's files and sub-folders come in File's natural
        // order, and each sub-folder's contents are listed where that sub-folder sorts.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addImageFiles(child, images);
            } else if (IMAGE_FILTER.accept(child)) {
                images.add(child);
            }
        }
    }
}
