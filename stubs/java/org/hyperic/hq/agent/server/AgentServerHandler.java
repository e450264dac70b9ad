/*
 * Stand-in for the agent program's AgentServerHandler: what the agent calls on a command handler
 * that it loads.
 */
package org.hyperic.hq.agent.server;

import java.io.InputStream;
import java.io.OutputStream;

import org.hyperic.hq.agent.AgentAPIInfo;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;

public interface AgentServerHandler {
    public AgentAPIInfo getAPIInfo();
    public String[] getCommandSet();
    public AgentRemoteValue dispatchCommand(String cmd, AgentRemoteValue args,
                                            InputStream in, OutputStream out)
        throws AgentRemoteException;
    public void startup(AgentDaemon agent) throws AgentStartException;
    public void shutdown();
}
