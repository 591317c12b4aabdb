// Stand-in for the ad SDK's internal component marker; the ad service is not rebuilt here.
package com.google.android.gms.internal;

public @interface AdsComponent {
}
