/*
 * Stand-in for the agent program's AgentAssertionException.
 */
package org.hyperic.hq.agent;

public class AgentAssertionException extends RuntimeException {
    public AgentAssertionException(String msg) {
        super(msg);
    }
}
