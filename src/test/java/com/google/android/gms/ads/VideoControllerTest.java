/*
 * Robolectric tests of how VideoController passes the app's lifecycle callbacks to a delegate. Two
 * lists record, in order, the wrappers handed to the delegate and the events that reach the
 * callbacks. The assertions therefore check both directions: the callbacks are handed on, and
 * calls on the handed wrapper come back as the same events in the same order. The second test
 * covers a delegate that throws RemoteException.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.google.android.gms.internal.VideoLifecycleCallbacksWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {
    /**
     * Event names in the order the callbacks received them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Every wrapper the delegate has been given, in order; index 0 is the first hand-over.
     */
    private final List<VideoLifecycleCallbacksWrapper> handedToDelegate = new ArrayList<>();
    private final VideoController.VideoLifecycleCallbacks callbacks = new VideoController.VideoLifecycleCallbacks() {
        @Override
        public void onVideoStart() {
            calls.add("start");
        }

        @Override
        public void onVideoMuteChanged(boolean isMuted) {
            calls.add("muted " + isMuted);
        }

        @Override
        public void onVideoEnd() {
            calls.add("end");
        }
    };

    @Test
    public void callbacksGivenBeforeTheDelegateReachItAndItsCallsReachThem() {
        VideoController controller = new VideoController();
        // The callbacks are set while there is no delegate yet. The test expects the controller to
        // keep them and hand them over as soon as a delegate arrives.
        controller.setVideoLifecycleCallbacks(callbacks);
        controller.setDelegate(handedToDelegate::add);

        handedToDelegate.get(0).onVideoStart();
        handedToDelegate.get(0).onVideoMuteChanged(true);
        handedToDelegate.get(0).onVideoEnd();

        assertEquals(Arrays.asList("start", "muted true", "end"), calls);
    }

    @Test
    public void aRemoteExceptionFromTheDelegateIsLoggedAndTheCallbacksKept() {
        VideoController controller = new VideoController();
        controller.setDelegate(wrapper -> {
            throw new RemoteException("gone");
        });

        // Here the delegate exists first, so setting the callbacks calls it at once and meets the
        // exception.
        controller.setVideoLifecycleCallbacks(callbacks);

        // Robolectric's ShadowLog captures Log calls, so both the message and the logged exception
        // can be checked.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof RemoteException
                && log.msg.equals("Unable to call setVideoLifecycleCallbacks on video controller.")));
        // A later, working delegate still receives the callbacks, which shows the failure did not
        // drop them.
        controller.setDelegate(handedToDelegate::add);
        handedToDelegate.get(0).onVideoStart();
        assertEquals(Collections.singletonList("start"), calls);
    }
}
