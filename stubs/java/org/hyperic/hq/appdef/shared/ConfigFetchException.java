/*
 * Stand-in for the monitoring server's ConfigFetchException.
 */
package org.hyperic.hq.appdef.shared;

public class ConfigFetchException extends Exception {
    public ConfigFetchException(String msg) {
        super(msg);
    }
}
