/*
 * Forwards each ad setting and action to one AdDelegate built from the given Context, so all ad
 * state lives in that delegate.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.AdClickListener;
import com.google.android.gms.internal.AdDelegate;

public final class AdManager {
  private final AdDelegate delegate;

  public AdManager(Context context) {
    this.delegate = new AdDelegate(context);
    Preconditions.checkNotNull(context, "Context cannot be null");
  }
  
  /**
   * The listener also becomes the click listener when it implements AdClickListener, and null
   * clears both; any other listener leaves the earlier click listener in place.
   */
  public final void setAdListener(AdListener listener) {
    this.delegate.setAdListener(listener);
    if ((listener != null) && ((listener instanceof AdClickListener)))
    {
      this.delegate.setAdClickListener((AdClickListener)listener);
      return;
    }
    if (listener == null)
    {
      this.delegate.setAdClickListener(null);
      return;
    }
  }

  public final void setAdSize(AdSize size) {
    // The public AdSize is converted with toInternal before the delegate sees it, so a null size
    // throws here.
    this.delegate.setAdSize(size.toInternal());
  }

  public final void setRewardListener(RewardListener listener) {
    this.delegate.setRewardListener(listener);
  }

  public final void setAdUnitId(String adUnitId) {
    this.delegate.setAdUnitId(adUnitId);
  }

  public final void enableManualImpressions(boolean enable) {
	this.delegate.enableManualImpressions(enable);
  }

  public final boolean isLoaded() {
    return this.delegate.isLoaded();
  }

  public final void show() {
    this.delegate.show();
  }

  public final void setImmersiveMode(boolean enable) {
    this.delegate.setImmersiveMode(enable);
  }
}
