/*
 * Stand-in for the agent program's AgentTransportLifecycle: keeps the services that handlers
 * register for the proxy transport, by the interface they serve.
 */
package org.hyperic.hq.agent.server;

import java.util.HashMap;
import java.util.Map;

public class AgentTransportLifecycle {

    private Map services = new HashMap();

    public synchronized void registerService(Class serviceInterface, Object serviceImpl) {
        services.put(serviceInterface, serviceImpl);
    }

    public synchronized Object getService(Class serviceInterface) {
        return services.get(serviceInterface);
    }
}
