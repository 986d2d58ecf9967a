/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here and whose network is not
 * reachable: only the members this app calls. A load brings no ad; it logs the request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + ": no fill");
    }

    public void show() {
    }
}
