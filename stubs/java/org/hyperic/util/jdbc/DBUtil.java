/*
 * Stand-in for the utility library's DBUtil: connections from a DataSource in naming, quiet
 * closing, result set paging and the SQL literal for a boolean.
 */
package org.hyperic.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.util.pager.PageControl;

public class DBUtil {

    private static Log log = LogFactory.getLog(DBUtil.class);

    public static Connection getConnByContext(Context ctx, String dsName)
        throws NamingException, SQLException {
        DataSource ds = (DataSource)ctx.lookup(dsName);
        return ds.getConnection();
    }

    public static void closeResultSet(Object ctx, ResultSet rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.close();
        } catch (SQLException e) {
            log.warn(ctx + ": could not close result set", e);
        }
    }

    public static void closeStatement(Object ctx, Statement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            log.warn(ctx + ": could not close statement", e);
        }
    }

    public static void closeConnection(Object ctx, Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            log.warn(ctx + ": could not close connection", e);
        }
    }

    public static void closeJDBCObjects(Object ctx, Connection conn, Statement stmt,
                                        ResultSet rs) {
        closeResultSet(ctx, rs);
        closeStatement(ctx, stmt);
        closeConnection(ctx, conn);
    }

    /**
     * Moves past the rows of the pages before pc's page; nothing is skipped when the page size
     * is unlimited (-1).
     */
    public static void seek(ResultSet rs, PageControl pc) throws SQLException {
        if (pc.getPagesize() < 0) {
            return;
        }
        int skip = pc.getPagenum() * pc.getPagesize();
        for (int i = 0; i < skip && rs.next(); i++) {
        }
    }

    /**
     * The connection is ignored here, so every database gets TRUE or FALSE, whereas the library's
     * DBUtil picks the literal by the type of database behind the connection.
     */
    public static String getBooleanValue(boolean b, Connection conn) {
        return b ? "TRUE" : "FALSE";
    }
}
