/*
 * Stand-in for the agent program's connection to an agent: hands a command to the agent daemon
 * started at that address and port in this JVM, the arguments and the answer passing through
 * their stream form as on the wire.
 */
package org.hyperic.hq.agent.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.hyperic.hq.agent.AgentConnectionException;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.hq.agent.server.AgentDaemon;

public class AgentConnection {

    private String agentAddress;
    private int agentPort;

    public AgentConnection(String agentAddress, int agentPort) {
        this.agentAddress = agentAddress;
        this.agentPort = agentPort;
    }

    public AgentRemoteValue sendCommand(String cmd, int version, AgentRemoteValue args)
        throws AgentRemoteException, AgentConnectionException {
        AgentDaemon daemon = AgentDaemon.getDaemon(agentAddress, agentPort);
        if (daemon == null) {
            throw new AgentConnectionException("No agent answers at " + agentAddress + ":" +
                                               agentPort);
        }
        try {
            return wire(daemon.dispatchCommand(cmd, wire(args)));
        } catch (IOException e) {
            throw new AgentConnectionException("Unable to pass " + cmd + ": " + e);
        }
    }

    private static AgentRemoteValue wire(AgentRemoteValue val) throws IOException {
        ByteArrayOutputStream bOs = new ByteArrayOutputStream();
        val.toStream(new DataOutputStream(bOs));
        return AgentRemoteValue.fromStream(
            new DataInputStream(new ByteArrayInputStream(bOs.toByteArray())));
    }
}
