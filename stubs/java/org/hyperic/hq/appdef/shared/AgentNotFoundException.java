/*
 * Stand-in for the monitoring server's AgentNotFoundException.
 */
package org.hyperic.hq.appdef.shared;

public class AgentNotFoundException extends Exception {
    public AgentNotFoundException(String msg) {
        super(msg);
    }
}
