/*
 * Checks the server-to-agent path for response-time commands with two live agent daemons. One is
 * reached over the legacy connection and one over the proxy transport, chosen by the boolean in
 * each server's Agent record. The client factory picks a client class per service. RtManager's
 * enable, disable and update calls set the service flags in EAM_SERVICE and push schedules to the
 * matching agent, and resource events drive the same scheduling. Servers 3 and 4 give the failure
 * cases: an agent port with no daemon, and no agent at all.
 */
package com.pelrazo.hq.rt.agent.server;

import static com.pelrazo.hq.rt.RtServerFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrazo.hq.rt.RtServerFixture;
import com.pelrazo.hq.rt.agent.client.LegacyRtCommandsClientImpl;
import com.pelrazo.hq.rt.agent.client.RtCommandsClient;
import com.pelrazo.hq.rt.agent.client.RtCommandsClientFactory;
import com.pelrazo.hq.rt.agent.client.RtCommandsClientImpl;
import com.pelrazo.hq.rt.agent.commands.RtPlugin_args;
import com.pelrazo.hq.rt.example.AgentHost;
import com.pelrazo.hq.rt.shared.RtManagerLocal;
import com.pelrazo.hq.rt.shared.RtManagerUtil;

import java.nio.file.Path;
import java.util.Arrays;

import org.hyperic.hq.agent.server.AgentDaemon;
import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.appdef.server.session.Inventory;
import org.hyperic.hq.appdef.server.session.ResourceRefreshZevent;
import org.hyperic.hq.appdef.server.session.ResourceUpdatedZevent;
import org.hyperic.hq.appdef.server.session.Service;
import org.hyperic.hq.appdef.shared.AgentNotFoundException;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.server.session.AuthzSubjectManagerEJBImpl;
import org.hyperic.hq.bizapp.shared.AllConfigResponses;
import org.hyperic.hq.product.PluginException;
import org.hyperic.hq.zevents.ZeventManager;
import org.hyperic.util.config.ConfigResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Service 10 runs on server 1, whose agent is on the legacy connection; service 20 on server 2,
 * whose agent is on the proxy transport.
 */
class RtServerToAgentTest {

    @TempDir
    Path dir;

    /**
     * The overlord subject is used for every manager call and as the user on the enqueued events.
     */
    private final AuthzSubject subject = AuthzSubjectManagerEJBImpl.getOne().getOverlordPojo();
    private AgentDaemon legacyAgent, proxyAgent;
    private RtCommandsServer legacyServer, proxyServer;
    private RtManagerLocal rtMan;

    private static AppdefEntityID service(int id) {
        return new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, id);
    }

    private static ConfigResponse config(String logDir) {
        ConfigResponse c = new ConfigResponse();
        c.setValue("responsetime.logDir", logDir);
        return c;
    }

    @BeforeEach
    void startHosts() throws Exception {
        RtServerFixture.start();
        legacyAgent = new AgentDaemon(AgentHost.bootProperties(dir + "/legacy", 7101));
        legacyServer = new RtCommandsServer();
        legacyAgent.startup(legacyServer);
        proxyAgent = new AgentDaemon(AgentHost.bootProperties(dir + "/proxy", 7102));
        proxyServer = new RtCommandsServer();
        proxyAgent.startup(proxyServer);
        // The ports must match the daemons above: false sends service 10's commands over the
        // legacy connection, and true sends service 20's over the proxy transport.
        Inventory.addServer(1, "web01", "Web Server Host", new Agent("localhost", 7101, false));
        Inventory.addServer(2, "web02", "Web Server Host", new Agent("localhost", 7102, true));
        // Port 7199 has no daemon, so commands for service 30 cannot connect.
        Inventory.addServer(3, "web03", "Web Server Host", new Agent("localhost", 7199, false));
        // A null agent leaves service 40 with no agent to reach.
        Inventory.addServer(4, "web04", "Web Server Host", null);
        // Each service's inventory config names its own log folder; the event and update tests
        // expect these values on the agent rather than the ones passed in.
        Inventory.addService(10, 1, "web01 shop", "Web Server", config("/logs/10"));
        Inventory.addService(20, 2, "web02 shop", "Web Server", config("/logs/20"));
        Inventory.addService(30, 3, "web03 shop", "Web Server", config("/logs/30"));
        Inventory.addService(40, 4, "web04 shop", "Web Server", config("/logs/40"));
        rtMan = RtManagerUtil.getLocalHome().create();
    }

    @AfterEach
    void stopAgents() {
        // Both daemons are shut down so ports 7101 and 7102 are free for the next test's setup.
        legacyAgent.shutdown();
        proxyAgent.shutdown();
    }

    /** What the agent's schedule thread holds for an ident: null, or its log folder and type. */
    private static java.util.List schedule(RtCommandsServer server, String ident)
        throws Exception {
        RtPlugin_args args = ((RtScheduleThread)RtCommandsServerTest.field(server, "scheduleObject"))
            .getSchedule(ident);
        return (args == null) ? null
            : Arrays.asList(args.getConfigResponse().getValue("responsetime.logDir"),
                            args.getType());
    }

    /**
     * The column name is joined into the SQL text, while the ID is bound as a parameter.
     */
    private boolean flag(int id, String column) throws Exception {
        return (Boolean)rows("SELECT " + column + " FROM EAM_SERVICE WHERE ID = ?", id)
            .get(0)[0];
    }

    @Test
    void commandsReachAgentOverBothTransports() throws Exception {
        // Each case lists the service, the agent-side server it should reach, and the client class
        // the factory must return for that transport.
        Object[][] cases = { { service(10), legacyServer, LegacyRtCommandsClientImpl.class },
                             { service(20), proxyServer, RtCommandsClientImpl.class } };
        for (Object[] c : cases) {
            RtCommandsClient client =
                RtCommandsClientFactory.getInstance().getClient((AppdefEntityID)c[0]);
            assertInstanceOf((Class)c[2], client);
            RtCommandsServer agentServer = (RtCommandsServer)c[1];
            String id = ((AppdefEntityID)c[0]).getId().toString();

            // The full cycle runs per transport: schedule /a in service mode, reschedule to /b,
            // then unschedule, checking the agent's table at each step.
            client.scheduleRt(id, "Web Server", config("/a"), Boolean.FALSE, Boolean.TRUE);
            assertTrue(client.isEnabled(id, "Web Server", false));
            assertFalse(client.isEnabled(id, "Web Server", true));
            // The reschedule keeps the ident and type and only swaps the log folder to /b.
            client.reScheduleRt(id, "Web Server", config("/b"), Boolean.FALSE);
            assertEquals(Arrays.asList("/b", "Web Server"),
                         schedule(agentServer, id + "false"));
            client.unscheduleRt(id, Boolean.FALSE);
            assertFalse(client.isEnabled(id, "Web Server", false));
            assertNull(schedule(agentServer, id + "false"));
        }
        // Both no agent on server 4 and no service 99 in the inventory fail at client lookup.
        assertThrows(AgentNotFoundException.class,
                     () -> RtCommandsClientFactory.getInstance().getClient(service(40)));
        assertThrows(AgentNotFoundException.class,
                     () -> RtCommandsClientFactory.getInstance().getClient(service(99)));
    }

    @Test
    void enableRtPluginSetsFlagAndSchedulesOnAgent() throws Exception {
        // Service mode sets SERVICE_RT, leaves ENDUSER_RT false, and schedules 10false with the
        // given config.
        rtMan.enableRtPlugin(subject, service(10), config("/x"), Boolean.FALSE);
        assertTrue(flag(10, "SERVICE_RT"));
        assertFalse(flag(10, "ENDUSER_RT"));
        assertEquals(Arrays.asList("/x", "Web Server"), schedule(legacyServer, "10false"));
        // COLLECTIPS reaches the agent as "true" even though enableRtPlugin takes no such
        // argument.
        assertEquals("true",
                     legacyAgent.getStorageProvider().getValue(RtCommandsService.COLLECTIPS));

        // End-user mode sets ENDUSER_RT and schedules the "true" ident on the proxy agent.
        rtMan.enableRtPlugin(subject, service(20), config("/y"), Boolean.TRUE);
        assertTrue(flag(20, "ENDUSER_RT"));
        assertEquals(Arrays.asList("/y", "Web Server"), schedule(proxyServer, "20true"));

        // Nothing listens on 7199, so enabling service 30 fails with this message.
        PluginException e = assertThrows(PluginException.class,
            () -> rtMan.enableRtPlugin(subject, service(30), config("/z"), Boolean.FALSE));
        assertEquals("Could not connect to agent", e.getMessage());
    }

    @Test
    void disableRtPluginUnschedulesAndClearsFlag() throws Exception {
        // Both modes are enabled, then only service mode is disabled: its flag and schedule go,
        // while the end-user ones stay.
        rtMan.enableRtPlugin(subject, service(10), config("/x"), Boolean.FALSE);
        rtMan.enableRtPlugin(subject, service(10), config("/x"), Boolean.TRUE);
        rtMan.disableRtPlugin(subject, service(10), Boolean.FALSE);
        assertFalse(flag(10, "SERVICE_RT"));
        assertTrue(flag(10, "ENDUSER_RT"));
        assertNull(schedule(legacyServer, "10false"));
        assertNotNull(schedule(legacyServer, "10true"));

        rtMan.enableRtPlugin(subject, service(20), config("/y"), Boolean.FALSE);
        rtMan.enableRtPlugin(subject, service(20), config("/y"), Boolean.TRUE);
        // The form taking only a service value removes both idents.
        rtMan.disableRtPlugin(subject, new Service(20).getServiceValue());
        assertNull(schedule(proxyServer, "20false"));
        assertNull(schedule(proxyServer, "20true"));
    }

    @Test
    void updateCollectionReschedulesWithInventoryConfig() throws Exception {
        rtMan.enableRtPlugin(subject, service(10), config("/x"), Boolean.FALSE);
        // The inventory config is changed after enabling, then update is called with yet another
        // config, and the agent gets the inventory one.
        Inventory.setConfig(service(10), config("/stored"));
        rtMan.updateCollection(subject, service(10), config("/passed"), false);
        assertEquals(Arrays.asList("/stored", "Web Server"),
                     schedule(legacyServer, "10false"));
    }

    @Test
    void startupListenerFollowsEventsAndDeletes() throws Exception {
        ZeventManager events = ZeventManager.getInstance();
        Integer user = subject.getId();
        // With all three flags true, both idents are scheduled using the inventory folder
        // /logs/10; each check runs straight after enqueueing, with no wait.
        events.enqueueEvent(new ResourceUpdatedZevent(user, service(10),
                                                      new AllConfigResponses(true, true, true)));
        assertEquals(Arrays.asList("/logs/10", "Web Server"),
                     schedule(legacyServer, "10false"));
        assertNotNull(schedule(legacyServer, "10true"));

        // With all flags false, the existing schedules are left untouched.
        events.enqueueEvent(new ResourceUpdatedZevent(user, service(10),
                                                      new AllConfigResponses(false, false, false)));
        assertNotNull(schedule(legacyServer, "10false"));

        // With only the first flag true, both modes are unscheduled.
        events.enqueueEvent(new ResourceUpdatedZevent(user, service(10),
                                                      new AllConfigResponses(true, false, false)));
        assertNull(schedule(legacyServer, "10false"));
        assertNull(schedule(legacyServer, "10true"));

        // Service RT is turned on in the inventory, and a refresh event then schedules 20false
        // from the inventory config.
        new Service(20).setServiceRt(true);
        events.enqueueEvent(new ResourceRefreshZevent(user, service(20)));
        assertEquals(Arrays.asList("/logs/20", "Web Server"),
                     schedule(proxyServer, "20false"));

        // Deleting the resource unschedules it on the agent.
        Inventory.deleteResource(service(20));
        assertNull(schedule(proxyServer, "20false"));
    }
}
