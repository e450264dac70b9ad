/*
 * Stand-in for the monitoring server's VetoException.
 */
package org.hyperic.hq.common;

public class VetoException extends Exception {
    public VetoException(String msg) {
        super(msg);
    }
}
