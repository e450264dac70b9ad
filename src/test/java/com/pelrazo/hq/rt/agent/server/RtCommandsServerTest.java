/*
 * Drives the agent-side RT command server through a real agent daemon. Each test starts a daemon
 * on port 7001 with fresh storage, dispatches rt: commands, and checks three places the result
 * shows up: the isEnabled command's answer, the schedule thread's in-memory table, and the agent's
 * storage as read by a separate RtSchedule. Schedules are keyed by service ID followed by the
 * end-user flag, so ID 42 in service mode is "42false". The reflection and argument helpers are
 * package-visible and shared with the other agent tests here.
 */
package com.pelrazo.hq.rt.agent.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrazo.hq.rt.RtConstants;
import com.pelrazo.hq.rt.agent.client.RtCommandsClient;
import com.pelrazo.hq.rt.agent.commands.RtPluginDisable_args;
import com.pelrazo.hq.rt.agent.commands.RtPlugin_args;
import com.pelrazo.hq.rt.example.AgentHost;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Properties;

import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.hq.agent.server.AgentDaemon;
import org.hyperic.util.config.ConfigResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RtCommandsServerTest {

    /**
     * A fresh folder per test means no stored schedule carries between tests; the restart test
     * reuses it within one test to show that schedules survive.
     */
    @TempDir
    Path storageDir;

    private AgentDaemon agent;
    private RtCommandsServer server;

    /**
     * Each test gets a new daemon and server, and the AfterEach shutdown frees port 7001 for the
     * next one.
     */
    @BeforeEach
    void startAgent() throws Exception {
        agent = new AgentDaemon(AgentHost.bootProperties(storageDir.toString(), 7001));
        server = new RtCommandsServer();
        agent.startup(server);
    }

    @AfterEach
    void stopAgent() {
        agent.shutdown();
    }

    /**
     * collectIPs may be null; only the scheduleRt test passes TRUE and checks that it is stored.
     */
    static AgentRemoteValue scheduleArgs(String id, String dir, boolean enduser,
                                         Boolean collectIPs) throws Exception {
        ConfigResponse config = new ConfigResponse();
        config.setValue("responsetime.logDir", dir);
        RtPlugin_args args = new RtPlugin_args();
        args.setConfig(id, "Web Server", config, Boolean.valueOf(enduser), collectIPs);
        return args;
    }

    /**
     * Asks the agent through the same command path the server uses; an empty config is enough for
     * this query, and the answer is read from the EUENABLED value.
     */
    private boolean isEnabled(String id, boolean enduser) throws Exception {
        RtPlugin_args args = new RtPlugin_args();
        args.setConfig(id, "Web Server", new ConfigResponse(), Boolean.valueOf(enduser));
        return Boolean.valueOf(agent.dispatchCommand("rt:isEnabled", args)
                               .getValue(RtConstants.EUENABLED)).booleanValue();
    }

    /**
     * getDeclaredField searches only the object's own class, so the named field must be declared
     * there and not in a superclass.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private RtScheduleThread scheduleThread() throws Exception {
        return (RtScheduleThread)field(server, "scheduleObject");
    }

    /**
     * A fresh RtSchedule over the agent's storage shows that the ident was written to storage, not
     * just held in memory.
     */
    private boolean stored(String ident) throws Exception {
        return new RtSchedule(agent.getStorageProvider(), new Properties()).findRt(ident);
    }

    @Test
    void startupRegistersServiceRunsThreadsAndRestoresSchedules() throws Exception {
        // The command service must be the one registered with the transport, so remote clients
        // reach this server.
        assertSame(field(server, "rtCommandsService"),
                   agent.getAgentTransportLifecycle().getService(RtCommandsClient.class));
        Thread sender = (Thread)field(server, "senderThread");
        Thread schedule = (Thread)field(server, "scheduleThread");
        assertTrue(sender.isAlive());
        assertTrue(schedule.isAlive());

        // One ident is scheduled, then the daemon is shut down and both threads get up to five
        // seconds each to end.
        agent.dispatchCommand("rt:scheduleRt", scheduleArgs("42", "/logs", false, null));
        agent.shutdown();
        sender.join(5000);
        schedule.join(5000);
        assertFalse(sender.isAlive());
        assertFalse(schedule.isAlive());

        // With the same storage folder and port, the new daemon must reload "42false" from storage
        // with its log folder intact.
        agent = new AgentDaemon(AgentHost.bootProperties(storageDir.toString(), 7001));
        server = new RtCommandsServer();
        agent.startup(server);
        assertTrue(isEnabled("42", false));
        assertEquals("/logs", scheduleThread().getSchedule("42false").getConfigResponse()
                     .getValue("responsetime.logDir"));
    }

    @Test
    void scheduleRtEnablesTheIdentAndStoresCollectIPs() throws Exception {
        AgentRemoteValue res =
            agent.dispatchCommand("rt:scheduleRt", scheduleArgs("42", "/logs", false, Boolean.TRUE));
        assertNotNull(res);
        assertTrue(isEnabled("42", false));
        // The service-mode schedule leaves the end-user ident 42true disabled.
        assertFalse(isEnabled("42", true));
        // The ident is both persisted and held by the schedule thread.
        assertTrue(stored("42false"));
        assertNotNull(scheduleThread().getSchedule("42false"));
        // Passing collectIPs TRUE stores "true" under the agent-wide COLLECTIPS key.
        assertEquals("true", agent.getStorageProvider().getValue(RtCommandsService.COLLECTIPS));

        AgentRemoteValue noId = scheduleArgs("42", "/logs", false, null);
        // A null ID is rejected with exactly this message.
        noId.setValue("ID", null);
        assertEquals("Service ID not given",
                     assertThrows(AgentRemoteException.class,
                                  () -> agent.dispatchCommand("rt:scheduleRt", noId))
                     .getMessage());
    }

    @Test
    void unscheduleRtRemovesScheduleAndUnknownIdChangesNothing() throws Exception {
        agent.dispatchCommand("rt:scheduleRt", scheduleArgs("42", "/logs", false, null));
        agent.dispatchCommand("rt:scheduleRt", scheduleArgs("43", "/logs", false, null));

        // Unscheduling 42 in service mode removes it from memory and storage but leaves 43 in
        // place.
        RtPluginDisable_args off = new RtPluginDisable_args();
        off.setConfig("42", Boolean.FALSE);
        agent.dispatchCommand("rt:unscheduleRt", off);
        assertFalse(isEnabled("42", false));
        assertNull(scheduleThread().getSchedule("42false"));
        assertFalse(stored("42false"));
        assertTrue(stored("43false"));

        // An ID that was never scheduled is ignored: no exception is thrown, and 43 stays
        // scheduled.
        RtPluginDisable_args never = new RtPluginDisable_args();
        never.setConfig("99", Boolean.FALSE);
        agent.dispatchCommand("rt:unscheduleRt", never);
        assertTrue(isEnabled("43", false));
        assertNotNull(scheduleThread().getSchedule("43false"));
    }

    @Test
    void reScheduleRtReplacesConfigOnlyForScheduledIdent() throws Exception {
        agent.dispatchCommand("rt:scheduleRt", scheduleArgs("42", "/old", false, null));
        // reScheduleRt replaces the config of an ident that is already scheduled.
        agent.dispatchCommand("rt:reScheduleRt", scheduleArgs("42", "/new", false, null));
        assertEquals("/new", scheduleThread().getSchedule("42false").getConfigResponse()
                     .getValue("responsetime.logDir"));

        // For an ident that was never scheduled, reScheduleRt creates nothing.
        agent.dispatchCommand("rt:reScheduleRt", scheduleArgs("50", "/new", false, null));
        assertNull(scheduleThread().getSchedule("50false"));
        assertFalse(isEnabled("50", false));
    }

    @Test
    void isEnabledAnswersPerModeAndUnknownCommandFails() throws Exception {
        assertFalse(isEnabled("42", false));
        // Scheduling in end-user mode enables only the "true" ident, and the service-mode answer
        // stays false.
        agent.dispatchCommand("rt:scheduleRt", scheduleArgs("42", "/logs", true, null));
        assertTrue(isEnabled("42", true));
        assertFalse(isEnabled("42", false));

        // Calling the server directly with an unknown command name fails, and the message includes
        // that name.
        assertEquals("Unknown command: rt:bogus",
                     assertThrows(AgentRemoteException.class,
                                  () -> server.dispatchCommand("rt:bogus",
                                                               new AgentRemoteValue(),
                                                               null, null)).getMessage());
    }
}
