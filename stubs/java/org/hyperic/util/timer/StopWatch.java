/*
 * Stand-in for the utility library's StopWatch.
 */
package org.hyperic.util.timer;

public class StopWatch {

    private long start;

    public StopWatch() {
        reset();
    }

    public void reset() {
        start = System.currentTimeMillis();
    }

    public String toString() {
        return (System.currentTimeMillis() - start) + " ms";
    }
}
