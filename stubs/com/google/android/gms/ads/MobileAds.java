// Stand-in for AdMob's MobileAds (no ad service is served here): initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike AdMob, which initialises its SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
