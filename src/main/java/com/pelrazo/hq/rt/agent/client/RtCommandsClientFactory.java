package com.pelrazo.hq.rt.agent.client;

import org.hyperic.hq.agent.client.AgentConnection;
import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.appdef.server.session.AgentManagerEJBImpl;
import org.hyperic.hq.appdef.shared.AgentNotFoundException;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.hq.transport.AgentProxyFactory;

/**
 * Hands out the rt command client for the agent that runs an entity: over the proxy transport
 * for an agent on it, else over the legacy agent connection.
 */
public class RtCommandsClientFactory {
    private static final RtCommandsClientFactory INSTANCE = new RtCommandsClientFactory();

    private AgentProxyFactory proxyFactory = new AgentProxyFactory();

    public static RtCommandsClientFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The agent is looked up and a new client built on every call.
     */
    public RtCommandsClient getClient(AppdefEntityID aid)
        throws PermissionException, AgentNotFoundException {
        Agent agent = AgentManagerEJBImpl.getOne().getAgent(aid);

        if (agent.isNewTransportAgent()) {
            // The one proxy factory is shared by all proxy-transport clients.
            return new RtCommandsClientImpl(agent, proxyFactory);
        }
        // Legacy clients open a connection to the address and port stored for the agent.
        return new LegacyRtCommandsClientImpl(new AgentConnection(agent.getAddress(),
                                                                  agent.getPort()));
    }
}
