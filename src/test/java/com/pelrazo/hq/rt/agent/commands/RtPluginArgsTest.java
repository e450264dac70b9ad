/*
 * Checks that RtPlugin_args and RtPluginDisable_args read their values back correctly after an
 * AgentRemoteValue has been written to a byte stream and read again, as it would travel to an
 * agent. It also checks that missing or unreadable fields are refused with AgentRemoteException.
 */
package com.pelrazo.hq.rt.agent.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.util.config.ConfigResponse;
import org.junit.jupiter.api.Test;

class RtPluginArgsTest {

    /**
     * A round trip through toStream and fromStream makes the tests read what the receiving side
     * would get, not the sender's own object.
     */
    private static AgentRemoteValue received(AgentRemoteValue sent) throws Exception {
        ByteArrayOutputStream bOs = new ByteArrayOutputStream();
        sent.toStream(new DataOutputStream(bOs));
        return AgentRemoteValue.fromStream(
            new DataInputStream(new ByteArrayInputStream(bOs.toByteArray())));
    }

    @Test
    void scheduleArgumentsReadBackFromReceivedValue() throws Exception {
        ConfigResponse config = new ConfigResponse();
        config.setValue("responsetime.logDir", "/var/log/shop");
        RtPlugin_args sent = new RtPlugin_args();
        // The five-argument setConfig also sets the collect-IPs flag; the four-argument form
        // further down leaves it out.
        sent.setConfig("42", "Web Server", config, Boolean.TRUE, Boolean.FALSE);

        RtPlugin_args args = new RtPlugin_args(received(sent));
        assertEquals(Integer.valueOf(42), args.getID());
        assertEquals("Web Server", args.getType());
        assertEquals("/var/log/shop", args.getConfigResponse().getValue("responsetime.logDir"));
        assertEquals(Boolean.TRUE, args.getEndUser());
        assertEquals(Boolean.FALSE, args.getCollectIPs());
        // For id 42 with end-user on, the ident is expected to read 42true.
        assertEquals("42true", args.getRtIdent());

        RtPlugin_args noIPs = new RtPlugin_args();
        noIPs.setConfig("42", "Web Server", config, Boolean.FALSE);
        // Without the fifth argument, the received collect-IPs value is null rather than false.
        assertNull(new RtPlugin_args(received(noIPs)).getCollectIPs());
    }

    @Test
    void missingIdOrTypeOrBadConfigIsRefused() throws Exception {
        RtPlugin_args sent = new RtPlugin_args();
        sent.setConfig("42", "Web Server", new ConfigResponse(), Boolean.FALSE);

        AgentRemoteValue noId = received(sent);
        // Each case starts from a fresh received copy, so blanking one field does not carry into
        // the next case.
        noId.setValue("ID", null);
        assertEquals("Service ID not given",
                     assertThrows(AgentRemoteException.class,
                                  () -> new RtPlugin_args(noId)).getMessage());

        AgentRemoteValue noType = received(sent);
        noType.setValue("type", null);
        assertEquals("Plugin type not given",
                     assertThrows(AgentRemoteException.class,
                                  () -> new RtPlugin_args(noType)).getMessage());

        AgentRemoteValue badConfig = received(sent);
        // A config string that the constructor cannot turn into a ConfigResponse must be refused
        // too; only the exception type is checked.
        badConfig.setValue("config", "bm90IGEgY29uZmln");
        assertThrows(AgentRemoteException.class, () -> new RtPlugin_args(badConfig));

        // The disable arguments here carry no ID at all and must fail with the same message as the
        // schedule arguments.
        AgentRemoteValue noDisableId = new AgentRemoteValue();
        noDisableId.setValue("enduser", "true");
        assertEquals("Service ID not given",
                     assertThrows(AgentRemoteException.class,
                                  () -> new RtPluginDisable_args(noDisableId)).getMessage());
    }
}
