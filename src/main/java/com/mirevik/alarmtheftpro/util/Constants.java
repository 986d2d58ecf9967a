package com.mirevik.alarmtheftpro.util;

/**
 * TinyDB keys shared by the screens and BgService.
 */
public class Constants {
    /** boolean: monitoring is on. */
    public static final String IS_SET = "isSet";
    /** int: the high limit, in percent. */
    public static final String MAX_BATTERY = "maxBattery";
    /** int: the low limit, in percent. */
    public static final String MIN_BATTERY = "minBattery";
    /** String: the alarm sound's URI, "" for the built-in raw/ring_one. */
    public static final String MAX_RING = "maxRing";
}
