/*
 * Stand-in for the utility library's IDGeneratorFactory: the next value of a database sequence.
 */
package org.hyperic.util.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class IDGeneratorFactory {

    public static long getNextId(String ctx, String seqName, String dsName)
        throws NamingException, SQLException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = DBUtil.getConnByContext(new InitialContext(), dsName);
            ps = conn.prepareStatement("SELECT nextval(?)");
            ps.setString(1, seqName);
            rs = ps.executeQuery();
            rs.next();
            return rs.getLong(1);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
    }
}
