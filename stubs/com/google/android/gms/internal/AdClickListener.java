// Stand-in for the ad SDK's internal click listener; the ad service is not rebuilt here.
package com.google.android.gms.internal;

public interface AdClickListener {
}
