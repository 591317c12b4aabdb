// Stand-in for the ad SDK's internal video controller; the caller hands an implementation in.
package com.google.android.gms.internal;

import android.os.RemoteException;

public interface VideoControllerDelegate {
    void setVideoLifecycleCallbacks(VideoLifecycleCallbacksWrapper callbacks) throws RemoteException;
}
