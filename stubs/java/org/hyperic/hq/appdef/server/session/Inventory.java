/*
 * Stand-in for the monitoring server's inventory: servers, services and applications with their
 * names, resource types, agents and response-time configuration, in memory; each service's
 * server and response-time flags in the EAM_SERVICE table (stubs/resources/inventory-schema.sql).
 */
package org.hyperic.hq.appdef.server.session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityNotFoundException;
import org.hyperic.hq.application.HQApp;
import org.hyperic.hq.authz.server.session.Resource;
import org.hyperic.hq.authz.server.session.ResourceDeleteCallback;
import org.hyperic.hq.common.SystemException;
import org.hyperic.hq.common.VetoException;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.jdbc.DBUtil;

public class Inventory {

    private static final String DATASOURCE_NAME = "java:/HypericDS";

    private static Map entries = new HashMap();

    static class Entry {
        String name;
        String typeName;
        Agent agent;
        ConfigResponse rtConfig;
        AppdefEntityID server;
        List services = new ArrayList();
    }

    public static synchronized void addServer(int id, String name, String typeName,
                                              Agent agent) {
        Entry e = new Entry();
        e.name = name;
        e.typeName = typeName;
        e.agent = agent;
        entries.put(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVER, id), e);
    }

    /**
     * Puts a service of the server in the inventory, its response time off.
     */
    public static synchronized void addService(int id, int serverId, String name,
                                               String typeName, ConfigResponse rtConfig) {
        Entry e = new Entry();
        e.name = name;
        e.typeName = typeName;
        e.rtConfig = rtConfig;
        e.server = new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVER, serverId);
        update("DELETE FROM EAM_SERVICE WHERE ID = ?", id);
        update("INSERT INTO EAM_SERVICE (ID, SERVER_ID) VALUES (?, ?)", id, serverId);
        entries.put(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, id), e);
    }

    public static synchronized void addApplication(int id, String name, int[] serviceIds) {
        Entry e = new Entry();
        e.name = name;
        e.typeName = "Application";
        for (int i = 0; i < serviceIds.length; i++) {
            e.services.add(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE,
                                              serviceIds[i]));
        }
        entries.put(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_APPLICATION, id), e);
    }

    public static synchronized void setConfig(AppdefEntityID id, ConfigResponse rtConfig)
        throws AppdefEntityNotFoundException {
        get(id).rtConfig = rtConfig;
    }

    /**
     * Deletes an entry as the server does: the delete callbacks first, any of which may veto.
     */
    public static void deleteResource(AppdefEntityID id) throws VetoException {
        List callbacks =
            HQApp.getInstance().getCallbackListeners(ResourceDeleteCallback.class);
        for (Iterator i = callbacks.iterator(); i.hasNext();) {
            ((ResourceDeleteCallback)i.next()).preResourceDelete(new Resource(id));
        }
        synchronized (Inventory.class) {
            entries.remove(id);
            if (id.isService()) {
                update("DELETE FROM EAM_SERVICE WHERE ID = ?", id.getID());
            }
        }
    }

    static synchronized Entry get(AppdefEntityID id) throws AppdefEntityNotFoundException {
        Entry e = (Entry)entries.get(id);
        if (e == null) {
            throw new AppdefEntityNotFoundException("No entity " + id);
        }
        return e;
    }

    public static String getName(AppdefEntityID id) throws AppdefEntityNotFoundException {
        return get(id).name;
    }

    public static String getTypeName(AppdefEntityID id) throws AppdefEntityNotFoundException {
        return get(id).typeName;
    }

    public static AppdefEntityID[] getServices(AppdefEntityID id)
        throws AppdefEntityNotFoundException {
        return (AppdefEntityID[])get(id).services.toArray(new AppdefEntityID[0]);
    }

    /**
     * The agent of a server, or of the server that a service runs on.
     */
    static Agent getAgent(AppdefEntityID id) throws AppdefEntityNotFoundException {
        Entry e = get(id);
        return (e.server != null) ? get(e.server).agent : e.agent;
    }

    static ConfigResponse getConfig(AppdefEntityID id) throws AppdefEntityNotFoundException {
        return get(id).rtConfig;
    }

    static Connection getConnection() throws NamingException, SQLException {
        return DBUtil.getConnByContext(new InitialContext(), DATASOURCE_NAME);
    }

    static void update(String sql, Object... args) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            ps = conn.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        } catch (Exception e) {
            throw new SystemException("Inventory update failed: " + sql, e);
        } finally {
            DBUtil.closeJDBCObjects(Inventory.class.getName(), conn, ps, null);
        }
    }
}
