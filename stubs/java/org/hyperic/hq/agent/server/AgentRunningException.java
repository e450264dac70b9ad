/*
 * Stand-in for the agent program's AgentRunningException.
 */
package org.hyperic.hq.agent.server;

public class AgentRunningException extends Exception {
    public AgentRunningException(String msg) {
        super(msg);
    }
}
