/*
 * Stand-in for the agent program's AgentRemoteException.
 */
package org.hyperic.hq.agent;

public class AgentRemoteException extends Exception {
    public AgentRemoteException(String msg) {
        super(msg);
    }
}
