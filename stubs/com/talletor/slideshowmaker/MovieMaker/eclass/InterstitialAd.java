// Plain stand-in for an ad service's interstitial: it shows nothing.
package com.talletor.slideshowmaker.MovieMaker.eclass;

import android.app.Activity;

public class InterstitialAd {
    /** 1 asks for an ad when the next screen resumes. */
    public static int showOnResume;

    public static void show(Activity activity) {
    }
}
