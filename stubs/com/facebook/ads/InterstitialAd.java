/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here and whose network is
 * not reachable: only the members this app calls. A load brings no ad; it logs the request.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
        Log.i("Ads", "interstitial " + placementId + ": no fill");
    }

    public void show() {
    }
}
