/*
 * Lets tests start the example server, clear the stored rt data and run plain SQL against the same
 * PostgreSQL datasource to check what the server wrote. awaitCount lets a test poll for rows that
 * only appear after a while.
 */
package com.pelrazo.hq.rt;

import com.pelrazo.hq.rt.example.ServerHost;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.hyperic.hq.product.RtStat;

/**
 * Starts the example's server part once and empties the rt tables and the inventory's
 * EAM_SERVICE between tests.
 */
public class RtServerFixture {

    public static void start() throws Exception {
        ServerHost.start();
        // Emptied in the listed order, so request stats go before the service requests they point
        // to through SVCREQ_ID.
        for (String table : new String[] { "EAM_STAT_ERRORS", "EAM_REQUEST_STAT",
                                           "EAM_SERVICE_REQUEST", "EAM_SERVICE" }) {
            rows("DELETE FROM " + table);
        }
    }

    /**
     * Runs sql with args; a query gives its rows, an update an empty list.
     */
    public static List<Object[]> rows(String sql, Object... args) throws Exception {
        List<Object[]> res = new ArrayList<>();
        try (Connection conn = ServerHost.getDataSource().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            // execute returns false for an update or delete, which yields the empty list without
            // touching a result set.
            if (!ps.execute()) {
                return res;
            }
            ResultSet rs = ps.getResultSet();
            while (rs.next()) {
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                res.add(row);
            }
        }
        return res;
    }

    public static long count(String sql, Object... args) throws Exception {
        // Expects a query that returns at least one row, such as SELECT COUNT(*); an empty result
        // throws IndexOutOfBoundsException.
        return ((Number)rows(sql, args).get(0)[0]).longValue();
    }

    public static RtStat stat(int svcId, String url, int type, double min, double max,
                              int count, long begin, long end) {
        RtStat s = new RtStat(Integer.valueOf(svcId));
        s.setUrl(url);
        s.setSvcType(type);
        s.setMin(min);
        s.setMax(max);
        // Total assumes every request took the midpoint of min and max: min 10, max 30 and count 4
        // give 20 * 4 = 80.
        s.setTotal((min + max) / 2 * count);
        s.setCount(count);
        s.setBegin(begin);
        s.setEnd(end);
        return s;
    }

    /**
     * Waits up to ten seconds for count(sql) to reach n.
     */
    public static void awaitCount(long n, String sql) throws Exception {
        // At most 100 checks, 100 ms apart; when time runs out it returns without error, so the
        // caller must assert the count itself.
        for (int i = 0; i < 100 && count(sql) < n; i++) {
            Thread.sleep(100);
        }
    }
}
