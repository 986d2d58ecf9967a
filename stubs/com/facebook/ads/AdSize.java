/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here and whose network is
 * not reachable: only the members this app calls. A load brings no ad; it logs the request.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
