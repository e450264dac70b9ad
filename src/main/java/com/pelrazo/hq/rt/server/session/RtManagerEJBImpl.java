/*
 * Stores and reports response-time statistics. addData writes each collected RtStat into the
 * service-request, request-stat and stat-error tables, and deleteRequestInfo purges those rows by
 * time range. The reporting methods either read rows through the two DAOs or run SQL built from
 * the string templates below, turning grouped rows into PerformanceSummary objects whose
 * SegmentInfo slots are indexed by service type minus one. Enabling, disabling and rescheduling
 * collection send commands to the resource's agent through an RtCommandsClient and set the
 * matching flags on the Service entity. The JDBC methods get their connections from
 * DATASOURCE_NAME through the InitialContext that getInitialContext creates lazily.
 */
package com.pelrazo.hq.rt.server.session;

import com.pelrazo.dao.EEDAOFactory;
import com.pelrazo.hq.dao.RtRequestStatDAO;
import com.pelrazo.hq.dao.RtSvcReqDAO;
import com.pelrazo.hq.rt.RtConstants;
import com.pelrazo.hq.rt.agent.client.RtCommandsClient;
import com.pelrazo.hq.rt.agent.client.RtCommandsClientFactory;
import com.pelrazo.hq.rt.shared.PerformanceSummary;
import com.pelrazo.hq.rt.shared.ResourceInfo;
import com.pelrazo.hq.rt.shared.RtManagerLocal;
import com.pelrazo.hq.rt.shared.RtManagerUtil;
import com.pelrazo.hq.rt.shared.Segment;
import com.pelrazo.hq.rt.shared.SegmentInfo;
import com.pelrazo.hq.rt.shared.UrlInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.agent.AgentConnectionException;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.appdef.server.session.Server;
import org.hyperic.hq.appdef.server.session.Service;
import org.hyperic.hq.appdef.server.session.ServiceManagerEJBImpl;
import org.hyperic.hq.appdef.shared.AgentNotFoundException;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityNotFoundException;
import org.hyperic.hq.appdef.shared.AppdefEntityValue;
import org.hyperic.hq.appdef.shared.AppdefResourceTypeValue;
import org.hyperic.hq.appdef.shared.AppdefResourceValue;
import org.hyperic.hq.appdef.shared.ConfigFetchException;
import org.hyperic.hq.appdef.shared.ConfigManagerLocal;
import org.hyperic.hq.appdef.shared.ConfigManagerUtil;
import org.hyperic.hq.appdef.shared.ServiceManagerLocal;
import org.hyperic.hq.appdef.shared.ServiceValue;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.hq.common.SystemException;
import org.hyperic.hq.product.PluginException;
import org.hyperic.hq.product.RtPluginManager;
import org.hyperic.hq.product.RtStat;
import org.hyperic.hq.product.shared.ProductManagerLocal;
import org.hyperic.hq.product.shared.ProductManagerUtil;
import org.hyperic.hq.rt.RtRequestStat;
import org.hyperic.hq.rt.RtSvcReq;
import org.hyperic.util.StringUtil;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.config.EncodingException;
import org.hyperic.util.jdbc.DBUtil;
import org.hyperic.util.jdbc.IDGeneratorFactory;
import org.hyperic.util.pager.PageControl;
import org.hyperic.util.pager.PageList;
import org.hyperic.util.timer.StopWatch;

/**
 * The RtManagerEJBImpl controls the real-time plugin
 */
public class RtManagerEJBImpl implements SessionBean {
    /**
     * Class name used in three roles: as the logger name, as the context label passed to every
     * DBUtil close helper, and as the first argument to the ID generator in getNextId.
     */
    private final String ctx = RtManagerEJBImpl.class.getName();
    private Log log = LogFactory.getLog(ctx);

    /**
     * JNDI name of the data source. Every direct JDBC connection in this bean and every sequence
     * lookup in getNextId use it, so changing it moves both the statistics tables and the ID
     * sequences.
     */
    protected final String DATASOURCE_NAME = "java:/HypericDS";

    // Creation of RtSvcReq tablerow ids
    private final String SVCREQ_SEQ_NAME = "EAM_SERVICE_REQUEST_ID_SEQ";

    // Creation of RtStat tablerow ids
    private final String REQSTAT_SEQ_NAME = "EAM_REQUEST_STAT_ID_SEQ";

    // Creation of RtErrStat tablerow ids
    private final String ERRSTAT_SEQ_NAME = "EAM_STAT_ERRORS_ID_SEQ";

    /**
     * Shared column list for the grouped statistics queries. The average is total divided by count
     * over the whole group, not a mean of per-row averages. For example, rows with totals 300 and
     * 100 and counts 3 and 1 give 400 / 4 = 100.
     */
    private final String SELECT_PERF_DATA
        = "       rstat.SVCTYPE,        MAX(rstat.MAX) AS rstatMax,        "
        + "MIN(rstat.MIN) AS rstatMin,        SUM(rstat.TOTAL) AS rstatSumTotal,  " 
        + "      SUM(rstat.COUNT) AS rstatSumCount,        SUM(rstat.TOTAL) / SUM(rstat.COUNT) " 
        + "AS rstatAvg ";
    
    /**
     * The rstat.MIN != -1 test drops rows that addData stored with -1 in min, max and total
     * because the collected minimum was NaN. The two time bounds require a stat row to lie wholly
     * inside [begin, end].
     */
    private final String SIMPLE_WHERE_PERF_DATA
        = "AND svcreq.ID = rstat.SVCREQ_ID AND rstat.MIN != -1 " +
        "AND rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? ";
    
    /**
     * Same filter as SIMPLE_WHERE_PERF_DATA, with two more placeholders that restrict the rows to
     * two service-type values.
     */
    private final String WHERE_PERF_DATA
        = "AND svcreq.ID = rstat.SVCREQ_ID AND rstat.MIN != -1 " +
        "AND rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? " +
        "AND ( rstat.SVCTYPE = ? OR rstat.SVCTYPE = ? ) ";
    
    /**
     * Table list with the aliases that every fragment here expects: rstat for request statistics
     * and svcreq for service requests.
     */
    private final String RT_TABLES
        = " EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq ";
    
    /**
     * Per-URL, per-type aggregates for one service. The parameters are bound in this order:
     * service id, begin, end, then the two service types. getServicesPerformance appends an ORDER
     * BY clause after the GROUP BY, so the text must keep ending in the GROUP BY.
     */
    private final String SQL_LOAD_DATA_BY_SERVICE_2_SVCTYPES 
        = "SELECT svcreq.URL,        rstat.SVCTYPE,        MAX(rstat.MAX) AS rstatMax,   " 
        + "     MIN(rstat.MIN) AS rstatMin,        SUM(rstat.TOTAL) AS rstatSumTotal,        " 
        + "SUM(rstat.COUNT) AS rstatSumCount,        SUM(rstat.TOTAL) / SUM(rstat.COUNT) AS rstatAvg " 
        + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " 
        + "WHERE svcreq.SERVICEID = ? AND svcreq.ID = rstat.SVCREQ_ID AND " 
        + "rstat.MIN != -1 AND rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? AND ( rstat.SVCTYPE = ? OR " 
        + "rstat.SVCTYPE = ? ) GROUP BY svcreq.URL, rstat.SVCTYPE  ";

    /**
     * Counts the distinct URLs that match the same filter as SQL_LOAD_DATA_BY_SERVICE_2_SVCTYPES.
     * getServicesPerformance uses the result as the page's total size, so the two filters must
     * stay in step.
     */
    private final String SQL_COUNT_DATA_BY_SERVICE
        = "SELECT COUNT(DISTINCT svcreq.URL) " 
        + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " 
        + "WHERE svcreq.SERVICEID = ? AND " 
        + "svcreq.ID = rstat.SVCREQ_ID AND rstat.MIN != -1 AND " 
        + "rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? AND ( rstat.SVCTYPE = ? OR " 
        + "rstat.SVCTYPE = ? ) ";

    /**
     * Prefix that ends inside an open IN list. Callers append one placeholder per service and then
     * POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES, which closes the parenthesis. numURLS counts the
     * distinct URLs in each service-and-type group.
     */
    private final String PRE_SQL_LOAD_DATA_AGG_SERVICE
        = "SELECT svcreq.SERVICEID,        COUNT(DISTINCT svcreq.URL) AS numURLS,        " 
        + "rstat.SVCTYPE,        MAX(rstat.MAX) AS rstatMax,        " 
        + "MIN(rstat.MIN) AS rstatMin,        SUM(rstat.TOTAL) AS rstatSumTotal,        " 
        + "SUM(rstat.COUNT) AS rstatSumCount,        SUM(rstat.TOTAL) / SUM(rstat.COUNT) AS rstatAvg " 
        + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " 
        + "WHERE svcreq.SERVICEID IN (";

    /**
     * Count prefix with the same open IN list. Callers finish it with the POST fragment cut off
     * before GROUP BY, so it yields one row holding the number of distinct services that have
     * matching stats.
     */
    private final String PRE_SQL_COUNT_DATA_AGG_SERVICE
        = "SELECT COUNT(DISTINCT svcreq.SERVICEID) " 
        + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq WHERE svcreq.SERVICEID IN (";
    
    /**
     * Closes the IN list, then binds begin, end and the two types. It groups by service and type,
     * so one service can yield up to two rows, one for each of the bound types.
     */
    private final String POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES
        = ") AND svcreq.ID = rstat.SVCREQ_ID AND " 
        + "rstat.MIN != -1 AND rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? AND ( rstat.SVCTYPE = ? OR " 
        + "rstat.SVCTYPE = ? ) GROUP BY svcreq.SERVICEID, rstat.SVCTYPE";
    
    // for use with aggregate methods
    private final String PRE_SQL_LOAD_DATA_AGG_SERVICE_INTERVAL
        = "SELECT i, svcreq.SERVICEID, rstat.SVCTYPE, "
        + "SUM(rstat.TOTAL) / SUM(rstat.COUNT) as rstatAvg "
        + "FROM EAM_NUMBERS, EAM_REQUEST_STAT rstat,EAM_SERVICE_REQUEST svcreq "
        + "WHERE rstat.SVCREQ_ID = svcreq.id AND " 
        + "svcreq.SERVICEID IN ( @@IDS@@ ) AND rstat.SVCTYPE IN (2,3) AND rstat.MIN != -1 AND " 
        + "rstat.BEGINTIME >= (@@BEGIN@@ + (@@INTERVAL@@ * i)) AND rstat.ENDTIME <= (@@BEGIN@@ + " 
        + "(@@INTERVAL@@ * (i + 1))) AND i BETWEEN 0 AND 7 " 
        + "GROUP BY i, SERVICEID, svctype ORDER BY i ASC";
     private final String PRE_SQL_LOAD_DATA_AGG_APP_INTERVAL
        = "SELECT i , SUM(rstat.TOTAL) / SUM(rstat.COUNT) as rstatAvg "
        + "FROM EAM_NUMBERS, EAM_REQUEST_STAT rstat,EAM_SERVICE_REQUEST svcreq "
        + "WHERE rstat.SVCREQ_ID = svcreq.id AND " 
        + "svcreq.SERVICEID IN ( @@IDS@@ ) AND rstat.SVCTYPE IN (2,3,1) AND rstat.MIN != -1 AND " 
        + "rstat.BEGINTIME >= (@@BEGIN@@ + (@@INTERVAL@@ * i)) AND rstat.ENDTIME <= (@@BEGIN@@ + " 
        + "(@@INTERVAL@@ * (i + 1))) AND i BETWEEN 0 AND 7 " 
        + "GROUP BY i ORDER BY i ASC";

     /**
      * Server-level aggregate. The join to EAM_SERVICE maps each request's service to its
      * SERVER_ID, and the text ends in an open IN list of server ids that
      * POST_SQL_LOAD_DATA_AGG_SERVER closes.
      */
     private final String PRE_SQL_LOAD_DATA_AGG_SERVER
         = "SELECT svc.SERVER_ID,        COUNT(DISTINCT svcreq.URL) AS numURLS,        " 
         + "rstat.SVCTYPE,        MAX(rstat.MAX) AS rstatMax,        " 
         + "MIN(rstat.MIN) AS rstatMin,        SUM(rstat.TOTAL) AS rstatSumTotal,        " 
         + "SUM(rstat.COUNT) AS rstatSumCount,        SUM(rstat.TOTAL) / SUM(rstat.COUNT) AS rstatAvg " 
         + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq ,      " 
         + "EAM_SERVICE svc WHERE svcreq.SERVICEID = svc.ID AND       svc.SERVER_ID IN (";

    /**
     * Counts the distinct servers under the same join. Callers complete it with
     * POST_SQL_LOAD_DATA_AGG_SERVER cut just before its GROUP BY.
     */
    private final String PRE_SQL_COUNT_DATA_AGG_SERVER
        = "SELECT COUNT(DISTINCT svc.SERVER_ID) " 
        + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq ,      EAM_SERVICE svc " 
        + "WHERE svcreq.SERVICEID = svc.ID AND       svc.SERVER_ID IN (";
    
    /**
     * Closes the server IN list, binds begin, end and two types, and groups by server and type, so
     * each server can appear once per type.
     */
    private final String POST_SQL_LOAD_DATA_AGG_SERVER
        = ") AND svcreq.ID = rstat.SVCREQ_ID AND " 
        + "rstat.MIN != -1 AND rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? AND ( rstat.SVCTYPE = ? OR " 
        + "rstat.SVCTYPE = ? ) GROUP BY svc.SERVER_ID, rstat.SVCTYPE";
    
    
    /**
     * Aggregates one URL across a set of services. The URL is bound first, then the service ids,
     * then begin and end from POST_SQL_URL_SVC_MAP. This query has no type filter, so each service
     * yields a row for every type it recorded.
     */
    private final String PRE_SQL_URL_SVC_MAP
        = "SELECT svcreq.SERVICEID,        rstat.SVCTYPE,        MAX(rstat.MAX) AS rstatMax,        " 
        + "MIN(rstat.MIN) AS rstatMin,        SUM(rstat.TOTAL) AS rstatSumTotal,        " 
        + "SUM(rstat.COUNT) AS rstatSumCount,        SUM(rstat.TOTAL) / SUM(rstat.COUNT) AS rstatAvg " 
        + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " 
        + "WHERE svcreq.URL = ? AND       svcreq.SERVICEID IN (";

    /**
     * Count counterpart that receives the same URL and service ids. getSegmentedUrlPerformance
     * appends the whole POST_SQL_URL_SVC_MAP to it and reads only the value of the first row.
     */
    private final String PRE_SQL_COUNT_URL_SVC_MAP
        = "SELECT COUNT(DISTINCT svcreq.SERVICEID) " 
        + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " 
        + "WHERE svcreq.URL = ? AND " 
        + "      svcreq.SERVICEID IN (";
    
    /**
     * Closes the service IN list, binds begin and end, and groups by service and type.
     */
    private final String POST_SQL_URL_SVC_MAP
        = ") AND svcreq.ID = rstat.SVCREQ_ID AND " 
        + "rstat.MIN != -1 AND rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? GROUP BY svcreq.SERVICEID, " 
        + "rstat.SVCTYPE";

    private final String SQL_APPLICATION_AGGREGATE
        = "SELECT svcreq.URL AS summaryURL, MIN(rstat.MIN) AS subMin, " 
        + "MAX(rstat.MAX) as subMax, " 
        + "SUM(rstat.TOTAL) / SUM(rstat.COUNT) as subAvg, " 
        + "SUM(SUM(rstat.TOTAL)) OVER perUrl / SUM(SUM(rstat.COUNT)) OVER perUrl as rstatAvg, " 
        + "MIN(MIN(rstat.MIN)) OVER perUrl AS rstatMin, MAX(MAX(rstat.MAX)) OVER perUrl AS rstatMax, " 
        + "SUM(rstat.COUNT) AS maxCount, " 
        + "SERVICEID, SVCTYPE " 
        + "FROM EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " 
        + "WHERE rstat.MIN != -1 AND " 
        + "rstat.svcreq_id = svcreq.id AND " 
        + "serviceid IN ( @@REPLACE@@ ) AND " 
        + "rstat.BEGINTIME >= ? AND " 
        + "rstat.ENDTIME <= ? " +
        "GROUP BY svcreq.URL, rstat.SVCTYPE, svcreq.SERVICEID " +
        "WINDOW perUrl AS (PARTITION BY svcreq.URL)";

    /**
     * Counts the distinct URLs under the same filter as SQL_APPLICATION_AGGREGATE. The second
     * getSegmentedUrlData uses this count as the total size, because its page query returns
     * several rows per URL.
     */
    private final String SQL_APPLICATION_AGGREGATE_COUNT
        = "SELECT COUNT( DISTINCT svcreq.URL) " 
        + "FROM EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " 
        + "WHERE rstat.MIN != -1 AND " 
        + "rstat.svcreq_id = svcreq.id AND" 
        + " serviceid IN ( @@REPLACE@@ ) AND " 
        + "rstat.BEGINTIME >= ? AND " 
        + "rstat.ENDTIME <= ? ";

    /**
     * Response-time plugin manager, fetched in ejbCreate. It stays null when that lookup throws,
     * because ejbCreate only logs the failure. The isEndUserSupported and isAnySupported methods
     * call it.
     */
    private RtPluginManager rtManager = null;

    /**
     * Local product manager, created in ejbCreate and used there only to obtain rtManager.
     */
    private ProductManagerLocal productManager = null;
    
    // Do we need to collect client IP info for this?
    private Boolean collectIPs = new Boolean(true);

    /**
     * Cached naming context, created on first use by getInitialContext and reused for every later
     * connection lookup.
     */
    private InitialContext ic = null;

    /**
     * Draws the next value of the named sequence through IDGeneratorFactory against
     * DATASOURCE_NAME. Any failure becomes a CreateException that carries only the message;
     * addData turns it into a SystemException.
     */
    protected Long getNextId(String seq) throws CreateException {
        try {
            return new Long(IDGeneratorFactory.getNextId(ctx, seq, 
                                                         DATASOURCE_NAME));
        } catch (Exception e) {
            throw new CreateException(e.getMessage());
        }
    }

    /**
     * Submit the gathered metrics to the database.
     * 
     * @ejb:interface-method
     */
    public void addData(List lst) {
        // Walks the list once, casting each element to RtStat. For each stat it finds or creates
        // the EAM_SERVICE_REQUEST row for its URL and service, inserts one EAM_REQUEST_STAT row,
        // and then inserts one EAM_STAT_ERRORS row for each status code found in EAM_ERROR_CODE.
        // The five statements are prepared once and reused for every element. An empty list
        // prepares and closes them without writing anything.
        Connection conn = null;
        PreparedStatement selSR = null;
        PreparedStatement insSR = null;
        PreparedStatement insRS = null;
        PreparedStatement selEC = null;
        PreparedStatement insSE = null;
        ResultSet rs = null;

        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);
            // Looks up the request row by URL together with service id. The same URL seen on two
            // services therefore gets two separate request rows.
            selSR = conn.prepareStatement("SELECT id FROM EAM_SERVICE_REQUEST "
                                          + "WHERE URL = ? AND SERVICEID = ?");
            
            // Creates a request row when the lookup finds none. Its id comes from SVCREQ_SEQ_NAME,
            // not from the database.
            insSR = conn.prepareStatement("INSERT INTO EAM_SERVICE_REQUEST "
                                          + "(ID, SERVICEID, URL) VALUES "
                                          + "(?, ?, ?)");
            
            // The column order here fixes the order of the ps_idx assignments below. Adding a
            // column means inserting its setter at the matching position.
            insRS = conn.prepareStatement("INSERT INTO EAM_REQUEST_STAT "
                                          + "(ID, IPADDR, SVCREQ_ID, MIN, "
                                          + "MAX, TOTAL, COUNT, BEGINTIME, "
                                          + "ENDTIME, SVCTYPE) VALUES "
                                          + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            
            // Maps a raw status code from the stat to the id of its EAM_ERROR_CODE row. Codes
            // without a row are skipped further down.
            selEC = conn.prepareStatement("SELECT ID FROM EAM_ERROR_CODE "
                                          + "WHERE CODE = ?");
            
            // One row per status code and request stat. ERROR_ID holds the id found by selEC, and
            // REQSTAT_ID holds reqStatID.
            insSE = conn.prepareStatement("INSERT INTO EAM_STAT_ERRORS "
                                          + "(ID, ERROR_ID, COUNT, "
                                          + "REQSTAT_ID) VALUES (?, ?, ?, ?)");

            Iterator i = lst.iterator();

            while (i.hasNext()) {
                RtStat req = (RtStat) i.next();
                long svcreq_id;

                String url = req.getUrl();

                try {
                    selSR.setString(1, url);
                    selSR.setInt(2, req.getSvcID());
                    rs = selSR.executeQuery();
                    // An existing row is reused. rs.getInt reads the id as an int before it is
                    // widened into the long svcreq_id.
                    if (rs.next()) {
                        svcreq_id = rs.getInt(1);
                        DBUtil.closeResultSet(ctx, rs);
                    }
                    else {
                        // The result set is closed before the insert. The new row's id is drawn
                        // from the sequence and kept in svcreq_id for the stat insert.
                        DBUtil.closeResultSet(ctx, rs);
                        svcreq_id =
                            getNextId(SVCREQ_SEQ_NAME)
                            .longValue();
                        insSR.setLong(1, svcreq_id);
                        insSR.setInt(2, req.getSvcID());
                        insSR.setString(3, url);
                        insSR.execute();
                    }
                } catch (SQLException e) {
                    throw new SystemException("Error finding ID while " +
                                              "storing RT data.", e);
                }

                // This little band-aid needs to be replaced;
                // other instances of illegal ip addr can happen
                int idx;
                if ((idx = req.getIp().indexOf('/')) != -1) {
                    if ( log.isDebugEnabled() ) {
                        log.debug("Found invalid IP address " +
                                  req.getIp() + " from request " + req +
                                  ", fixing");
                    }
                    String ip = req.getIp().substring(0, idx);
                    req.setIp( ip );
                }

                // The id is drawn before the insert because the same value is needed later as
                // REQSTAT_ID in every error row for this stat.
                long reqStatID 
                    = getNextId(REQSTAT_SEQ_NAME).longValue();

                try {
                    int ps_idx = 1;
                    insRS.setLong(ps_idx++, reqStatID);
                    insRS.setString(ps_idx++, req.getIp());
                    insRS.setLong(ps_idx++, svcreq_id);

                    double min = req.getMin();
                    // When the minimum is NaN, min, max and total are all stored as -1. Every
                    // reporting query filters on rstat.MIN != -1, so these rows are kept, and
                    // later deleted by time, but never counted in any aggregate.
                    if ( Double.isNaN(min) ) {
                        insRS.setDouble(ps_idx++, -1.0);
                        insRS.setDouble(ps_idx++, -1.0);
                        insRS.setDouble(ps_idx++, -1.0);
                    } else {
                        insRS.setDouble(ps_idx++, req.getMin());
                        insRS.setDouble(ps_idx++, req.getMax());
                        insRS.setDouble(ps_idx++, req.getTotal());
                    }

                    // The request count is bound with setDouble, so the COUNT column receives a
                    // floating-point value.
                    insRS.setDouble(ps_idx++, req.getCount());

                    insRS.setLong(ps_idx++, req.getBegin());
                    insRS.setLong(ps_idx++, req.getEnd());
                    insRS.setInt(ps_idx++, req.getSvcType());

                    insRS.executeUpdate();
                } catch (SQLException e) {
                    log.error("RT info: " + req);
                    throw new SystemException("Error inserting RT data.", e);
                }

                // Iterates the keys of the stat's status table. Each key is cast to an Integer
                // error code and its value to an Integer count, so other types would raise
                // ClassCastException.
                for (Enumeration keys = req.getStatus().keys();
                     keys.hasMoreElements();) {
                    
                    try {
                        // The sequence value is drawn before the code lookup, so a code that is
                        // skipped still uses up one error-stat id.
                        int statErrorID
                            = getNextId(ERRSTAT_SEQ_NAME)
                            .intValue();

                        Integer err_code = (Integer) keys.nextElement();
                        Integer count = (Integer) req.getStatus().get(err_code);

                        selEC.setInt(1, err_code.intValue());
                        rs = selEC.executeQuery();
                        // The error-code id is stored in svcreq_id, which is no longer needed for
                        // this stat because the request-stat row is already written. It is bound
                        // as ERROR_ID below. An unknown code takes the continue path, and the
                        // finally block still closes the result set.
                        if ( rs.next() ) {
                            svcreq_id = rs.getInt(1);
                        } else {
                            continue;
                        }

                        insSE.setInt(1, statErrorID);
                        insSE.setLong(2, svcreq_id);
                        insSE.setInt(3, count.intValue());
                        insSE.setLong(4, reqStatID);
                        insSE.execute();
                    } catch (SQLException e) {
                        throw new SystemException("Error inserting Error " +
                                                  "data for RT.", e);
                    }
                    finally {
                        // Runs for each code, including the continue path, so each iteration's
                        // result set is closed before the next query reuses rs.
                        DBUtil.closeResultSet(ctx, rs);
                    }
                }
            }
        } catch (SQLException e) {
            throw new SystemException("Could not get connection to " +
                                      "database", e);
        } catch (CreateException e) {
            throw new SystemException(e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            // Statements that were never prepared are still null here, and each is handed to
            // DBUtil's close helper along with the others.
            DBUtil.closeResultSet(ctx, rs);
            DBUtil.closeStatement(ctx, selSR);
            DBUtil.closeStatement(ctx, insSR);
            DBUtil.closeStatement(ctx, insRS);
            DBUtil.closeStatement(ctx, selEC);
            DBUtil.closeStatement(ctx, insSE);
            DBUtil.closeConnection(ctx, conn);
        }
    }

    /**
     * Delete request statistics
     * 
     * @ejb:interface-method
     */
    public int deleteRequestInfo(long from, long to) {
        // A from value of -1 means "from the oldest BEGINTIME" and a to value of -1 means "up to
        // now". The method deletes error rows, then stat rows, chunk by chunk, then removes
        // request rows that no longer have any stat. It returns only the number of request rows
        // deleted.
        Connection conn = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps = null;
    
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
          
            // Autocommit makes each chunk's deletes commit on their own, which serves the stated
            // goal of not holding locks for the whole range.
            conn.setAutoCommit(true);
            if ( log.isDebugEnabled() ) {
                log.debug("deleteRequestInfo(" + from + ", " + to + ")");
            }
            
            // update range
            if ( from == -1 ) {
                // start from the oldest entry found
                ps = conn.prepareStatement(
                    "SELECT MIN(BEGINTIME) FROM EAM_REQUEST_STAT");
                ResultSet rs = ps.executeQuery();
                // MIN returns a row even on an empty table. Its value is then SQL NULL, which
                // getLong reads as 0, so in practice from becomes 0 rather than the method
                // returning early.
                if ( rs.next() == false ) {
                    return 0; // nothing in the db anyway
                }
                from = rs.getLong(1);
                DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            }
            if ( to == -1 ) {
                to = System.currentTimeMillis();
            }
            
            // delete in chunks of at least a day... we don't want to lock
            // up the entire database with this action
            if ( log.isDebugEnabled() ) {
                log.debug("updated deleteRequestInfo(" + 
                          from + ", " + to + ")");
            }
            
            // Each chunk spans at least 86400000 milliseconds, or a sixtieth of the range when
            // that is larger, which caps the run at about 60 chunks. A 120-day range gives 2-day
            // chunks and 60 passes. A 10-day range gives 1-day chunks and 10 passes.
            long interval =
                Math.max(86400000, (to - from) / 60);
            
            String sql =
                "DELETE FROM EAM_STAT_ERRORS WHERE REQSTAT_ID IN " + 
                "(SELECT ID FROM EAM_REQUEST_STAT WHERE BEGINTIME >= ? AND " + 
                "ENDTIME <= ?)";
            // Error rows are removed first because their selection goes through EAM_REQUEST_STAT
            // ids. Once the stat rows are gone, that subquery can no longer find their error rows.
            ps1 = conn.prepareStatement(sql);
            
            sql = "DELETE FROM EAM_REQUEST_STAT WHERE BEGINTIME >= ? AND " + 
                "ENDTIME <= ? ";
            ps2 = conn.prepareStatement(sql);
            
            // Each pass covers [cursor, end], with end capped at to. A stat row matches a pass
            // only when both its begin and end times fall inside that chunk.
            for ( long cursor = from; cursor < to; cursor += interval ) {
                long end = Math.min(to, cursor + interval);
                if ( log.isDebugEnabled() ) {
                    log.debug("delete from " + cursor + " to " + end);
                }
                int i = 1;
                ps1.setLong(i++, cursor);
                ps1.setLong(i++, end);
                ps1.executeUpdate();
                
                i = 1;
                ps2.setLong(i++, cursor);
                ps2.setLong(i++, end);
                ps2.executeUpdate();
            }
            
            // Deletes request rows that no longer have any stat row. This step runs only after the
            // chunked deletes, so it sees the reduced table.
            ps = conn.prepareStatement(
                      "DELETE FROM EAM_SERVICE_REQUEST " +
                      "WHERE NOT EXISTS (SELECT SVCREQ_ID " +
                      "FROM EAM_REQUEST_STAT " + 
                      "WHERE EAM_SERVICE_REQUEST.ID = SVCREQ_ID)");

            // The returned count covers only request rows. It does not include the stat or error
            // rows deleted above.
            return ps.executeUpdate();
        } catch (NamingException e) {
            throw new SystemException("Error getting connection: " +
                                      StringUtil.getStackTrace(e), e);
        } catch (SQLException e) {
            throw new SystemException("Error deleting request info from " +
                                      "database: " + 
                                      StringUtil.getStackTrace(e), e);
        } finally {
            DBUtil.closeStatement(ctx, ps1);
            DBUtil.closeStatement(ctx, ps2);
            // Closes both chunk statements and then ps together with the connection.
            DBUtil.closeJDBCObjects(ctx, conn, ps, null);
        }
    }

    /**
     * Create a RtManagerEJBImpl bean.
     * 
     * @ejb:create-method
     */
    public void ejbCreate() {
        // Creates the local product manager and asks it for the "responsetime" plugin manager. Any
        // exception is logged and swallowed, which leaves rtManager null.
        try {
            this.productManager =
                ProductManagerUtil.getLocalHome().create();
            this.rtManager =
                (RtPluginManager)productManager.getPluginManager("responsetime");
        } catch (Exception e) {
            log.error("Unable to get plugin manager: " + e.getMessage());
        }
    }

    public void ejbPostCreate () {}
    public void ejbActivate()   {}
    public void ejbPassivate()  {}
    public void ejbRemove()     {}

    /**
     * The context is not stored. The parameter named ctx hides the field of the same name only
     * inside this method.
     */
    public void setSessionContext(SessionContext ctx) {}

    /**
     * Each call asks the factory's shared instance for a client bound to the agent of the given
     * entity.
     */
    private RtCommandsClient getClient(AppdefEntityID aid)
        throws PermissionException, AgentNotFoundException {

        return RtCommandsClientFactory.getInstance().getClient(aid);
    }

    /**
     * Builds one Segment whose id is the service type and whose value is the given number.
     */
    private Segment fillOutSegment(double value, Integer svcType) {
        Segment seg = new Segment();
        seg.setId(svcType);
        seg.setValue(value);
        return seg;
    }

    /**
     * Boxes the int type and delegates to the Integer overload.
     */
    private SegmentInfo fillOutSegInfo(double value, int svcType,
                                       String label) {
        return fillOutSegInfo(value, new Integer(svcType), label);
    }

    /**
     * Places the single segment at slot svcType - 1, so type 1 fills slot 0 and type 3 fills slot
     * 2. Callers must pass types starting at 1.
     */
    private SegmentInfo fillOutSegInfo(double value, Integer svcType,
                                       String label) {
        SegmentInfo segInfo = new SegmentInfo(label);
        Segment seg = fillOutSegment(value, svcType);
        segInfo.addSegment(svcType.intValue() - 1, seg);
        return segInfo;
    }
    
    /**
     * Returns null for a null resource. Otherwise it copies only the name and entity id into a
     * ResourceInfo.
     */
    private ResourceInfo fillOutResourceInfo(AppdefEntityValue resource)
        throws AppdefEntityNotFoundException, PermissionException {
        if ( resource == null )
           return null;
        
        ResourceInfo resourceInfo = new ResourceInfo();
        resourceInfo.setName(resource.getName());
        resourceInfo.setEntityId(resource.getID());

        return resourceInfo;
    }

    /**
     * Returns null for a null URL. Otherwise it wraps the URL as the UrlInfo name.
     */
    private UrlInfo fillOutResourceInfo(String url) {
        if ( url == null )
           return null;
        
        UrlInfo urlInfo = new UrlInfo();
        urlInfo.setName(url);

        return urlInfo;
    }

    /**
     * Any missing low, average or peak segment is replaced with an empty SegmentInfo labelled LOW,
     * AVG or PEAK, so callers can pass null. A null parent yields a null parent entry.
     */
    private PerformanceSummary createPerfSummary(SegmentInfo low,
                                                 SegmentInfo avg,
                                                 SegmentInfo high,
                                                 AppdefEntityValue parent,
                                                 int urlCount,
                                                 int reqCount)
        throws AppdefEntityNotFoundException, PermissionException {

        PerformanceSummary perf = new PerformanceSummary();

        if (low == null) {
            perf.setLow(new SegmentInfo(RtConstants.LOW));
        } else {
            perf.setLow(low);
        }
        
        if (avg == null) {
            perf.setAvg(new SegmentInfo(RtConstants.AVG));
        } else {
            perf.setAvg(avg);
        }
        
        if (high == null) {
            perf.setPeak(new SegmentInfo(RtConstants.PEAK));
        } else {
            perf.setPeak(high);
        }
        
        perf.setUrlCount(new Integer(urlCount));
        perf.setRequestCount(new Integer(reqCount));
        
        perf.setParent(fillOutResourceInfo(parent));

        return perf;
    }

    /**
     * Same summary as the base overload, with the URL as the "me" entry.
     */
    private PerformanceSummary createPerfSummary(SegmentInfo low,
                                                 SegmentInfo avg,
                                                 SegmentInfo high,
                                                 String url,
                                                 AppdefEntityValue parent,
                                                 int urlCount,
                                                 int reqCount)
        throws AppdefEntityNotFoundException, PermissionException {
        PerformanceSummary perf =
            createPerfSummary(low, avg, high, parent, urlCount, reqCount);

        perf.setMe(fillOutResourceInfo(url));

        return perf;
    }
    
    /**
     * Same summary as the base overload, with the resource as the "me" entry.
     */
    private PerformanceSummary createPerfSummary(SegmentInfo low,
                                                 SegmentInfo avg,
                                                 SegmentInfo high,
                                                 AppdefEntityValue resource,
                                                 AppdefEntityValue parent,
                                                 int urlCount,
                                                 int reqCount)
        throws AppdefEntityNotFoundException, PermissionException {
        PerformanceSummary perf =
            createPerfSummary(low, avg, high, parent, urlCount, reqCount);

        perf.setMe(fillOutResourceInfo(resource));

        return perf;
    }

    /**
     * Enable the Real-Time plugins for this appdef resource.
     * 
     * 
     * @ejb:interface-method
     */
    public void enableRtPlugin ( AuthzSubject subject, AppdefEntityID id,
                                     ConfigResponse response, Boolean enduser)
        throws PluginException, PermissionException, AgentNotFoundException,
               AppdefEntityNotFoundException {

        // The resource's type name is sent to the agent as the product name. The end-user or
        // service flag is set on the Service before scheduleRt runs, so the flag has already
        // changed on the entity when the agent call throws.
        AppdefEntityValue aval = new AppdefEntityValue(id, subject);
        String productName = aval.getTypeName();
        String idString = id.getId().toString();

        Service svc = null;

        try {
            RtCommandsClient client = getClient(id);
            ServiceManagerLocal svcMan = ServiceManagerEJBImpl.getOne();
            svc = svcMan.getServiceById(id.getId());
            if (enduser) {
                svc.setEndUserRt(true);
            } else {
                svc.setServiceRt(true);
            }
            // collectIPs is initialised to true and never reassigned in this class, so every
            // schedule asks the agent to collect client addresses.
            client.scheduleRt(idString, productName, response, enduser, 
                              collectIPs);
        } catch (AgentRemoteException e) {
            throw new PluginException("Something bad happened " +
                                      "in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        } 
       
    }

    /**
     * Disable the Real-Time plugins for this appdef resource.
     * 
     * 
     * @ejb:interface-method
     */
    public void disableRtPlugin ( AuthzSubject subject, ServiceValue svc)
        throws PluginException, AgentNotFoundException,
               AppdefEntityNotFoundException, PermissionException {

        // Unschedules each collection type that the value object marks as enabled: end-user,
        // service, or both. The flags themselves are left unchanged.
        String idString = svc.getId().toString();
        RtCommandsClient client = getClient(svc.getEntityId());

        try{
            if (svc.getEndUserRt()) {
                client.unscheduleRt(idString, Boolean.TRUE);
            }
            if (svc.getServiceRt()) {
                client.unscheduleRt(idString, Boolean.FALSE);
            }
        } catch (AgentRemoteException e) {
            throw new PluginException("Something bad happened "
                                      + "in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        } 

    }
    
    /**
     * Disable the Real-Time plugins for this appdef resource.
     * 
     * 
     * @ejb:interface-method
     */
    public void disableRtPlugin ( AuthzSubject subject, AppdefEntityID id,
                                  Boolean enduser)
        throws PluginException, PermissionException,
               AppdefEntityNotFoundException, AgentNotFoundException {

        // The agent is called only when at least one flag is set, and only the requested kind is
        // unscheduled and cleared. For example, a service with only the service flag set still
        // accepts an end-user request: the agent call runs, and only the already-false end-user
        // flag is cleared.
        String idString = id.getId().toString();
        RtCommandsClient client = getClient(id);

        try {
            ServiceManagerLocal svcMan = ServiceManagerEJBImpl.getOne();
            Service svc = svcMan.getServiceById(id.getId());
            if (( svc.isEndUserRt() ) || ( svc.isServiceRt() )) {
                client.unscheduleRt(idString, enduser);
                if (enduser) {
                    svc.setEndUserRt(false);
                } else {
                    svc.setServiceRt(false);
                }
            }
        } catch (AgentRemoteException e) {
            throw new PluginException("Something bad happened "
                                      + "in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        } 

    }
    
    /**
     * Get the url collected for the given service id.
     * 
     * 
     * @ejb:interface-method
     */
    public PageList getUrlsForID (AppdefEntityID id) {
        // Returns one value object for each request row of the service. The total size is the list
        // size because no paging is applied.
        RtSvcReqDAO svcReqDAO = getRtSvcReqDAO();
        List urlsLocal = svcReqDAO.findBySvc(id.getId());
        
        PageList list = new PageList();
        Iterator i = urlsLocal.iterator();
        while (i.hasNext()){
            RtSvcReq local = (RtSvcReq) i.next();
            list.add(svcReqDAO.getRtSvcReqValue(local));
        }
         
        list.setTotalSize(list.size());
        return list;
    }
    
    /**
     * Get the raw data for a service id that was collected
     * between the specified times.
     * 
     * 
     * @ejb:interface-method
     */
    public PageList getUrlDataForID (AppdefEntityID id, long begin,
                                         long end, int svcType) {
        // For each URL of the service, the stats of the given type within [begin, end] are folded
        // one by one into a new RtStat through recompute. URLs without matching stats add nothing.
        RtSvcReqDAO svcReqDAO = getRtSvcReqDAO();
        RtRequestStatDAO reqStatDAO = getRtRequestStatDAO();

        Integer intID = id.getId();
        List urlsLocal = svcReqDAO.findBySvc(intID);
        
        PageList list = new PageList();
        Iterator i = urlsLocal.iterator();
         while (i.hasNext()){ 
             RtSvcReq local = (RtSvcReq) i.next();
             List reqs = reqStatDAO.findBySvcIDDateType(local, 
                                                        new Long(begin), 
                                                        new Long(end), 
                                                        new Integer(svcType));
             if (!reqs.isEmpty()) {
                 RtStat rs = new RtStat(intID);
                 Iterator i2 = reqs.iterator();
                 while (i2.hasNext()) {
                     RtRequestStat statLocal = (RtRequestStat) i2.next();
                     rs.recompute(statLocal.getRequestStat());
                 }
                 list.add(rs);
             }
         }
         
         list.setTotalSize(list.size());
         return list;
    }

    /**
     * Get all request statistics collected for this service id.
     * 
     * 
     * @ejb:interface-method
     */
    public PageList getDetailsForID (AppdefEntityID id) {
        // Flattens every stat of every URL of the service into one list, in the order the DAOs
        // return them, without paging.
        RtSvcReqDAO svcReqDAO = getRtSvcReqDAO();
        RtRequestStatDAO reqStatDAO = getRtRequestStatDAO();
        
        List urlsLocal = svcReqDAO.findBySvc(id.getId());
        
        PageList list = new PageList();
        Iterator i = urlsLocal.iterator();
        while (i.hasNext()){
            RtSvcReq local = (RtSvcReq) i.next();
            List statList = reqStatDAO.findBySvcID(local);
            Iterator i2 = statList.iterator();
            while (i2.hasNext()) {
                RtRequestStat statLocal = (RtRequestStat) i2.next();
                list.add(statLocal.getRequestStat());
            }
        }
        list.setTotalSize(list.size());
        return list;
    }

    /** 
     * Get the raw data for a service id that was collected 
     * for the specified service url. 
     *  
     *  
     * @ejb:interface-method 
     */
    public PageList getDetailsForID (AppdefEntityID id, String url) {
        RtSvcReqDAO svcReqDAO = getRtSvcReqDAO();
        RtRequestStatDAO reqStatDAO = getRtRequestStatDAO();
        
        // The request row found for this URL and service is passed straight to findBySvcID.
        RtSvcReq local = svcReqDAO.findByUrlAndSvc(url, id.getId());
        
        PageList list = new PageList();

        List statList = reqStatDAO.findBySvcID(local);
        Iterator i2 = statList.iterator();
        while (i2.hasNext()) {
            RtRequestStat statLocal = (RtRequestStat) i2.next();
            list.add(statLocal.getRequestStat());
        }
        list.setTotalSize(list.size());
        return list;
    }
    
    /**
     * Called when some kind of a configresponse changes
     * 
     * @ejb:interface-method
     */
    public void updateCollection(AuthzSubject subject, AppdefEntityID id,
                                 ConfigResponse response,
                                 boolean eu) throws PermissionException, 
        NamingException, PluginException, AppdefEntityNotFoundException,
        AgentNotFoundException, ConfigFetchException {
        
        // Merges the stored "responsetime" configuration for the entity and resends it to the
        // agent as a reschedule, using the end-user choice given in eu.
        AppdefEntityValue aval = new AppdefEntityValue(id, subject);
        String productName = aval.getTypeName();
        String idString = id.getId().toString();

        try {
            ConfigManagerLocal cMan 
                = ConfigManagerUtil.getLocalHome().create();
            ConfigResponse mergedResponse 
                = cMan.getMergedConfigResponse(subject, "responsetime", id, true);
        
            RtCommandsClient client = getClient(id);
            client.reScheduleRt(idString, productName, mergedResponse,
                                new Boolean(eu));
        } catch (NamingException e) {
            throw new SystemException(e);
        } catch (CreateException e) {
            throw new SystemException(e);
        } catch (EncodingException e) {
            throw new PluginException("unable to decode config", e);
        } catch (AgentRemoteException e) {
            throw new PluginException("Something bad happened " +
                                      "in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        }
    }
    
    /**
     * Get the raw data for a service id that was collected 
     * between the specified times.
     * 
     * 
     * @ejb:interface-method
     */
    public PageList getDetailsByTime (AppdefEntityID id,
                                         long begin, long end) {
        // Returns every stat that the DAO finds for the service within the given range, unpaged.
        RtRequestStatDAO reqStatDAO = getRtRequestStatDAO();

        PageList page = new PageList();

        List locals = reqStatDAO.findBySvcAndDate(id.getId(), 
                                                  new Long(begin), new Long(end));
        Iterator i2 = locals.iterator();
        while (i2.hasNext()) {
            RtRequestStat statLocal = (RtRequestStat) i2.next();
            page.add(statLocal.getRequestStat());
        }
        page.setTotalSize(page.size());
        return page;
    }

    /**
     * Get Urls for application and a segmented date range
     * 
     * 
     * @ejb:interface-method
     */
    public PageList getSegmentedUrlData(AppdefEntityID[] services, 
                                        long begin, long end,
                                        long interval,
                                        PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException {

        // Returns exactly 8 summaries when at least one service is given, one for each interval
        // bucket from 0 to 7. The PageControl is not consulted.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        PageList summaries = new PageList();        
        
        // An empty array returns before any connection is taken, leaving the page empty with its
        // default total size.
        if ( services.length == 0 ) {
            return summaries;
        }
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            increment(conn);

            // Joins the entity ids into a comma-separated list, for example "4, 9, 12", which
            // replaces @@IDS@@ in the template.
            StringBuffer ids = new StringBuffer();
            for(int cv = 0; cv < services.length; cv++) {
                if (cv == 0) {
                    ids.append(services[cv].getID());
                } else {
                    ids.append(", ").append(services[cv].getID());
                }
            }
            
            String sql = PRE_SQL_LOAD_DATA_AGG_APP_INTERVAL;
            // The ids, begin and interval are spliced in as text, so the statement is a plain
            // Statement with no bound parameters.
            sql = StringUtil.replace(sql, "@@IDS@@",
                                     ids.toString());
            sql = StringUtil.replace(sql, "@@BEGIN@@",
                                     new Long(begin).toString());
            sql = StringUtil.replace(sql, "@@INTERVAL@@",
                                     new Long(interval).toString());
            stmt = conn.createStatement();
            StopWatch timer = new StopWatch();
            rs = stmt.executeQuery(sql);
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlData(): " + timer);
                log.debug("SQL: " + sql);

            }
            
            // prep to loop through the result set
            boolean done = ! rs.next();
            
            // one summary per interval, NaN where there is no data
            for ( int idx = 0; idx <= 7; idx++ ) {
                PerformanceSummary perf;
                // Rows arrive ordered by i with at most one row per bucket. A bucket that has a
                // row gets its average in slot 0 (type 1), with LOW and PEAK fixed at 1. Any other
                // bucket gets NaN. For example, rows for i = 0 and i = 3 give averages in buckets
                // 0 and 3 and NaN in the other six.
                if ( !done && ( rs.getInt("i") == idx ) ) {
                    perf = createPerfSummary(
                       fillOutSegInfo(1, new Integer(1), RtConstants.LOW),
                       fillOutSegInfo(rs.getDouble("rstatAvg"),
                            new Integer(1), RtConstants.AVG),
                       fillOutSegInfo(1, new Integer(1), RtConstants.PEAK),
                                       (AppdefEntityValue) null,
                                       null,
                                       0,
                                       0);
                    // The cursor advances only after its row has been used, so the next bucket
                    // compares against the next row.
                    done = !rs.next();
                } else {
                    perf = createPerfSummary(
                       fillOutSegInfo(Double.NaN, new Integer(1), RtConstants.LOW),
                       fillOutSegInfo(Double.NaN, new Integer(1), RtConstants.AVG),
                       fillOutSegInfo(Double.NaN, new Integer(1), RtConstants.PEAK),
                                       (AppdefEntityValue) null,
                                       null,
                                       0,
                                       0);
                }
                summaries.add(perf);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: ",
                                      e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeResultSet(ctx, rs);
            DBUtil.closeStatement(ctx, stmt);
            DBUtil.closeJDBCObjects(ctx, conn, null, null);
            decrement(conn);
        }

        return summaries;
    }

    /**
     * Get Urls for application and a segmented date range
     * 
     * 
     * @ejb:interface-method
     */
    public PageList getSegmentedUrlData (AppdefEntityValue parent,
                                         List services,
                                         long begin,
                                         long end,
                                         PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException {
        // This method pages by URL itself, because the query returns one row per URL, type and
        // service. DBUtil.seek would count rows rather than URLs.
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement psCount = null;
        ResultSet rs = null;
        PageList summaries = new PageList();        
        
        if ( services.isEmpty() ) {
            return summaries;
        }
        
        // Builds one placeholder per service, so three services give " ?, ?, ?". The first next()
        // happens outside the loop because the first placeholder carries no comma.
        Iterator it = services.iterator();
        it.next();
        StringBuffer replacement = new StringBuffer( " ?" );
        while( it.hasNext() ) {
            it.next();
            replacement.append(", ?");
        }

        StringBuffer sql
            = new StringBuffer(
                StringUtil.replace(SQL_APPLICATION_AGGREGATE,
                                   "@@REPLACE@@", replacement.toString()));
        StringBuffer sqlCount =
            new StringBuffer(
                StringUtil.replace(SQL_APPLICATION_AGGREGATE_COUNT,
                                   "@@REPLACE@@", replacement.toString()));
        // The ORDER BY must follow the GROUP BY already in the text. SQL_APPLICATION_AGGREGATE
        // gives rstatMin, rstatAvg and rstatMax over all rows of the URL, and the URL breaks ties,
        // so that the rows of one URL stay together. The count query gets no ORDER BY.
        sql.append( getSortOrder(pc) ).append( ", svcreq.URL" );
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            increment(conn);
            
            // Parameters are bound in text order: the service ids fill the IN list, then begin and
            // end fill the two time bounds.
            ps = conn.prepareStatement( sql.toString() );
            
            int i = 1;
            it = services.iterator();
            while (it.hasNext()) {
                AppdefResourceValue child = (AppdefResourceValue) it.next();
                ps.setInt(i++, child.getEntityId().getID());
            }

            ps.setLong( i++, begin );
            ps.setLong( i++, end );

            StopWatch timer = new StopWatch();
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlData(): " + timer);
                log.debug("SQL: " + sql);
            }

            //get the urls for the page
            int stop = 0;
            if (pc.getPagesize() != -1) {
                // stop is the number of URLs on the pages before this one. For example, page 2
                // with size 10 gives 20. A page size of -1 leaves stop at 0.
                stop = pc.getPagenum() * pc.getPagesize();
            }

            String currentUrl = null;
            int currentNumReq = 0;
            
            // skip distinct urls up to the stop position
            i = 0;
            // Counts distinct URLs while skipping the extra rows of the same URL. When i reaches
            // stop, the loop has read only the first row of the last skipped URL, and currentUrl
            // still names it.
            while (i < stop && rs.next()) {
                String nextUrl = rs.getString("summaryURL");
                int nextNumReq = rs.getInt("maxCount");
                if (currentUrl != null && currentUrl.equals(nextUrl)) {
                    continue;
                }
                currentUrl = nextUrl;
                currentNumReq = nextNumReq;
                i++;
            }

            //fill the page
            // If the page size is unlimited then set the page size to the
            // max integer values
            int pageSize =
                (pc.getPagesize() >= 0) ? pc.getPagesize() : Integer.MAX_VALUE;
            // The three segment sets build up the rows of one URL and are emitted when the next
            // URL begins.
            SegmentInfo slow = null, savg = null, speak = null;
            int idx = 0;
            boolean noneFound = true;
            // idx counts the summaries already emitted. The loop stops when the page is full or
            // the rows run out.
            while ( (idx < pageSize) && rs.next() ) {

                String nextUrl = rs.getString("summaryURL");
                int nextNumReq = rs.getInt("maxCount");

                // The further rows of the last URL skipped above belong to the previous page.
                if (noneFound && nextUrl.equals(currentUrl)) {
                    continue;
                }
                noneFound = false;
                
                // A new URL flushes the previous one with urlCount 1 and the maxCount of that
                // URL's first row. If the flush fills the page, the row just read, which starts
                // the next URL, is dropped along with that URL.
                if (currentUrl == null ||
                    ! currentUrl.equals(nextUrl)) {

                    if ( slow != null ) {
                        PerformanceSummary perf = 
                            createPerfSummary(slow, savg, speak, currentUrl,
                                              parent, 1,
                                              currentNumReq);
                        summaries.add(perf);
                        idx++;
                    }
                    
                    currentUrl = nextUrl;
                    currentNumReq = nextNumReq;
                    
                    // A fresh URL starts with 0.0 in the slots for types 1 to 3, so types missing
                    // from the data show as zero rather than empty.
                    slow = new SegmentInfo(RtConstants.LOW);
                    savg = new SegmentInfo(RtConstants.AVG);
                    speak = new SegmentInfo(RtConstants.PEAK);
                    
                    // Put 0's in any types which are missing
                    for ( int t = 1; t < 4; t++ ) {
                        slow.addSegment(t-1, new Segment(t, 0.0));
                        savg.addSegment(t-1, new Segment(t, 0.0));
                        speak.addSegment(t-1, new Segment(t, 0.0));
                    }
                }

                // Each row overwrites the slot for its type. When two services report the same URL
                // and type, the later row replaces the earlier one.
                int type = rs.getInt("SVCTYPE");
                double min = rs.getDouble("subMin");
                double max = rs.getDouble("subMax");
                double avg = rs.getDouble("subAvg");
                slow.addSegment(type-1, new Segment(type, min));
                savg.addSegment(type-1, new Segment(type, avg));
                speak.addSegment(type-1, new Segment(type, max));
            }
            // Flushes the URL still being built. This happens only when at least one row was used
            // and the page still has room.
            if (!noneFound && idx < pageSize) {//make sure not to go over
                PerformanceSummary perf = 
                    createPerfSummary(slow, savg, speak, currentUrl,
                                      parent, 1, currentNumReq);
                summaries.add(perf);
            }

            // Closes the page query but keeps the connection open for the count query.
            DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            decrement(conn);

            //now get the count
            increment(conn);
            // The count query binds the same service ids, begin and end as the page query, so the
            // total matches the set being paged.
            psCount = conn.prepareStatement( sqlCount.toString() );

            i = 1;
            it = services.iterator();
            while (it.hasNext()) {
                AppdefResourceValue child = (AppdefResourceValue)it.next();
                psCount.setInt(i++, child.getEntityId().getID());
            }

            psCount.setLong(i++, begin);
            psCount.setLong(i++, end);
            
            // The StopWatch is reset rather than replaced, so the logged time covers only the
            // count query.
            timer.reset();
            rs = psCount.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlData(): " + timer);
                log.debug("SQL: " + sqlCount);
            }
            // The total size is the number of distinct URLs, the same unit the page was cut in.
            if (rs.next()) {
                summaries.setTotalSize(rs.getInt(1));
            } else {
                summaries.setTotalSize(0);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: " +
                                      e, e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            // Closes the count statement, its result set and the connection.
            DBUtil.closeJDBCObjects(ctx, conn, psCount, rs);
            decrement(conn);
        }

        return summaries;
    }

    /**
     * Get the aggregated Real Time statistics over a group. This data
     * does not compute the AVG, MAX, MIN (should it?) based on all the
     * data points, but instead computes the averages based on the per-request
     * averages
     *
     * 
     * @ejb:interface-method
     */
    public PageList getAggPerformanceByServer(AuthzSubject subject,
                                              AppdefEntityValue parent,
                                              List servers,
                                              long begin,
                                              long end,
                                              PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException {
        // Produces one summary for each server-and-type row, restricted to types 2 and 3. A server
        // with data of both types therefore gives two summaries, each holding a single segment.
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement psCount = null;
        ResultSet rs = null;
        PageList summaries = new PageList();
        HashMap map = new HashMap();

        // The fixed prefixes are copied first and the placeholders appended, one per server.
        StringBuffer sql
            = new StringBuffer (
                this.PRE_SQL_LOAD_DATA_AGG_SERVER);
        StringBuffer sqlCount
            = new StringBuffer (
                this.PRE_SQL_COUNT_DATA_AGG_SERVER);
        
        // An empty list returns before any connection is taken. The iteration below also needs at
        // least one element for its first next() call.
        if ( servers.isEmpty() ) {
            return summaries;
        }
        
        Iterator it = servers.iterator();
        it.next();
        sql.append(" ?");
        sqlCount.append(" ?");
        while( it.hasNext() ) {
            it.next();
            sql.append(", ?");
            sqlCount.append(", ?");
        }

        
        // The POST fragment closes the IN list and ends with GROUP BY. The sort order can only go
        // after it, and only on the page query. The count query counts servers, without the
        // GROUP BY.
        sql.append(POST_SQL_LOAD_DATA_AGG_SERVER);
        sqlCount.append(POST_SQL_LOAD_DATA_AGG_SERVER.substring(
            0, POST_SQL_LOAD_DATA_AGG_SERVER.indexOf(" GROUP BY")));
        sql.append( getSortOrder(pc) );
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            increment(conn);

            // first, fetch the data for the page
            try {
                ps = conn.prepareStatement( sql.toString() );
            
                int i = 1;
                it = servers.iterator();
                while (it.hasNext()) {
                    // Keeps each server object under its id, so result rows, which carry only
                    // SERVER_ID, can be mapped back to the caller's object.
                    Server child = (Server) it.next();
                    int id = child.getEntityId().getID();
                    ps.setInt(i++, id);
                    map.put(new Integer(id), child);
                }                
                
                ps.setLong( i++, begin );
                ps.setLong( i++, end );
                
                // The two type placeholders receive 2 and 3, the same pair that the count query
                // binds.
                ps.setInt(i++, 2);
                ps.setInt(i++, 3);
                
                StopWatch timer = new StopWatch();
                rs = ps.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByServer(): " + timer);
                    log.debug("SQL: " + sql);
                }
                
                // Seek to the correct offset and fill the page
                DBUtil.seek(rs, pc);
                
                // If the page size is unlimited then set the page size
                // to the max integer values
                int pageSize =
                    (pc.getPagesize() >= 0) ?
                       pc.getPagesize() : Integer.MAX_VALUE;
                // A page size of -1 means unlimited. Each row becomes one summary whose single
                // segment sits in slot SVCTYPE - 1.
                for (int idx=0; (idx < pageSize) && rs.next(); idx++) {
                    AppdefResourceValue server =
                        (AppdefResourceValue) map.get(
                            new Integer(rs.getInt("SERVER_ID")));
                    AppdefEntityValue aeval =
                        new AppdefEntityValue(server.getEntityId(), subject);

                // numURLS is the number of distinct URLs for the server and type, and
                // rstatSumCount is that group's request count.
                PerformanceSummary perf =
                    createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.LOW),
                                      fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.AVG),
                                      fillOutSegInfo(rs.getDouble("rstatMax"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.PEAK),
                                      aeval, parent,
                                      rs.getInt("numURLS"),
                                      rs.getInt("rstatSumCount"));
                    summaries.add(perf);
                }
            } finally {
                // Each phase closes its own statement and result set, so the count phase can reuse
                // rs on the same connection.
                DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            }
            
            try {
                //now get the count
                psCount = conn.prepareStatement( sqlCount.toString() );
                
                int i = 1;
                it = servers.iterator();
                while (it.hasNext()) {
                    AppdefResourceValue child = (AppdefResourceValue) it.next();
                    int id = child.getEntityId().getID();
                    psCount.setInt(i++, id);
                }
                psCount.setLong( i++, begin );
                psCount.setLong( i++, end );
                
                psCount.setInt(i++, 2);
                psCount.setInt(i++, 3);
            
                StopWatch timer = new StopWatch();
                rs = psCount.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByServer(): " + timer);
                    log.debug("SQL: " + sqlCount);
                }
                // The total size counts distinct servers, while the page holds one entry per
                // server and type.
                if (rs.next()) {
                    summaries.setTotalSize(rs.getInt(1));
                } else {
                    summaries.setTotalSize(0);
                }
            } finally {
                DBUtil.closeJDBCObjects(ctx, null, psCount, rs);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: " +
                                      e, e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            // The connection is closed once, after both phases.
            DBUtil.closeConnection(ctx, conn);
            decrement(conn);
        }
        
        return summaries;
    }
    
    /**
     * Get the aggregated Real Time statistics over a group. This data
     * does not compute the AVG, MAX, MIN (should it?) based on all the
     * data points, but instead computes the averages based on the per-request
     * averages
     *
     * 
     * @ejb:interface-method
     */
    public PageList getAggPerformanceByService(AuthzSubject subject,
                                               List children,
                                               long begin,
                                               long end,
                                               long interval,
                                               PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException {
        // Returns exactly 8 summaries when children is not empty, one per interval bucket. Each
        // bucket's summary gathers the averages of every service and type row in that bucket.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        PageList summaries = new PageList();
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            increment(conn);

            StringBuffer ids = new StringBuffer();
            // The connection is already open when an empty list returns here, and the finally
            // block closes it.
            if ( children.isEmpty() ) {
                return summaries;
            }
            
            Iterator it = children.iterator();
            AppdefResourceValue child = (AppdefResourceValue) it.next();
            int id = child.getEntityId().getID();
            ids.append(id);

            while (it.hasNext()) {
                child = (AppdefResourceValue) it.next();
                id = child.getEntityId().getID();
                ids.append(", ").append(id);
            }            
            
            // The ids, begin and interval are inserted as text. The template itself fixes the
            // types to 2 and 3.
            String sql = this.PRE_SQL_LOAD_DATA_AGG_SERVICE_INTERVAL;
            sql = StringUtil.replace(sql, "@@IDS@@", ids.toString());
            sql = StringUtil.replace(sql, "@@BEGIN@@",
                                     new Long(begin).toString());
            sql = StringUtil.replace(sql, "@@INTERVAL@@",
                                     new Long(interval).toString());
            stmt = conn.createStatement();
            StopWatch timer = new StopWatch();
            rs = stmt.executeQuery(sql);
            if (log.isDebugEnabled()) {
                log.debug("getAggPerformanceByService(): " + timer);
                log.debug("SQL: " + sql);
            }

            // prep to loop through the result set
            boolean done = ! rs.next();
            
            // one summary per interval, NaN where there is no data
            for ( int idx = 0; idx <= 7; idx++ ) {
                PerformanceSummary perf;
                // Rows arrive ordered by i and one forward pass pairs them with buckets 0 to 7;
                // a bucket has a row per service and type. A bucket with no row gets NaN
                // segments at type 1.
                if (!done && ( rs.getInt("i") == idx ) ) {
                    // Builds the summary from the bucket's first row. For example, a bucket with a
                    // type-2 row averaging 40 and a type-3 row averaging 90 ends with 40 in slot 1
                    // and 90 in slot 2. Rows from several services with the same type overwrite
                    // one another's slot.
                    perf = createPerfSummary(
                   fillOutSegInfo(1, rs.getInt("SVCTYPE"), RtConstants.LOW),
                   fillOutSegInfo(rs.getDouble("rstatAvg"),
                        rs.getInt("SVCTYPE"), RtConstants.AVG),
                   fillOutSegInfo(1, rs.getInt("SVCTYPE"), RtConstants.PEAK),
                                   (AppdefEntityValue) null,
                                   null,
                                   0,
                                   0);
                    // The bucket's further rows fill the slots of their types.
                    while (!(done = ! rs.next()) && ( rs.getInt("i") == idx )) {
                        // LOW and PEAK receive the constant 1 for every type. Only the average
                        // carries the queried value.
                        int type = rs.getInt("SVCTYPE");
                        perf.getLow().addSegment(type - 1, new Segment(type, 1));
                        perf.getAvg().addSegment(type - 1,
                                                 new Segment(type, rs.getDouble("rstatAvg")));
                        perf.getPeak().addSegment(type - 1, new Segment(type, 1));
                    }
                } else {
                    perf = createPerfSummary(
                   fillOutSegInfo(Double.NaN, new Integer(1), RtConstants.LOW),
                   fillOutSegInfo(Double.NaN, new Integer(1), RtConstants.AVG),
                   fillOutSegInfo(Double.NaN, new Integer(1), RtConstants.PEAK),
                                   (AppdefEntityValue) null,
                                   null,
                                   0,
                                   0);
                }
                summaries.add(perf);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: " +
                                      e, e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, stmt, rs);
            decrement(conn);
        }
        
        return summaries;
    }
    
    /**
     * This overload returns one summary per service-and-type row for types 2 and 3, with the
     * service as "me" and its server as parent, paged by DBUtil.seek.
     */
    public PageList getAggPerformanceByService(AuthzSubject subject,
                                               List children,
                                               long begin,
                                               long end,
                                               PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException {
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement psCount = null;
        ResultSet rs = null;
        PageList summaries = new PageList();
        HashMap map = new HashMap();

        StringBuffer sql = new StringBuffer (
            this.PRE_SQL_LOAD_DATA_AGG_SERVICE);
        StringBuffer sqlCount =
            new StringBuffer ( this.PRE_SQL_COUNT_DATA_AGG_SERVICE);
        
        if ( children.isEmpty() ) {
            return summaries;
        }
        
        Iterator it = children.iterator();
        it.next();
        sql.append(" ?");
        sqlCount.append(" ?");
        while( it.hasNext() ) {
            it.next();
            sql.append(", ?");
            sqlCount.append(", ?");
        }

        // The page query keeps GROUP BY so that the sort clause can follow it. The count query
        // below drops it to get a single row.
        sql.append(POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES);
        // the count query counts services, without the GROUP BY
        sqlCount.append(POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES.substring(
            0, POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES.indexOf(" GROUP BY")));
        
        sql.append( getSortOrder(pc) );
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            increment(conn);

            try {
                ps = conn.prepareStatement( sql.toString() );
            
                int i = 1;
                it = children.iterator();
                while (it.hasNext()) {
                    AppdefResourceValue child = (AppdefResourceValue) it.next();
                    int id = child.getEntityId().getID();
                    ps.setInt(i++, id);
                    map.put(new Integer(id), child);
                }                
                
                ps.setLong( i++, begin );
                ps.setLong( i++, end );
                ps.setInt(i++, 2);
                ps.setInt(i++, 3);
                
                if (log.isDebugEnabled()) {
                    log.debug("SQL: " + sql);
                }
                StopWatch timer = new StopWatch();
                rs = ps.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByService(): " + timer);
                }
                
                // Seek to the correct offset and fill the page
                DBUtil.seek(rs, pc);
                
                // If the page size is unlimited then set the page size
                // to the max integer values
                int pageSize =
                    (pc.getPagesize() >= 0) ?
                       pc.getPagesize() : Integer.MAX_VALUE;
                for (int idx=0; (idx < pageSize) && rs.next(); idx++) {
                    // Each row's SERVICEID is mapped back to the caller's object, which must be a
                    // ServiceValue because getServer() is needed for the parent.
                    ServiceValue serviceValue =
                        (ServiceValue) map.get(
                            new Integer(rs.getInt("SERVICEID")));
                    AppdefEntityValue aeval =
                        new AppdefEntityValue(serviceValue.getEntityId(),
                                              subject);
                    
                    AppdefEntityValue parent =
                        new AppdefEntityValue(
                            serviceValue.getServer().getEntityId(), subject);
                    
                PerformanceSummary perf =
                    createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.LOW),
                                      fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.AVG),
                                      fillOutSegInfo(rs.getDouble("rstatMax"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.PEAK),
                                      aeval, parent,
                                      rs.getInt("numURLS"),
                                      rs.getInt("rstatSumCount"));
                    summaries.add(perf);
                }
            } finally {
                DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            }


            try {
                //now get the count
                psCount = conn.prepareStatement( sqlCount.toString() );
                
                int i = 1;
                it = children.iterator();
                while (it.hasNext()) {
                    AppdefResourceValue child = (AppdefResourceValue) it.next();
                    int id = child.getEntityId().getID();
                    psCount.setInt(i++, id);
                }
                psCount.setLong( i++, begin );
                psCount.setLong( i++, end );
                psCount.setInt(i++, 2);
                psCount.setInt(i++, 3);
            
                StopWatch timer = new StopWatch();
                if (log.isDebugEnabled()) {
                    log.debug("SQL: " + sqlCount);
                }
                rs = psCount.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByService(): " + timer);
                }
                if (rs.next()) {
                    summaries.setTotalSize(rs.getInt(1));
                } else {
                    summaries.setTotalSize(0);
                }
            } finally {
                DBUtil.closeJDBCObjects(ctx, null, psCount, rs);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: " +
                                      e, e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeConnection(ctx, conn);
            decrement(conn);
        }
        
        return summaries;
    }
    
    /**
     * Get the aggregated Real Time statistics over a group. This data
     * does not compute the AVG, MAX, MIN (should it?) based on all the
     * data points, but instead computes the averages based on the per-request
     * averages  
     * 
     * @ejb:interface-method
     */
    public PageList getServicesPerformance(AuthzSubject subject,
                                           AppdefEntityValue service,
                                           long begin,
                                           long end,
                                           PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException {
        // Returns one summary for each URL-and-type row of the given service, restricted to types
        // 2 and 3. Each summary has the URL as "me", the service as parent and urlCount 1.
        AppdefEntityID id = service.getID();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        PageList summaries = new PageList();

        String sql = SQL_LOAD_DATA_BY_SERVICE_2_SVCTYPES;
        String sqlCount = SQL_COUNT_DATA_BY_SERVICE;
        // The sort clause goes after the GROUP BY that ends the template.
        sql += getSortOrder(pc);
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            increment(conn);

            ps = conn.prepareStatement( sql );
            
            int i = 1;
            ps.setInt(i++, id.getID());
            ps.setLong( i++, begin );
            ps.setLong( i++, end );
            ps.setInt(i++, 2);
            ps.setInt(i++, 3);
            
            StopWatch timer = new StopWatch();
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getAggPerformanceByService(): " + timer);
                log.debug("SQL: " + sql);
            }
            
            // Seek to the correct offset and fill the page
            DBUtil.seek(rs, pc);
            
            // If the page size is unlimited then set the page size
            // to the max integer values
            int pageSize =
                (pc.getPagesize() >= 0) ?
                   pc.getPagesize() : Integer.MAX_VALUE;
            for (int idx=0; (idx < pageSize) && rs.next(); idx++) {
                PerformanceSummary perf =
                    createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.LOW),
                                      fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.AVG),
                                      fillOutSegInfo(rs.getDouble("rstatMax"),
                                                     rs.getInt("SVCTYPE"),
                                                     RtConstants.PEAK),
                                      rs.getString("URL"),
                                      service, 1,
                                      rs.getInt("rstatSumCount"));
                summaries.add(perf);
            }
            
            // Closes the page statement before ps is reused for the count query on the same
            // connection.
            DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            decrement(conn);

            //now get the count
            ps = conn.prepareStatement( sqlCount );
                
            i = 1;
            ps.setInt(i++, id.getID());
            ps.setLong( i++, begin );
            ps.setLong( i++, end );
            ps.setInt(i++, 2);
            ps.setInt(i++, 3);
            
            timer = new StopWatch();
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getAggPerformanceByService(): " + timer);
                log.debug("SQL: " + sqlCount);
            }
            // The total size is the number of distinct URLs, whereas the page holds one entry per
            // URL and type.
            if (rs.next()) {
                summaries.setTotalSize(rs.getInt(1));
            } else {
                summaries.setTotalSize(0);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: " +
                                      e, e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
        
        return summaries;
    }

    /**
     * Get the aggregated Real Time statistics for a URL over the services
     * of an application, keyed by service type.
     *
     * 
     * @ejb:interface-method
     */
    public Map getSegmentedUrlPerformance(AuthzSubject subject,
                                          AppdefEntityValue entity,
                                          String url, long begin, long end,
                                          PageControl pc)
        throws PermissionException, AppdefEntityNotFoundException
    {
        // Expands the entity into its flattened service ids and wraps each one as an
        // AppdefEntityValue. The result is a map from each type to a PageList of per-service
        // summaries for the URL.
        AppdefEntityID appId = entity.getID();
        AppdefEntityValue app = new AppdefEntityValue(appId, subject);
        AppdefEntityID[] serviceIds = app.getFlattenedServiceIds();
        ArrayList services = new ArrayList();
        for(int i=0; i<serviceIds.length; i++) {
            services.add(new AppdefEntityValue(serviceIds[i], subject));
        }
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement psCount = null;
        ResultSet rs = null;
        PageList summaries = new PageList();
        HashMap map = new HashMap();
        HashMap dataMap = new HashMap(); 

        StringBuffer sql = new StringBuffer( PRE_SQL_URL_SVC_MAP );
        StringBuffer sqlCount = new StringBuffer( PRE_SQL_COUNT_URL_SVC_MAP );
        
        // When the entity has no services, the method returns the empty map before any SQL runs.
        if ( services.isEmpty() ) {
            return dataMap;
        }
        
        Iterator it = services.iterator();
        // build the basic query
        sql.append(" ?");
        sqlCount.append(" ?");
        it.next();
        while (it.hasNext()) {
            sql.append(", ?");
            sqlCount.append(", ?");
            it.next();
        }
        
        sql.append(POST_SQL_URL_SVC_MAP);
        sqlCount.append(POST_SQL_URL_SVC_MAP);
        
        sql.append( getSortOrder(pc) );
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            increment(conn);
            
            ps = conn.prepareStatement( sql.toString() );
            
            int i = 1;
            // The URL is bound first because its placeholder comes before the IN list.
            ps.setString(i++, url);
            
            // Bind the service IDs
            it = services.iterator();
            while(it.hasNext()) {
                AppdefEntityValue child = (AppdefEntityValue)it.next();
                int id = child.getID().getID();
                ps.setInt(i++, id);
                map.put(new Integer(id), child);
            }
            
            ps.setLong( i++, begin );
            ps.setLong( i++, end );

            StopWatch timer = new StopWatch();
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlPerformance(): " + timer);
                log.debug("SQL: " + sql);
            }

            // Seek to the correct offset and fill the page
            DBUtil.seek(rs, pc);
           
            // If the page size is unlimited then set the page size to the
            // max integer values
            int pageSize =
                ( pc.getPagesize() >= 0 ) ? pc.getPagesize() : Integer.MAX_VALUE;
            // Paging applies to rows of the combined result, not to each type's list separately.
            for ( int idx = 0; (idx < pageSize) && rs.next(); idx++ ) {
            AppdefEntityValue aeval =
                (AppdefEntityValue) map.get(
                    new Integer(rs.getInt("SERVICEID")));

            PerformanceSummary perf =
                createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                 rs.getInt("SVCTYPE"),
                                                 RtConstants.LOW),
                                  fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                 rs.getInt("SVCTYPE"),
                                                 RtConstants.AVG),
                                  fillOutSegInfo(rs.getDouble("rstatMax"),
                                                 rs.getInt("SVCTYPE"),
                                                 RtConstants.PEAK),
                                  url, aeval, 1,
                                  rs.getInt("rstatSumCount"));
            // Rows are bucketed by SVCTYPE. For example, rows for (A, 2), (B, 2) and (A, 3) give
            // {2: [A, B], 3: [A]}, with each list in result order.
            Integer mapKey = new Integer(rs.getInt("SVCTYPE"));
            PageList perfData = (PageList) dataMap.get(mapKey);
            // If no entry exists then initialize the entry
            if (perfData == null) {
                perfData = new PageList();
            }
            
            perfData.add(perf);
            dataMap.put(mapKey, perfData);
            }
            
            DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            decrement(conn);

            // now get the count
            psCount = conn.prepareStatement( sqlCount.toString() );

            i = 1;
            psCount.setString(i++, url);
            it = services.iterator();
            while(it.hasNext()) {
                AppdefEntityValue child = (AppdefEntityValue)it.next();
                int svcId = child.getID().getID();
                psCount.setInt(i++, svcId);
            }

            psCount.setLong(i++, begin);
            psCount.setLong(i++, end);
            
            timer.reset();
            rs = psCount.executeQuery();

            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlPerformance(): " + timer);
                log.debug("SQL: " + sqlCount);
            }
            if (rs.next()) {
                summaries.setTotalSize(rs.getInt(1));
            } else {
                summaries.setTotalSize(0);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: " +
                                      e, e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, psCount, rs);
        }
        
        return dataMap;
    }


    /**
     * @ejb:interface-method
     */
    public Integer[] getIdsWithoutData(long current, int cycles) {
        // Returns the ids of services whose service or end-user flag is set and that have no stat
        // beginning after current - cycles * 180000. For example, current 10,000,000 and cycles 2
        // give a cutoff of 9,640,000.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            conn = DBUtil.getConnByContext(getInitialContext(),
                                           DATASOURCE_NAME);
            // The database's own literal for true is spliced into the text, because the flag
            // columns are compared with it directly.
            String dbTrueValue = DBUtil.getBooleanValue(true, conn);
                                           
            StringBuffer sqlbuf = new StringBuffer(
                "SELECT ID FROM EAM_SERVICE svc " + 
                "WHERE NOT EXISTS " + 
                "( SELECT svcreq.SERVICEID FROM EAM_SERVICE_REQUEST svcreq, " +
                "EAM_REQUEST_STAT rstat " +
                "WHERE svc.ID = svcreq.SERVICEID AND " + 
                "svcreq.ID = rstat.SVCREQ_ID AND " +
                "rstat.BEGINTIME > (? - ? * 180000)) AND " + 
                "(svc.SERVICE_RT = ").append(dbTrueValue).append(" OR ").
                append("svc.ENDUSER_RT = ").append(dbTrueValue).append(")");

            stmt = conn.prepareStatement(sqlbuf.toString());

            int i = 1;
            stmt.setLong(i++, current);
            stmt.setInt(i++, cycles);
            
            StopWatch timer = new StopWatch();
            rs = stmt.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getIdsWithoutData(): " + timer);
                log.debug("SQL: " + sqlbuf);
            }
            
            ArrayList validList = new ArrayList();
            
            while (rs.next()) {
                validList.add(new Integer(rs.getInt(1)));
            }
            // Returns an empty array when every flagged service has recent data.
            return (Integer[])validList.toArray(new Integer[0]);
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: " +
                                      e, e);
        } catch (NamingException e) {
            throw new SystemException("Cannot look up databae", e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, stmt, rs);
        }
    }

    /**
     * @ejb:interface-method
     */
    public boolean isRtEnabled(AuthzSubject subject, Service svc,
                               boolean eu)
        throws AppdefEntityNotFoundException, PermissionException,
               AgentNotFoundException, PluginException {

        // Reads only the entity's stored flags. The agent is not asked.
        if (eu) {
            return svc.isEndUserRt();
        }
        return svc.isServiceRt();
    }

    /**
     * @ejb:interface-method
     */
    public boolean isEndUserSupported ( AuthzSubject subject, AppdefEntityID id)
        throws PermissionException, PluginException,
               AppdefEntityNotFoundException {

        // Support is judged by the resource's type name, which the plugin manager set in ejbCreate
        // checks.
        AppdefEntityValue aval = new AppdefEntityValue(id, subject);
        String productName = aval.getTypeName();

        return rtManager.supportsEndUser(productName);
    }

    /**
     * @ejb:interface-method
     */
    public boolean isAnySupported ( AuthzSubject subject,AppdefEntityID id) 
        throws AppdefEntityNotFoundException, PermissionException { 

        AppdefEntityValue aval = new AppdefEntityValue(id, subject);
        String productName = aval.getTypeName();
        return rtManager.supportsAny(productName);
    }
    
    /**
     * @ejb:interface-method
     */
    public boolean isAnySupported ( AuthzSubject subject, 
                                    AppdefResourceTypeValue type) {
        // Checks by the type's name directly, without looking up an entity.
        return rtManager.supportsAny(type.getName());
    }

    // Maps the page control sort attribute to an ORDER BY clause;
    // anything unrecognized sorts by average time
    private String getSortOrder(PageControl pc) {
        // For example, an ascending control with sort attribute 25 yields " ORDER BY rstatMin ASC
        // ". Any attribute not matched below sorts by rstatAvg.
        String orderBy = " ORDER BY ";
        String ascDesc = pc.isAscending() ? " ASC " : " DESC ";
        
        // Every query this clause is appended to exposes rstatMin, rstatMax and rstatAvg; the URL
        // is an aggregate so that it resolves in the queries that are not grouped by it.
        switch (pc.getSortattribute()) {
        case 24:
            return orderBy + "MIN(svcreq.URL)" + ascDesc;
        case 25:
            return orderBy + "rstatMin" + ascDesc;
        case 27:
            return orderBy + "rstatMax" + ascDesc;
        default:
            return orderBy + "rstatAvg" + ascDesc;
        }
    }

    /**
     * Creates the context on the first call and returns the cached one afterwards. A naming
     * failure becomes a SystemException.
     */
    protected InitialContext getInitialContext() {
        if (ic == null) {
            try {
                ic = new InitialContext();
            } catch (NamingException e) {
                throw new SystemException(e);
            }
        }
        return ic;
    }

    private void increment(Connection conn) {
    }
    private void decrement(Connection conn) {
    }

    /**
     * Builds a new DAO from the factory on every call.
     */
    private RtSvcReqDAO getRtSvcReqDAO() {
        return new RtSvcReqDAO(EEDAOFactory.getEEDAOFactory());
    }

    /**
     * Builds a new DAO from the factory on every call.
     */
    private RtRequestStatDAO getRtRequestStatDAO() {
        return new RtRequestStatDAO(EEDAOFactory.getEEDAOFactory());
    }

    /**
     * Creates a local interface through the home. Any lookup or creation failure is wrapped in a
     * SystemException.
     */
    public static RtManagerLocal getOne() {
        try {
            return RtManagerUtil.getLocalHome().create();
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
}
