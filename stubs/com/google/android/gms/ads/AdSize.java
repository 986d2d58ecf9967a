/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here and whose network is not
 * reachable: only the members this app calls. A load brings no ad; it logs the request.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
