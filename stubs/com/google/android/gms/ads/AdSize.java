// Stand-in for the ad SDK's ad size; the ad service is not rebuilt here.
package com.google.android.gms.ads;

/**
 * Holds no width or height, unlike the SDK's AdSize, which is built from both.
 */
public final class AdSize {
    /** This stand-in has no separate internal form: the size itself is handed on. */
    public AdSize toInternal() {
        return this;
    }
}
