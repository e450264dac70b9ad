/*
 * Stand-in for the server's base of proxy-transport command clients.
 */
package org.hyperic.hq.agent.client;

import org.hyperic.hq.agent.AgentConnectionException;
import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.transport.AgentProxyFactory;

public abstract class AbstractCommandsClient {

    private Agent agent;
    private AgentProxyFactory factory;

    public AbstractCommandsClient(Agent agent, AgentProxyFactory factory) {
        this.agent = agent;
        this.factory = factory;
    }

    protected Object getSynchronousProxy(Class serviceInterface)
        throws AgentConnectionException {
        return factory.createSyncService(agent, serviceInterface);
    }

    /**
     * Nothing is held open for a proxy here.
     */
    protected void safeDestroyService(Object proxy) {
    }
}
