/*
 * Looks up service requests by service, or by URL and service, through one find helper. find binds
 * an optional URL and then the service id, and maps each row to an RtSvcReq. getRtSvcReqValue
 * copies a request's URL, service id and id into an RtSvcReqValue.
 */
package com.pelrazo.hq.dao;

import com.pelrazo.dao.EEDAOFactory;
import com.pelrazo.hq.rt.shared.RtSvcReqValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.hyperic.hq.common.SystemException;
import org.hyperic.hq.rt.RtSvcReq;
import org.hyperic.util.jdbc.DBUtil;

/**
 * Reads the rows of EAM_SERVICE_REQUEST, one per (URL, service).
 */
public class RtSvcReqDAO {
    private static final String SELECT =
        "SELECT ID, SERVICEID, URL FROM EAM_SERVICE_REQUEST ";

    private final String ctx = RtSvcReqDAO.class.getName();
    private EEDAOFactory factory;

    public RtSvcReqDAO(EEDAOFactory factory) {
        this.factory = factory;
    }

    public List findBySvc(Integer svcId) {
        // A null URL makes find bind only the service id, which fills the single ? here; the
        // results come sorted by URL.
        return find(SELECT + "WHERE SERVICEID = ? ORDER BY URL", null, svcId);
    }

    /**
     * Null when the service has no such URL.
     */
    public RtSvcReq findByUrlAndSvc(String url, Integer svcId) {
        // When several rows match, only the first one read is returned.
        List l = find(SELECT + "WHERE URL = ? AND SERVICEID = ?", url, svcId);
        return l.isEmpty() ? null : (RtSvcReq)l.get(0);
    }

    public RtSvcReqValue getRtSvcReqValue(RtSvcReq req) {
        return new RtSvcReqValue(req.getUrl(), req.getSvcID(), req.getId());
    }

    private List find(String sql, String url, Integer svcId) {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = factory.getConnection();
            ps = conn.prepareStatement(sql);
            // Parameters are bound in a fixed order, the URL first when one is given and then the
            // service id, so each query must place URL = ? before SERVICEID = ?.
            int i = 1;
            if (url != null) {
                ps.setString(i++, url);
            }
            // svcId must not be null, since intValue is called on it.
            ps.setInt(i++, svcId.intValue());
            rs = ps.executeQuery();
            List res = new ArrayList();
            while (rs.next()) {
                res.add(new RtSvcReq(new Integer(rs.getInt("ID")),
                                     new Integer(rs.getInt("SERVICEID")),
                                     rs.getString("URL")));
            }
            return res;
        } catch (Exception e) {
            throw new SystemException("Error reading service requests", e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
    }
}
