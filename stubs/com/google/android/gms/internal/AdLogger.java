// Stand-in for the ad SDK's internal logger: writes to the Android log.
package com.google.android.gms.internal;

import android.util.Log;

public final class AdLogger {
    private static final String TAG = "Ads";

    public static void log(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
