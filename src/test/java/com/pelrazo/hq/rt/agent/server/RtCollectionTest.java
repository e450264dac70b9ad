/*
 * Runs response-time collection end to end. A real agent daemon hosts the RT command server, and
 * the inventory gets two services on that agent. Update events make the server schedule both
 * services on the agent, and a direct collect() call parses an access log into stats that reach
 * the database through the queue. Queries then check per-URL summaries, stored error codes and
 * client addresses, and a second collect checks that only appended lines are sent. A second test
 * checks that the sender keeps a batch when the queue lookup fails.
 */
package com.pelrazo.hq.rt.agent.server;

import static com.pelrazo.hq.rt.RtServerFixture.awaitCount;
import static com.pelrazo.hq.rt.RtServerFixture.count;
import static com.pelrazo.hq.rt.RtServerFixture.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrazo.hq.rt.RtServerFixture;
import com.pelrazo.hq.rt.example.AgentHost;
import com.pelrazo.hq.rt.shared.PerformanceSummary;
import com.pelrazo.hq.rt.shared.RtManagerUtil;
import com.pelrazo.hq.rt.shared.Segment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.InitialContext;

import org.hyperic.hq.agent.server.AgentDaemon;
import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.appdef.server.session.Inventory;
import org.hyperic.hq.appdef.server.session.ResourceUpdatedZevent;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityValue;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.server.session.AuthzSubjectManagerEJBImpl;
import org.hyperic.hq.bizapp.shared.AllConfigResponses;
import org.hyperic.hq.zevents.ZeventManager;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.pager.PageControl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RtCollectionTest {

    /**
     * A fresh folder per test holds the agent's storage and the log folders, so no schedule or log
     * carries into the next test.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void startServer() throws Exception {
        // The server-side fixture must run before the agent sends anything, because every check
        // below queries its tables.
        RtServerFixture.start();
    }

    /**
     * The service config has one key: the log folder the agent reads for this service.
     */
    private static ConfigResponse logConfig(Path logDir) {
        ConfigResponse c = new ConfigResponse();
        c.setValue("responsetime.logDir", logDir.toString());
        return c;
    }

    /**
     * Flattens a summary into URL name, request count, and then the low, peak and average of the
     * second segment (index 1), in that order, which differs from the order in the query tests'
     * helper.
     */
    private static List summary(Object o) {
        PerformanceSummary p = (PerformanceSummary)o;
        return Arrays.asList(p.getMe().getName(), p.getRequestCount(),
                             ((Segment)p.getLow().getSegments().get(1)).getValue(),
                             ((Segment)p.getPeak().getSegments().get(1)).getValue(),
                             ((Segment)p.getAvg().getSegments().get(1)).getValue());
    }

    @Test
    void collectedLogReachesServerOnceAndBadScheduleDoesNotStopOthers() throws Exception {
        // Port 7201 must match the Agent record given to server 1 below, so the server's commands
        // reach this daemon.
        AgentDaemon agent = new AgentDaemon(AgentHost.bootProperties(dir + "/agent", 7201));
        RtCommandsServer server = new RtCommandsServer();
        agent.startup(server);
        try {
            Path logs = Files.createDirectories(dir.resolve("logs"));
            Inventory.addServer(1, "web01", "Web Server Host", new Agent("localhost", 7201, false));
            // Service 9 points at a folder that is never created, so its schedule's log read
            // fails, and service 10 must still be collected.
            Inventory.addService(9, 1, "web01 broken", "Web Server",
                                 logConfig(dir.resolve("missing")));
            Inventory.addService(10, 1, "web01 shop", "Web Server", logConfig(logs));
            AuthzSubject subject = AuthzSubjectManagerEJBImpl.getOne().getOverlordPojo();
            AppdefEntityID svc = new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, 10);
            // Both services get an update event, so the server pushes a schedule to the agent for
            // each, and collect() below walks both.
            for (int id : new int[] { 9, 10 }) {
                ZeventManager.getInstance().enqueueEvent(new ResourceUpdatedZevent(
                    subject.getId(), new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, id),
                    new AllConfigResponses(true, true, false)));
            }

            Path log = logs.resolve("access.log");
            // The fourth field is the time taken and the fifth the status: /index.html takes 120,
            // 80 and 100, /cart takes 300 and 500, and the 500 line carries status 404.
            Files.write(log, Arrays.asList("1000 10.0.0.5 /index.html 120 200",
                                           "1001 10.0.0.6 /index.html 80 200",
                                           "1002 10.0.0.5 /cart 300 200",
                                           "1003 10.0.0.7 /cart 500 404",
                                           "1004 10.0.0.5 /index.html 100 200"));
            // Reflection pulls out the running schedule object, so collection can be triggered
            // directly from the test.
            RtScheduleThread schedule = (RtScheduleThread)RtCommandsServerTest.field(server, "scheduleObject");
            schedule.collect();
            // Stats travel asynchronously, so the test waits for one row per URL: two URLs give
            // two rows.
            awaitCount(2, "SELECT COUNT(*) FROM EAM_REQUEST_STAT");

            // Page 0 with size -1 returns every URL, and sort 24 ascending puts /cart before
            // /index.html.
            PageControl byUrl = new PageControl(0, -1, 24, true);
            List perf = RtManagerUtil.getLocalHome().create().getServicesPerformance(
                subject, new AppdefEntityValue(svc, subject), 0, 10000, byUrl);
            // /cart has 2 requests, low 300, peak 500 and average (300 + 500) / 2 = 400.
            assertEquals(Arrays.asList("/cart", 2, 300.0, 500.0, 400.0), summary(perf.get(0)));
            // /index.html has 3 requests, low 80, peak 120 and average (120 + 80 + 100) / 3 = 100.
            assertEquals(Arrays.asList("/index.html", 3, 80.0, 120.0, 100.0),
                         summary(perf.get(1)));
            // Only the 404 from the line stamped 1003 is stored as an error code.
            assertEquals(Arrays.asList(404), Arrays.asList(
                RtServerFixture.rows("SELECT ec.CODE FROM EAM_STAT_ERRORS se, EAM_ERROR_CODE ec " +
                                     "WHERE se.ERROR_ID = ec.ID").get(0)));
            assertEquals("10.0.0.7", RtServerFixture.rows(
                "SELECT MAX(IPADDR) FROM EAM_REQUEST_STAT").get(0)[0]);

            // Appending one line means the second collect has just that line to send.
            Files.write(log, Arrays.asList("2000 10.0.0.5 /cart 10 200"),
                        StandardOpenOption.APPEND);
            schedule.collect();
            // One new row appears, not a re-send of the first two.
            awaitCount(3, "SELECT COUNT(*) FROM EAM_REQUEST_STAT");
            perf = RtManagerUtil.getLocalHome().create().getServicesPerformance(
                subject, new AppdefEntityValue(svc, subject), 0, 10000, byUrl);
            // /cart now spans both rows: 3 requests, low 10, peak 500, average (300 + 500 + 10) /
            // 3 = 270.
            assertEquals(Arrays.asList("/cart", 3, 10.0, 500.0, 270.0), summary(perf.get(0)));
            // The summed counts are 5 + 1 = 6, so the first five lines were not counted twice.
            assertEquals(6, count("SELECT SUM(COUNT) FROM EAM_REQUEST_STAT"));
        } finally {
            // Shutdown runs in finally, so the agent is stopped even when an assertion fails.
            agent.shutdown();
        }
    }

    @Test
    void senderKeepsBatchItCouldNotSend() throws Exception {
        // The sender is built directly rather than through an agent, so send() can be called by
        // hand.
        RtSenderThread sender =
            new RtSenderThread(AgentHost.bootProperties(dir.toString(), 7202), null);
        // One stat for service 10, URL /kept, with count 1.
        sender.addStats(new ArrayList(Arrays.asList(stat(10, "/kept", 2, 1, 2, 1, 100, 200))));
        InitialContext naming = new InitialContext();
        // The bound queue is kept so it can be restored; unbinding it makes the sender's lookup
        // fail.
        Object queue = naming.lookup("queue/rtQueue");
        naming.unbind("queue/rtQueue");
        try {
            // A failed send returns false and leaves the one stat pending rather than dropping it.
            assertFalse(sender.send());
            assertEquals(1, sender.getPendingCount());
        } finally {
            // The queue is rebound in finally, so later sends and tests find it again.
            naming.bind("queue/rtQueue", queue);
        }
        // The retry delivers the kept batch and empties the pending list, and the row then shows
        // up under /kept.
        assertTrue(sender.send());
        assertEquals(0, sender.getPendingCount());
        awaitCount(1, "SELECT COUNT(*) FROM EAM_REQUEST_STAT");
        assertEquals(1, count("SELECT COUNT(*) FROM EAM_SERVICE_REQUEST WHERE URL = '/kept'"));
    }
}
