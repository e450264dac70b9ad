/*
 * Stand-in for the agent program's AgentStorageException.
 */
package org.hyperic.hq.agent.server;

public class AgentStorageException extends Exception {
    public AgentStorageException(String msg) {
        super(msg);
    }
}
