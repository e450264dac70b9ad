package com.pelrazo.hq.rt.shared;

/**
 * Defines what a PerformanceInfo object is so we can package up values from more
 * than one source.
 */
public interface PerformanceInfo {
    /**
     * ResourceInfo implements this and keeps the name exactly as set.
     */
    String getName();
    void setName(String name);
}
