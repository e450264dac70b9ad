/*
 * Shared constants: a 60-second default interval, a milliseconds-per-second factor, the isEnabled
 * reply key, and LOW, AVG, PEAK labels.
 */
package com.pelrazo.hq.rt;

public final class RtConstants  {

    public static final long INTERVAL_DEFAULT_SEC       = 60;
    public static final long MSEC_PER_SEC               = 1000;
    public static String EUENABLED = "EUENABLED";
    public final static String LOW  = "LOW";
    public final static String AVG  = "AVG";
    public final static String PEAK = "PEAK";
}
