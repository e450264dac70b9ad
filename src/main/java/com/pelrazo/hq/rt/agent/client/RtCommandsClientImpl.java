/*
 * Sends the same operations through a proxy obtained from AbstractCommandsClient instead of a raw
 * AgentConnection. Each method fetches a synchronous proxy for RtCommandsClient, forwards its
 * arguments unchanged, and destroys the proxy in a finally block, so one proxy serves exactly one
 * call.
 */
package com.pelrazo.hq.rt.agent.client;

import org.hyperic.hq.agent.AgentConnectionException;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.client.AbstractCommandsClient;
import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.transport.AgentProxyFactory;
import org.hyperic.util.config.ConfigResponse;

public class RtCommandsClientImpl
    extends AbstractCommandsClient
    implements RtCommandsClient
{
    /** 
     * @param agent Agent to connect to
     * @param factory Proxy factory which holds the invoker to actually send 
     *                the command to the agent
     */
    public RtCommandsClientImpl(Agent    agent,
                                AgentProxyFactory factory)
    {
        super(agent, factory);
    }

    public boolean isEnabled(String id, String type, boolean enduser)
        throws AgentRemoteException, AgentConnectionException
    {
        // Starts as null so the finally block still runs if getSynchronousProxy throws;
        // safeDestroyService then receives null.
        RtCommandsClient proxy = null;
        try {
            proxy = (RtCommandsClient)
                       getSynchronousProxy(RtCommandsClient.class);
            // The return value is read before finally runs, so the proxy is destroyed only after
            // the reply arrives.
            return proxy.isEnabled(id, type, enduser);
        }
        finally {
            safeDestroyService(proxy);
        }

    }

    public void reScheduleRt(
        String id, 
        String type, 
        ConfigResponse config,
        Boolean enduser)
        throws AgentRemoteException, AgentConnectionException
    {
        RtCommandsClient proxy = null;
        try {
            proxy = (RtCommandsClient)
                       getSynchronousProxy(RtCommandsClient.class);
            // collectIPs is not part of this operation, so the receiver gets no value for it.
            proxy.reScheduleRt(id, type, config, enduser);
        }
        finally {
            safeDestroyService(proxy);
        }
    }

    public void scheduleRt(
        String id, 
        String type, 
        ConfigResponse config,
        Boolean enduser,
        Boolean collectIPs)
        throws AgentRemoteException, AgentConnectionException
    {

        RtCommandsClient proxy = null;
        try {
            proxy = (RtCommandsClient)
                       getSynchronousProxy(RtCommandsClient.class);
            // collectIPs is forwarded as is, including null.
            proxy.scheduleRt(id, type, config, enduser, collectIPs);
        }
        finally {
            safeDestroyService(proxy);
        }
    }

    public void unscheduleRt(String id, Boolean enduser)
        throws AgentRemoteException, AgentConnectionException
    {
        RtCommandsClient proxy = null;
        try {
            proxy =
                (RtCommandsClient)getSynchronousProxy(RtCommandsClient.class);
            proxy.unscheduleRt(id, enduser);
        }
        finally {
            safeDestroyService(proxy);
        }
    }
}
