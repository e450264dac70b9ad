/*
 * Stand-in for the agent program's AgentConnectionException.
 */
package org.hyperic.hq.agent;

public class AgentConnectionException extends Exception {
    public AgentConnectionException(String msg) {
        super(msg);
    }
}
