// Stand-in for the ad service's client: no ad is ever loaded here, so nothing is shown.
package com.dexati.adclient;

import android.app.Application;

public class AdClient {
    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
