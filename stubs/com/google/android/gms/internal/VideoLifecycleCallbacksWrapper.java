// Stand-in for the ad SDK's internal callbacks wrapper: passes each lifecycle call on.
package com.google.android.gms.internal;

import com.google.android.gms.ads.VideoController;

public class VideoLifecycleCallbacksWrapper {
    private final VideoController.VideoLifecycleCallbacks callbacks;

    public VideoLifecycleCallbacksWrapper(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onVideoStart() {
        callbacks.onVideoStart();
    }

    public void onVideoMuteChanged(boolean isMuted) {
        callbacks.onVideoMuteChanged(isMuted);
    }

    public void onVideoPlayEnd() {
        callbacks.onVideoPlayEnd();
    }

    public void onVideoPause() {
        callbacks.onVideoPause();
    }

    public void onVideoEnd() {
        callbacks.onVideoEnd();
    }
}
