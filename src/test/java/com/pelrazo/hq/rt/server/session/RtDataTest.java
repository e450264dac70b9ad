/*
 * Checks how incoming response-time stats are stored and purged. There is one EAM_SERVICE_REQUEST
 * row per service and URL, one EAM_REQUEST_STAT row per stat, and EAM_STAT_ERRORS rows linking a
 * stat to EAM_ERROR_CODE entries. Stats arrive either as an object message on the JMS queue,
 * handled asynchronously, or directly through addData, which the delete test reads back without
 * waiting. As the assertions show, the stat(...) arguments are service ID, URL, type, min, max,
 * count, begin and end.
 */
package com.pelrazo.hq.rt.server.session;

import static com.pelrazo.hq.rt.RtServerFixture.awaitCount;
import static com.pelrazo.hq.rt.RtServerFixture.count;
import static com.pelrazo.hq.rt.RtServerFixture.rows;
import static com.pelrazo.hq.rt.RtServerFixture.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelrazo.hq.rt.RtServerFixture;
import com.pelrazo.hq.rt.shared.MonitorRTUtil;
import com.pelrazo.hq.rt.shared.RtManagerLocal;
import com.pelrazo.hq.rt.shared.RtManagerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.hyperic.hq.product.RtStat;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RtDataTest {

    @BeforeEach
    void start() throws Exception {
        RtServerFixture.start();
    }

    /**
     * Sends the whole list as one object message in a non-transacted, auto-acknowledged session;
     * the connection is closed in finally even if sending fails.
     */
    private static void sendToQueue(List stats) throws Exception {
        QueueConnection conn = MonitorRTUtil.getQueueConnection(new Hashtable());
        try {
            QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createSender(MonitorRTUtil.getQueue(new Hashtable()))
                .send(session.createObjectMessage(new ArrayList(stats)));
        } finally {
            conn.close();
        }
    }

    @Test
    void addDataThroughQueueStoresRequestsStatsAndErrors() throws Exception {
        // Min 100, max 300 and count 4; the stored TOTAL below is 800, which is count 4 times the
        // midpoint 200.
        RtStat errors = stat(10, "/shop/cart", 2, 100, 300, 4, 1000, 2000);
        errors.getStatus().put(Integer.valueOf(404), Integer.valueOf(3));
        errors.getStatus().put(Integer.valueOf(500), Integer.valueOf(1));
        // A status below 300 is given too, but only 404 and 500 end up stored as errors.
        errors.getStatus().put(Integer.valueOf(299), Integer.valueOf(2));
        // The address is stored without the part after the slash.
        errors.setIp("10.0.0.1/80");
        // With no timing, NaN min and max come back as -1 in every timing column, while the count
        // of 2 is kept.
        RtStat noTiming = stat(10, "/shop/index.html", 2, Double.NaN, Double.NaN, 2, 1000, 2000);
        sendToQueue(Arrays.asList(errors, noTiming));
        // Queue delivery is asynchronous, so the test waits for both stat rows.
        awaitCount(2, "SELECT COUNT(*) FROM EAM_REQUEST_STAT");

        assertEquals(2, count("SELECT COUNT(*) FROM EAM_SERVICE_REQUEST WHERE SERVICEID = 10"));
        Object[] cart = rows("SELECT rstat.MIN, rstat.MAX, rstat.TOTAL, rstat.COUNT, " +
                             "rstat.IPADDR, rstat.ID FROM EAM_REQUEST_STAT rstat, " +
                             "EAM_SERVICE_REQUEST svcreq WHERE svcreq.ID = rstat.SVCREQ_ID " +
                             "AND svcreq.URL = '/shop/cart'").get(0);
        assertEquals(Arrays.asList(100.0, 300.0, 800.0, 4, "10.0.0.1"),
                     Arrays.asList(cart).subList(0, 5));
        Object[] index = rows("SELECT rstat.MIN, rstat.MAX, rstat.TOTAL, rstat.COUNT " +
                              "FROM EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " +
                              "WHERE svcreq.ID = rstat.SVCREQ_ID AND " +
                              "svcreq.URL = '/shop/index.html'").get(0);
        assertEquals(Arrays.asList(-1.0, -1.0, -1.0, 2), Arrays.asList(index));
        // Error rows hang off the cart stat by its ID, each with its code's count.
        assertEquals(Arrays.asList(Arrays.asList(404, 3), Arrays.asList(500, 1)),
                     codes(rows("SELECT ec.CODE, se.COUNT FROM EAM_STAT_ERRORS se, " +
                                "EAM_ERROR_CODE ec WHERE se.ERROR_ID = ec.ID AND " +
                                "se.REQSTAT_ID = ? ORDER BY ec.CODE", cart[5])));

        // A later stat for the same URL adds a stat row but reuses the existing request row,
        // giving 3 stats and still 2 requests.
        sendToQueue(Arrays.asList(stat(10, "/shop/cart", 2, 50, 60, 1, 3000, 4000)));
        awaitCount(3, "SELECT COUNT(*) FROM EAM_REQUEST_STAT");
        assertEquals(3, count("SELECT COUNT(*) FROM EAM_REQUEST_STAT"));
        assertEquals(2, count("SELECT COUNT(*) FROM EAM_SERVICE_REQUEST"));
    }

    /**
     * Turns each row array into a list so rows compare by value.
     */
    private static List codes(List<Object[]> rows) {
        List res = new ArrayList();
        for (Object[] row : rows) {
            res.add(Arrays.asList(row));
        }
        return res;
    }

    @Test
    void deleteRequestInfoPurgesRangeThenOrphanedRequests() throws Exception {
        RtStat old = stat(10, "/old", 2, 1, 2, 1, 1000, 2000);
        old.getStatus().put(Integer.valueOf(404), Integer.valueOf(1));
        RtManagerLocal rtMan = RtManagerUtil.getLocalHome().create();
        // Four stats: /old and the first /shared in 1000-2000, the second /shared near 10000000,
        // and /late for service 11 near 20000000.
        rtMan.addData(Arrays.asList(old, stat(10, "/shared", 2, 1, 2, 1, 1000, 2000),
                                    stat(10, "/shared", 2, 1, 2, 1, 10000000, 10000500),
                                    stat(11, "/late", 2, 1, 2, 1, 20000000, 20000500)));

        // The range 0-5000 removes both early stats and the 404 error row; /old is left with no
        // stats and is deleted, so the call returns 1, while /shared survives through its later
        // stat.
        assertEquals(1, rtMan.deleteRequestInfo(0, 5000));
        assertEquals(0, count("SELECT COUNT(*) FROM EAM_STAT_ERRORS"));
        assertEquals(2, count("SELECT COUNT(*) FROM EAM_REQUEST_STAT"));
        assertEquals(2, count("SELECT COUNT(*) FROM EAM_SERVICE_REQUEST"));

        // The remote home, the local home and the bean itself behave the same way here; this range
        // empties /shared, and its request row goes too.
        assertEquals(1, RtManagerUtil.getHome().create().deleteRequestInfo(9000000, 10000600));
        // With -1, -1 the remaining /late stat and its request go as well, leaving both tables
        // empty.
        assertEquals(1, RtManagerEJBImpl.getOne().deleteRequestInfo(-1, -1));
        assertEquals(0, count("SELECT COUNT(*) FROM EAM_REQUEST_STAT"));
        assertEquals(0, count("SELECT COUNT(*) FROM EAM_SERVICE_REQUEST"));
    }
}
