// Stand-in for the ad SDK's internal ad delegate: it keeps what it is given, but no ad is
// ever loaded here, so isLoaded answers false and show does nothing.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.reward.RewardListener;

public class AdDelegate {
    private final Context context;
    private AdListener adListener;
    private AdClickListener adClickListener;
    private AdSize adSize;
    private RewardListener rewardListener;
    private String adUnitId;
    private boolean manualImpressions;
    private boolean immersiveMode;

    public AdDelegate(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdClickListener(AdClickListener listener) {
        this.adClickListener = listener;
    }

    public void setAdSize(AdSize size) {
        this.adSize = size;
    }

    public void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void enableManualImpressions(boolean enable) {
        this.manualImpressions = enable;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setImmersiveMode(boolean enable) {
        this.immersiveMode = enable;
    }
}
