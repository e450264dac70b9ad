/*
 * Stand-in for the utility library's UnscheduledItemException.
 */
package org.hyperic.util.schedule;

public class UnscheduledItemException extends Exception {
    public UnscheduledItemException(String msg) {
        super(msg);
    }
}
