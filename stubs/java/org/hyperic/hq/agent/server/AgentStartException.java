/*
 * Stand-in for the agent program's AgentStartException.
 */
package org.hyperic.hq.agent.server;

public class AgentStartException extends Exception {
    public AgentStartException(String msg) {
        super(msg);
    }

    public AgentStartException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
