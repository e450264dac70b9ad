/*
 * Runs parameterized joins of request stats to their service requests and turns each row into an
 * RtRequestStat that wraps an RtStat. The three finders differ only in the AND clauses they append
 * to the shared SELECT. All of them go through find, which binds the arguments in order, and all
 * return rows ordered by begin time and then id. Connections come from the injected factory and
 * are closed after each query.
 */
package com.pelrazo.hq.dao;

import com.pelrazo.dao.EEDAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.hyperic.hq.common.SystemException;
import org.hyperic.hq.product.RtStat;
import org.hyperic.hq.rt.RtRequestStat;
import org.hyperic.hq.rt.RtSvcReq;
import org.hyperic.util.jdbc.DBUtil;

/**
 * Reads the rows of EAM_REQUEST_STAT with the URL and service of their service request.
 */
public class RtRequestStatDAO {
    /**
     * The trailing space and the join already in the WHERE let each finder append AND clauses
     * directly; a stat whose SVCREQ_ID matches no request is dropped by the join.
     */
    private static final String SELECT =
        "SELECT rstat.ID, rstat.IPADDR, rstat.MIN, rstat.MAX, rstat.TOTAL, rstat.COUNT, " +
        "rstat.BEGINTIME, rstat.ENDTIME, rstat.SVCTYPE, svcreq.URL, svcreq.SERVICEID " +
        "FROM EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " +
        "WHERE svcreq.ID = rstat.SVCREQ_ID ";
    /**
     * Ordering by ID after BEGINTIME keeps rows with equal begin times in a fixed order.
     */
    private static final String ORDER = " ORDER BY rstat.BEGINTIME, rstat.ID";

    private final String ctx = RtRequestStatDAO.class.getName();
    private EEDAOFactory factory;

    public RtRequestStatDAO(EEDAOFactory factory) {
        this.factory = factory;
    }

    /**
     * Empty for a null service request.
     */
    public List findBySvcID(RtSvcReq req) {
        if (req == null) {
            return new ArrayList();
        }
        return find(SELECT + "AND svcreq.ID = ?" + ORDER,
                    new Object[] { req.getId() });
    }

    /**
     * req must not be null here. Each stat must lie wholly inside the inclusive range: for begin
     * 1000 and end 2000, a stat from 1500 to 2100 is left out.
     */
    public List findBySvcIDDateType(RtSvcReq req, Long begin, Long end, Integer svcType) {
        return find(SELECT + "AND svcreq.ID = ? AND rstat.BEGINTIME >= ? AND " +
                    "rstat.ENDTIME <= ? AND rstat.SVCTYPE = ?" + ORDER,
                    new Object[] { req.getId(), begin, end, svcType });
    }

    /**
     * Filters on the service's id rather than a request id, so the stats of all the service's URLs
     * come back together.
     */
    public List findBySvcAndDate(Integer svcId, Long begin, Long end) {
        return find(SELECT + "AND svcreq.SERVICEID = ? AND rstat.BEGINTIME >= ? AND " +
                    "rstat.ENDTIME <= ?" + ORDER,
                    new Object[] { svcId, begin, end });
    }

    private List find(String sql, Object[] args) {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = factory.getConnection();
            ps = conn.prepareStatement(sql);
            // JDBC parameters count from 1, so args[0] fills the first ?.
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            rs = ps.executeQuery();
            List res = new ArrayList();
            while (rs.next()) {
                RtStat stat = new RtStat(new Integer(rs.getInt("SERVICEID")));
                stat.setUrl(rs.getString("URL"));
                stat.setIp(rs.getString("IPADDR"));
                // a stat stored without timing has -1 in MIN, MAX and TOTAL
                double min = rs.getDouble("MIN");
                // Only MIN is tested: when it holds -1, min and max become NaN and total becomes 0
                // whatever MAX and TOTAL contain, so such a stat adds nothing to a summed total.
                stat.setMin(min == -1 ? Double.NaN : min);
                stat.setMax(min == -1 ? Double.NaN : rs.getDouble("MAX"));
                stat.setTotal(min == -1 ? 0 : rs.getDouble("TOTAL"));
                stat.setCount(rs.getInt("COUNT"));
                stat.setBegin(rs.getLong("BEGINTIME"));
                stat.setEnd(rs.getLong("ENDTIME"));
                stat.setSvcType(rs.getInt("SVCTYPE"));
                // The row's ID travels next to the stat inside the RtRequestStat.
                res.add(new RtRequestStat(new Long(rs.getLong("ID")), stat));
            }
            return res;
        } catch (Exception e) {
            throw new SystemException("Error reading request stats", e);
        } finally {
            // Runs whether or not the query worked, so it may be handed nulls for the steps that
            // never happened.
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
    }
}
