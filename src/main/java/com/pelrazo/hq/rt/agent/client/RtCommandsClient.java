/*
 * Defines scheduling, rescheduling, unscheduling and querying of a service by id on an agent, with
 * connection failures and remote failures surfaced as separate checked exceptions.
 * LegacyRtCommandsClientImpl and RtCommandsClientImpl implement it.
 */
package com.pelrazo.hq.rt.agent.client;

import org.hyperic.hq.agent.AgentConnectionException;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.util.config.ConfigResponse;

public interface RtCommandsClient {
    public void scheduleRt(String id, String type, ConfigResponse config,
                           Boolean enduser, Boolean collectIPs)
         throws AgentRemoteException, AgentConnectionException;
    /**
     * Takes only id and enduser; no type or configuration is passed to stop.
     */
    public void unscheduleRt(String id, Boolean enduser)
         throws AgentRemoteException, AgentConnectionException;
    public void reScheduleRt(String id, String type, ConfigResponse config,
                           Boolean enduser)
         throws AgentRemoteException, AgentConnectionException;
    public boolean isEnabled(String id, String type, boolean enduser)
        throws AgentRemoteException, AgentConnectionException;
}
