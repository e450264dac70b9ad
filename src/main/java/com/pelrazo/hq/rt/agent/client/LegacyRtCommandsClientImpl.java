/*
 * Sends the four commands over an AgentConnection supplied by the caller. Each call wraps its
 * arguments in RtPlugin_args or RtPluginDisable_args and tags the command with the version from
 * RtCommandsAPI. Only isEnabled reads the reply: it takes the EUENABLED value and parses it as a
 * boolean.
 */
package com.pelrazo.hq.rt.agent.client;

import com.pelrazo.hq.rt.RtConstants;
import com.pelrazo.hq.rt.agent.RtCommandsAPI;
import com.pelrazo.hq.rt.agent.commands.RtPluginDisable_args;
import com.pelrazo.hq.rt.agent.commands.RtPlugin_args;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.agent.AgentConnectionException;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.hq.agent.client.AgentConnection;
import org.hyperic.util.config.ConfigResponse;

/*
 * Client proxy class for issuing rt commands to RtCommands
 */
public class LegacyRtCommandsClientImpl
    implements RtCommandsClient
{
    protected Log log = LogFactory.getLog(LegacyRtCommandsClientImpl.class);
    private AgentConnection agentConn;
    /**
     * Built once in the constructor; only its version is used, passed with every sendCommand.
     */
    private RtCommandsAPI verAPI;

    public LegacyRtCommandsClientImpl(AgentConnection agentConn) {
        this.agentConn = agentConn;
        this.verAPI = new RtCommandsAPI();
    }

    public void scheduleRt(String id, String type, ConfigResponse config,
                           Boolean enduser, Boolean collectIPs)
        throws AgentRemoteException, AgentConnectionException
    {

        RtPlugin_args args = new RtPlugin_args();
        // collectIPs may be null, in which case no collectIPs value is sent.
        args.setConfig(id, type, config, enduser, collectIPs);
        this.agentConn.sendCommand(RtCommandsAPI.command_scheduleRt,
                                   this.verAPI.getVersion(), args);
    }

    public void unscheduleRt(String id, Boolean enduser)
        throws AgentRemoteException, AgentConnectionException
    {

        RtPluginDisable_args args = new RtPluginDisable_args();
        args.setConfig(id, enduser);
        this.agentConn.sendCommand(RtCommandsAPI.command_unscheduleRt,
                                   this.verAPI.getVersion(), args);
    }

    public void reScheduleRt(String id, String type, ConfigResponse config,
                             Boolean enduser)
        throws AgentRemoteException, AgentConnectionException
    {

        RtPlugin_args args = new RtPlugin_args();
        // Uses the four-argument setConfig, so no collectIPs value is sent on reschedule.
        args.setConfig(id, type, config, enduser);
        this.agentConn.sendCommand(RtCommandsAPI.command_reScheduleRt,
                                   this.verAPI.getVersion(), args);
    }

    public boolean isEnabled(String id, String type, boolean enduser)
        throws AgentRemoteException, AgentConnectionException
    {
        RtPlugin_args args = new RtPlugin_args();
        // An empty ConfigResponse fills the config slot, since setConfig calls encode on whatever
        // config it is given.
        args.setConfig(id, type, new ConfigResponse(), new Boolean(enduser));
        AgentRemoteValue val =
            this.agentConn.sendCommand(RtCommandsAPI.command_isEnabled,
                                       this.verAPI.getVersion(), args);
        String arg = val.getValue(RtConstants.EUENABLED);
        // A missing key gives null, which Boolean.valueOf turns into false; any text other than
        // "true", ignoring case, also gives false.
        return  Boolean.valueOf(arg).booleanValue();
    }
}
