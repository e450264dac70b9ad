/*
 * Checks RtManager's read queries against eight stats loaded before each test. Service 10 has /a
 * type 2 twice (10-30 count 2 at 1000, 20-40 count 2 at 12000), /a type 1 (7-9 count 1), /b type 3
 * (5-15 count 1), /c type 2 (100-200 count 3) and an untimed /c row with count 9. Service 20 has
 * /a type 3 (50-70 count 1) and /d type 2 (1-3 count 4 at 21000). Each row's stored total is its
 * count times the midpoint of min and max, such as 40 for the first /a row, and the expected
 * averages below are sums of totals over sums of counts.
 */
package com.pelrazo.hq.rt.server.session;

import static com.pelrazo.hq.rt.RtServerFixture.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrazo.hq.rt.RtServerFixture;
import com.pelrazo.hq.rt.shared.PerformanceSummary;
import com.pelrazo.hq.rt.shared.ResourceInfo;
import com.pelrazo.hq.rt.shared.RtManagerLocal;
import com.pelrazo.hq.rt.shared.RtManagerUtil;
import com.pelrazo.hq.rt.shared.RtSvcReqValue;
import com.pelrazo.hq.rt.shared.Segment;
import com.pelrazo.hq.rt.shared.SegmentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hyperic.hq.appdef.server.session.Inventory;
import org.hyperic.hq.appdef.server.session.Server;
import org.hyperic.hq.appdef.server.session.Service;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityValue;
import org.hyperic.hq.appdef.shared.AppdefResourceTypeValue;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.server.session.AuthzSubjectManagerEJBImpl;
import org.hyperic.hq.product.RtStat;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.pager.PageControl;
import org.hyperic.util.pager.PageList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Service 10 ("Web Server") on server 1 and service 20 ("App Server") on server 2, both in
 * application 100.
 */
class RtQueryTest {

    private static final AppdefEntityID SVC10 = service(10);
    private static final AppdefEntityID SVC20 = service(20);
    private static final AppdefEntityID APP =
        new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_APPLICATION, 100);
    /**
     * The window covers all loaded stats; the latest one ends at 22000.
     */
    private static final long BEGIN = 0, END = 100000;

    private final AuthzSubject subject = AuthzSubjectManagerEJBImpl.getOne().getOverlordPojo();
    private RtManagerLocal rtMan;

    static AppdefEntityID service(int id) {
        return new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, id);
    }

    @BeforeEach
    void loadData() throws Exception {
        RtServerFixture.start();
        Inventory.addServer(1, "web01", "Web Server Host", null);
        Inventory.addServer(2, "app01", "App Server Host", null);
        Inventory.addService(10, 1, "web01 shop", "Web Server", new ConfigResponse());
        Inventory.addService(20, 2, "app01 shop", "App Server", new ConfigResponse());
        Inventory.addApplication(100, "shop", new int[] { 10, 20 });
        rtMan = RtManagerUtil.getLocalHome().create();
        rtMan.addData(Arrays.asList(stat(10, "/a", 2, 10, 30, 2, 1000, 2000),
                                    stat(10, "/a", 2, 20, 40, 2, 12000, 13000),
                                    stat(10, "/a", 1, 7, 9, 1, 1000, 2000),
                                    stat(10, "/b", 3, 5, 15, 1, 3000, 4000),
                                    stat(10, "/c", 2, 100, 200, 3, 5000, 6000),
                                    stat(10, "/c", 2, Double.NaN, Double.NaN, 9, 5000, 6000),
                                    stat(20, "/a", 3, 50, 70, 1, 1500, 2500),
                                    stat(20, "/d", 2, 1, 3, 4, 21000, 22000)));
    }

    private static PageControl pc(int page, int size, int sort, boolean asc) {
        return new PageControl(page, size, sort, asc);
    }

    /**
     * Segments are indexed by type minus one, so type 1 is element 0.
     */
    private static double seg(SegmentInfo info, int type) {
        return ((Segment)info.getSegments().get(type - 1)).getValue();
    }

    /** name, low, avg, peak and request count of a one-type summary */
    private static List summary(PerformanceSummary p, int type) {
        return Arrays.asList(p.getMe().getName(), seg(p.getLow(), type), seg(p.getAvg(), type),
                             seg(p.getPeak(), type), p.getRequestCount());
    }

    private static List names(List summaries) {
        List res = new ArrayList();
        for (Object o : summaries) {
            res.add(((PerformanceSummary)o).getMe().getName());
        }
        return res;
    }

    /**
     * Null segments are dropped; a summary left with exactly one segment yields its value,
     * otherwise the whole segment list, so mixed-type summaries show up as lists.
     */
    private static List avgs(List summaries) {
        List res = new ArrayList();
        for (Object o : summaries) {
            List segs = new ArrayList(((PerformanceSummary)o).getAvg().getSegments());
            segs.removeAll(Collections.singleton(null));
            res.add(segs.size() == 1 ? ((Segment)segs.get(0)).getValue() : segs);
        }
        return res;
    }

    @Test
    void rawDataByUrlAndTime() throws Exception {
        List urls = new ArrayList();
        for (Object v : rtMan.getUrlsForID(SVC10)) {
            urls.add(((RtSvcReqValue)v).getUrl());
        }
        // Each URL comes back once, in name order, even though /a has three rows.
        assertEquals(Arrays.asList("/a", "/b", "/c"), urls);

        // Only type 2 is included, so /a and /c appear and /b, which is type 3, does not.
        PageList data = rtMan.getUrlDataForID(SVC10, BEGIN, END, 2);
        assertEquals(2, data.size());
        RtStat a = (RtStat)data.get(0);
        // /a merges its two type-2 rows: min 10, max 40, total 40 + 60 = 100, count 4, from the
        // earliest begin 1000 to the latest end 13000.
        assertEquals(Arrays.asList("/a", 10.0, 40.0, 100.0, 4, 1000L, 13000L),
                     Arrays.asList(a.getUrl(), a.getMin(), a.getMax(), a.getTotal(),
                                   a.getCount(), a.getBegin(), a.getEnd()));
        RtStat c = (RtStat)data.get(1);
        // /c counts the untimed row (3 + 9 = 12), but its missing timing does not lower min or
        // max.
        assertEquals(Arrays.asList("/c", 100.0, 200.0, 12),
                     Arrays.asList(c.getUrl(), c.getMin(), c.getMax(), c.getCount()));
        // Up to 10000 with type 3, only /b is left.
        assertEquals(1, rtMan.getUrlDataForID(SVC10, BEGIN, 10000, 3).size());

        // Details are raw rows: six for service 10, three for /a across both of its types, and
        // none for an unknown URL.
        assertEquals(6, rtMan.getDetailsForID(SVC10).size());
        assertEquals(3, rtMan.getDetailsForID(SVC10, "/a").size());
        assertTrue(rtMan.getDetailsForID(SVC10, "/nowhere").isEmpty());
        // Within 0-4500 there are both 1000 rows of /a and the /b row, and the /b row comes last.
        PageList early = rtMan.getDetailsByTime(SVC10, 0, 4500);
        assertEquals(3, early.size());
        assertEquals(3, ((RtStat)early.get(early.size() - 1)).getSvcType());
    }

    @Test
    void servicesPerformancePagesAndSorts() throws Exception {
        AppdefEntityValue svc = new AppdefEntityValue(SVC10, subject);
        // Service 10 has three URLs, and page 0 with size -1 returns all of them.
        PageList all = rtMan.getServicesPerformance(subject, svc, BEGIN, END, pc(0, -1, 24, true));
        assertEquals(3, all.getTotalSize());
        // /a type 2 has low 10, peak 40 and average 100 / 4 = 25.
        assertEquals(Arrays.asList("/a", 10.0, 25.0, 40.0, 4),
                     summary((PerformanceSummary)all.get(0), 2));
        // /b is only type 3, with average 10 / 1.
        assertEquals(Arrays.asList("/b", 5.0, 10.0, 15.0, 1),
                     summary((PerformanceSummary)all.get(1), 3));
        assertEquals("web01 shop", ((PerformanceSummary)all.get(0)).getParent().getName());

        // Size 2 splits the three URLs into pages of two and one.
        assertEquals(Arrays.asList("/a", "/b"), names(
            rtMan.getServicesPerformance(subject, svc, BEGIN, END, pc(0, 2, 24, true))));
        assertEquals(Arrays.asList("/c"), names(
            rtMan.getServicesPerformance(subject, svc, BEGIN, END, pc(1, 2, 24, true))));
        // Other sort keys and directions reorder the same three URLs.
        assertEquals(Arrays.asList("/b", "/a", "/c"), names(
            rtMan.getServicesPerformance(subject, svc, BEGIN, END, pc(0, -1, 25, true))));
        assertEquals(Arrays.asList("/c", "/a", "/b"), names(
            rtMan.getServicesPerformance(subject, svc, BEGIN, END, pc(0, -1, 27, false))));
        assertEquals(Arrays.asList("/b", "/a", "/c"), names(
            rtMan.getServicesPerformance(subject, svc, BEGIN, END, pc(0, -1, 0, true))));
    }

    @Test
    void aggregatesByServiceAndServer() throws Exception {
        List services = Arrays.asList(new Service(10).getServiceValue(),
                                      new Service(20).getServiceValue());
        // There is one summary per service and type: service 20 type 2 (8 / 4 = 2), service 10
        // type 3 (10), service 20 type 3 (60) and service 10 type 2, in ascending average; service
        // 10's type-1 row yields no entry.
        PageList bySvc = rtMan.getAggPerformanceByService(subject, services, BEGIN, END,
                                                          pc(0, -1, 0, true));
        // 550 / 7 is service 10's type-2 totals 40 + 60 + 450 over counts 2 + 2 + 3; the untimed
        // /c row adds nothing.
        assertEquals(Arrays.asList(2.0, 10.0, 60.0, 550.0 / 7), avgs(bySvc));
        // The total size counts the two services, while the page holds four summaries.
        assertEquals(2, bySvc.getTotalSize());
        // That last summary covers 2 URLs (/a and /c) and 7 requests.
        PerformanceSummary web = (PerformanceSummary)bySvc.get(3);
        assertEquals(Arrays.asList(SVC10, new Server(1).getEntityId(), 2, 7),
                     Arrays.asList(((ResourceInfo)web.getMe()).getEntityId(),
                                   ((ResourceInfo)web.getParent()).getEntityId(),
                                   web.getUrlCount(), web.getRequestCount()));
        // Page 1 of size 2 takes the third and fourth summaries.
        assertEquals(Arrays.asList(60.0, 550.0 / 7), avgs(rtMan.getAggPerformanceByService(
            subject, services, BEGIN, END, pc(1, 2, 0, true))));
        assertEquals(4, rtMan.getAggPerformanceByService(subject, services, BEGIN, END,
                                                         pc(0, -1, 24, true)).size());

        PageList byServer = rtMan.getAggPerformanceByServer(
            subject, new AppdefEntityValue(APP, subject),
            Arrays.asList(new Server(1), new Server(2)), BEGIN, END, pc(0, -1, 27, false));
        // Grouped by server with sort 27 descending, the same four averages come out in reverse
        // order, and server summaries have the application as parent.
        assertEquals(Arrays.asList(550.0 / 7, 60.0, 10.0, 2.0), avgs(byServer));
        assertEquals(2, byServer.getTotalSize());
        PerformanceSummary first = (PerformanceSummary)byServer.get(0);
        assertEquals(Arrays.asList(new Server(1).getEntityId(), "shop"),
                     Arrays.asList(((ResourceInfo)first.getMe()).getEntityId(),
                                   first.getParent().getName()));
    }

    @Test
    void intervalFormsGiveEightBuckets() throws Exception {
        // The window is split into eight buckets 10000 wide from BEGIN; only the first three hold
        // data and the rest are NaN.
        PageList byApp = rtMan.getSegmentedUrlData(new AppdefEntityID[] { SVC10, SVC20 },
                                                   BEGIN, END, 10000, pc(0, -1, 0, true));
        List expected = new ArrayList(Collections.nCopies(8, Double.NaN));
        // Bucket 0 holds every row starting before 10000: totals 40 + 8 + 10 + 450 + 60 = 568 over
        // counts 2 + 1 + 1 + 3 + 1 = 8.
        expected.set(0, 568.0 / 8);
        // Bucket 1 has only the second /a row (60 / 2), and bucket 2 only /d (8 / 4).
        expected.set(1, 30.0);
        expected.set(2, 2.0);
        assertEquals(expected, avgs(byApp));

        PageList bySvc = rtMan.getAggPerformanceByService(
            subject, Arrays.asList(new Service(10).getServiceValue()), BEGIN, END, 10000,
            pc(0, -1, 0, true));
        assertEquals(8, bySvc.size());
        List first = ((PerformanceSummary)bySvc.get(0)).getAvg().getSegments();
        // For service 10 alone, bucket 0's type-2 segment is (40 + 450) / (2 + 3), and its type-3
        // segment is /b's 10.
        assertEquals(Arrays.asList(490.0 / 5, 10.0),
                     Arrays.asList(((Segment)first.get(1)).getValue(),
                                   ((Segment)first.get(2)).getValue()));
        assertEquals(30.0, seg(((PerformanceSummary)bySvc.get(1)).getAvg(), 2));
        // Service 10 has no data in bucket 2, so its type-1 average is NaN.
        assertTrue(Double.isNaN(seg(((PerformanceSummary)bySvc.get(2)).getAvg(), 1)));
    }

    @Test
    void segmentedUrlDataGivesOneSummaryPerUrlForThePage() throws Exception {
        AppdefEntityValue app = new AppdefEntityValue(APP, subject);
        List services = Arrays.asList(new Service(10).getServiceValue(),
                                      new Service(20).getServiceValue());
        // Across the application there is one summary per URL, in name order.
        PageList all = rtMan.getSegmentedUrlData(app, services, BEGIN, END, pc(0, -1, 24, true));
        assertEquals(Arrays.asList("/a", "/b", "/c", "/d"), names(all));
        assertEquals(4, all.getTotalSize());
        PerformanceSummary a = (PerformanceSummary)all.get(0);
        // /a's averages per type are 8 / 1, 100 / 4 and 60 / 1, and its lows are 7, 10 and 50.
        assertEquals(Arrays.asList(8.0, 25.0, 60.0),
                     Arrays.asList(seg(a.getAvg(), 1), seg(a.getAvg(), 2), seg(a.getAvg(), 3)));
        assertEquals(Arrays.asList(7.0, 10.0, 50.0),
                     Arrays.asList(seg(a.getLow(), 1), seg(a.getLow(), 2), seg(a.getLow(), 3)));
        // /b has no type-2 row, and that segment reads 0 here rather than NaN.
        assertEquals(0.0, seg(((PerformanceSummary)all.get(1)).getAvg(), 2));
        assertEquals("shop", a.getParent().getName());

        // Paging applies after grouping by URL: size 2 gives /a, /b and then /c, /d, and page 1 of
        // size 1 is /b.
        assertEquals(Arrays.asList("/a", "/b"), names(
            rtMan.getSegmentedUrlData(app, services, BEGIN, END, pc(0, 2, 24, true))));
        assertEquals(Arrays.asList("/c", "/d"), names(
            rtMan.getSegmentedUrlData(app, services, BEGIN, END, pc(1, 2, 24, true))));
        assertEquals(Arrays.asList("/b"), names(
            rtMan.getSegmentedUrlData(app, services, BEGIN, END, pc(1, 1, 24, true))));
        // each URL's own figures order the list: /a averages 168 / 6 over its three rows
        assertEquals(Arrays.asList("/d", "/b", "/a", "/c"), names(
            rtMan.getSegmentedUrlData(app, services, BEGIN, END, pc(0, -1, 0, true))));
        assertEquals(Arrays.asList("/c", "/a", "/b", "/d"), names(
            rtMan.getSegmentedUrlData(app, services, BEGIN, END, pc(0, -1, 27, false))));
        // Only service 20's URLs take part: /d (1-3, average 2) and /a (50-70, average 60).
        List twenty = Arrays.asList(new Service(20).getServiceValue());
        assertEquals(Arrays.asList("/d", "/a"), names(
            rtMan.getSegmentedUrlData(app, twenty, BEGIN, END, pc(0, -1, 25, true))));
        assertEquals(Arrays.asList("/a", "/d"), names(
            rtMan.getSegmentedUrlData(app, twenty, BEGIN, END, pc(0, -1, 27, false))));
        assertEquals(Arrays.asList("/d", "/a"), names(
            rtMan.getSegmentedUrlData(app, twenty, BEGIN, END, pc(0, -1, 0, true))));

        // The per-URL form returns a map from type to summaries of /a, one per service; type 3
        // holds service 20's row with average 60.
        Map byType = rtMan.getSegmentedUrlPerformance(subject, app, "/a", BEGIN, END,
                                                      pc(0, -1, 24, true));
        assertEquals(Arrays.asList(1, 2, 3), new ArrayList(new java.util.TreeSet(byType.keySet())));
        PerformanceSummary app20 = (PerformanceSummary)((List)byType.get(3)).get(0);
        assertEquals(Arrays.asList("/a", SVC20, 60.0),
                     Arrays.asList(app20.getMe().getName(),
                                   ((ResourceInfo)app20.getParent()).getEntityId(),
                                   seg(app20.getAvg(), 3)));
    }

    @Test
    void emptyInputGivesEmptyResults() throws Exception {
        List none = new ArrayList();
        // Each query form returns an empty list for no IDs, no services, or an application with no
        // services.
        assertTrue(rtMan.getSegmentedUrlData(new AppdefEntityID[0], BEGIN, END, 10000,
                                             pc(0, -1, 0, true)).isEmpty());
        assertTrue(rtMan.getSegmentedUrlData(new AppdefEntityValue(APP, subject), none, BEGIN,
                                             END, pc(0, -1, 0, true)).isEmpty());
        assertTrue(rtMan.getAggPerformanceByService(subject, none, BEGIN, END, 10000,
                                                    pc(0, -1, 0, true)).isEmpty());
        assertTrue(rtMan.getAggPerformanceByService(subject, none, BEGIN, END,
                                                    pc(0, -1, 0, true)).isEmpty());
        assertTrue(rtMan.getAggPerformanceByServer(subject, new AppdefEntityValue(APP, subject),
                                                   none, BEGIN, END, pc(0, -1, 0, true))
                   .isEmpty());
        Inventory.addApplication(101, "empty", new int[0]);
        assertTrue(rtMan.getSegmentedUrlPerformance(
            subject, new AppdefEntityValue(
                new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_APPLICATION, 101), subject),
            "/a", BEGIN, END, pc(0, -1, 0, true)).isEmpty());
        // From 50000 on, service 10 has no stats, since its last row ends at 13000.
        assertTrue(rtMan.getServicesPerformance(subject, new AppdefEntityValue(SVC10, subject),
                                                50000, END, pc(0, -1, 0, true)).isEmpty());
    }

    @Test
    void idsWithoutDataAreServicesWithRtOnAndNoRecentStat() throws Exception {
        // Service 30 has no RT flag, and service 40 has only end-user RT and no stats at all.
        Inventory.addService(30, 1, "web01 idle", "Web Server", new ConfigResponse());
        Inventory.addService(40, 1, "web01 eu", "Web Server", new ConfigResponse());
        new Service(10).setServiceRt(true);
        new Service(20).setServiceRt(true);
        new Service(40).setEndUserRt(true);

        // With second argument 1 the list is 10 and 40; service 20, whose stats run to 22000, is
        // left out, and so is flagless 30.
        List ids = Arrays.asList(rtMan.getIdsWithoutData(200000, 1));
        Collections.sort(ids);
        assertEquals(Arrays.asList(10, 40), ids);
        // With 2, only service 40 is listed.
        assertEquals(Arrays.asList(40), Arrays.asList(rtMan.getIdsWithoutData(200000, 2)));
    }

    @Test
    void supportChecksAnswerFromFlagsAndPluginManager() throws Exception {
        Service svc = new Service(10);
        // Only the end-user flag is set, so only end-user mode reports enabled.
        svc.setEndUserRt(true);
        assertTrue(rtMan.isRtEnabled(subject, svc, true));
        assertFalse(rtMan.isRtEnabled(subject, svc, false));

        // Web Server supports end-user RT, App Server supports some RT but not end-user, and Mail
        // Server supports neither, checked both by service ID and by type.
        assertTrue(rtMan.isEndUserSupported(subject, SVC10));
        assertFalse(rtMan.isEndUserSupported(subject, SVC20));
        assertTrue(rtMan.isAnySupported(subject, SVC20));
        Inventory.addService(50, 1, "mail", "Mail Server", new ConfigResponse());
        assertFalse(rtMan.isAnySupported(subject, service(50)));
        assertFalse(rtMan.isEndUserSupported(subject, service(50)));
        assertTrue(rtMan.isAnySupported(subject, new AppdefResourceTypeValue("App Server")));
        assertFalse(rtMan.isAnySupported(subject, new AppdefResourceTypeValue("Mail Server")));
    }
}
