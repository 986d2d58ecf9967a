/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here and whose network is
 * not reachable: only the members this app calls. A load brings no ad; it logs the request.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** A banner that shows nothing. */
public class AdView extends View implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void loadAd() {
        Log.i("Ads", "banner " + placementId + ": no fill");
    }
}
