// Stand-in for the ad SDK's reward listener; the ad service is not rebuilt here.
package com.google.android.gms.ads.reward;

public interface RewardListener {
}
