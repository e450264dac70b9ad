/*
 * Stand-in for the monitoring server's Service entry; its response-time flags are kept in
 * EAM_SERVICE.
 */
package org.hyperic.hq.appdef.server.session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.hyperic.hq.appdef.shared.ServiceValue;
import org.hyperic.hq.common.SystemException;
import org.hyperic.util.jdbc.DBUtil;

public class Service {

    private Integer id;

    public Service(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public boolean isServiceRt() {
        return ((Boolean)read("SERVICE_RT")).booleanValue();
    }

    public boolean isEndUserRt() {
        return ((Boolean)read("ENDUSER_RT")).booleanValue();
    }

    public void setServiceRt(boolean on) {
        write("SERVICE_RT", on);
    }

    public void setEndUserRt(boolean on) {
        write("ENDUSER_RT", on);
    }

    public ServiceValue getServiceValue() {
        return new ServiceValue(id, isServiceRt(), isEndUserRt(),
                                new Server((Integer)read("SERVER_ID")));
    }

    /**
     * Every flag read and write here goes straight to EAM_SERVICE and throws SystemException when
     * the row is missing, whereas the server's Service keeps the flags as fields of the loaded
     * object.
     */
    private Object read(String column) {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = Inventory.getConnection();
            ps = conn.prepareStatement("SELECT " + column + " FROM EAM_SERVICE WHERE ID = ?");
            ps.setInt(1, id.intValue());
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new SystemException("No service " + id);
            }
            return rs.getObject(1);
        } catch (SystemException e) {
            throw e;
        } catch (Exception e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeJDBCObjects(Service.class.getName(), conn, ps, rs);
        }
    }

    private void write(String column, boolean on) {
        Inventory.update("UPDATE EAM_SERVICE SET " + column + " = ? WHERE ID = ?",
                         Boolean.valueOf(on), id);
    }
}
