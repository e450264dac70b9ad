/*
 * Stand-in for the monitoring server's SystemException (unchecked).
 */
package org.hyperic.hq.common;

public class SystemException extends RuntimeException {
    public SystemException(String msg) {
        super(msg);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }

    public SystemException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
