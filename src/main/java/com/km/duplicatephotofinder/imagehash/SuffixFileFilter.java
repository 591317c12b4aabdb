/*
 * A FileFilter that decides by name alone. It lower-cases both the name and each suffix with a
 * fixed locale, so matching doesn't change with the device language.
 */
package com.km.duplicatephotofinder.imagehash;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts a file whose name ends in "." plus one of the suffixes, in any case.
 */
public class SuffixFileFilter implements FileFilter {
    private final String[] suffixes;

    public SuffixFileFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File file) {
        // With Locale.US an 'I' lowers to 'i' on every device.
        String name = file.getName().toLowerCase(Locale.US);
        for (String suffix : suffixes) {
            // The dot is required, so "png" and "xpng" fail while "a.tar.png" passes. Folders are
            // not excluded here.
            if (name.endsWith("." + suffix.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
