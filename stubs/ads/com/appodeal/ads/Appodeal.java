/*
 * Stand-in for the Appodeal ad service, built with the app: there is no ad network here, so
 * nothing ever loads, isLoaded answers false and show shows nothing.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {
    public static void disableNetwork(Context context, String network) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
