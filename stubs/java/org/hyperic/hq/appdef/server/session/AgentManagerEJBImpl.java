/*
 * Stand-in for the monitoring server's list of agents: which agent runs an inventory entry.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.appdef.shared.AgentNotFoundException;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityNotFoundException;

public class AgentManagerEJBImpl {

    private static final AgentManagerEJBImpl ONE = new AgentManagerEJBImpl();

    public static AgentManagerEJBImpl getOne() {
        return ONE;
    }

    public Agent getAgent(AppdefEntityID id) throws AgentNotFoundException {
        Agent agent = null;
        try {
            agent = Inventory.getAgent(id);
        } catch (AppdefEntityNotFoundException e) {
        }
        if (agent == null) {
            throw new AgentNotFoundException("No agent runs " + id);
        }
        return agent;
    }
}
