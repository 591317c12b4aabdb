// Stand-in for the ad SDK's listener type; the ad service is not rebuilt here.
package com.google.android.gms.ads;

/**
 * Declares no callbacks, unlike the SDK's AdListener, which offers empty overridable ones such as
 * onAdLoaded.
 */
public abstract class AdListener {
}
