/*
 * Stand-in for the server's proxy transport: hands out the service that the agent registered
 * with its transport for the interface asked for.
 */
package org.hyperic.hq.transport;

import org.hyperic.hq.agent.AgentConnectionException;
import org.hyperic.hq.agent.server.AgentDaemon;
import org.hyperic.hq.appdef.Agent;

public class AgentProxyFactory {

    public Object createSyncService(Agent agent, Class serviceInterface)
        throws AgentConnectionException {
        AgentDaemon daemon = AgentDaemon.getDaemon(agent.getAddress(), agent.getPort());
        Object service = (daemon == null) ? null
            : daemon.getAgentTransportLifecycle().getService(serviceInterface);
        if (service == null) {
            throw new AgentConnectionException("No " + serviceInterface.getName() +
                                               " at agent " + agent.getAddress() + ":" +
                                               agent.getPort());
        }
        return service;
    }
}
