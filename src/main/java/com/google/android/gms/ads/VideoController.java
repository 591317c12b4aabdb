/*
 * Keeps the callbacks a caller registers and hands them to a VideoControllerDelegate once one is
 * attached, whichever of the two arrives first. Both fields are read and written only under one
 * lock. Callbacks are wrapped in VideoLifecycleCallbacksWrapper before the delegate gets them.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.AdLogger;
import com.google.android.gms.internal.AdsComponent;
import com.google.android.gms.internal.VideoControllerDelegate;
import com.google.android.gms.internal.VideoLifecycleCallbacksWrapper;

@AdsComponent
public final class VideoController {
  private final Object lock = new Object();
  private VideoControllerDelegate delegate;
  private VideoLifecycleCallbacks callbacks;
  
  public final VideoControllerDelegate getDelegate() {
    synchronized (this.lock)
    {
      return delegate;
    }
  }
  
  public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callback) {
	    Preconditions.checkNotNull(callback, "VideoLifecycleCallbacks may not be null.");
	    synchronized (this.lock)
	    {
	      // The callback is stored even with no delegate yet, so setDelegate can apply it later.
	      this.callbacks = callback;
	      if (this.delegate == null) {
	        return;
	      }
	      try
	      {
	        this.delegate.setVideoLifecycleCallbacks(new VideoLifecycleCallbacksWrapper(callback));
	        return;
	      }
	      catch (RemoteException localRemoteException)
	      {
	        // A RemoteException is logged and swallowed; the callback stays stored and is tried
	        // again on the next setDelegate.
	        AdLogger.log("Unable to call setVideoLifecycleCallbacks on video controller.", localRemoteException);
	      }
	    }
	  }
  
  public final void setDelegate(VideoControllerDelegate videoController) {
    synchronized (this.lock)
    {
      this.delegate = videoController;
      if (this.callbacks != null) {
        // This re-enters the same lock, which Java monitors allow, and wraps the stored callbacks
        // for the new delegate.
        setVideoLifecycleCallbacks(this.callbacks);
      }
      return;
    }
  }

  /**
   * <p>Callback for the video controller events.</p>
   */
  public static class VideoLifecycleCallbacks {
    /**
     * Each method is an empty default, so a subclass overrides only the events it needs.
     */
    public void onVideoStart() {
    }

    public void onVideoMuteChanged(boolean isMuted) {
    }

    public void onVideoPlayEnd() {
    }

    public void onVideoPause() {
    }

    public void onVideoEnd() {
    }
  }
}
