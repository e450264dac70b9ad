/*
 * Stand-in for the monitoring server's AppdefEntityID: the type and id of an inventory entry.
 */
package org.hyperic.hq.appdef.shared;

import java.io.Serializable;

public class AppdefEntityID implements Serializable {

    public static final int APPDEF_TYPE_PLATFORM    = 1;
    public static final int APPDEF_TYPE_SERVER      = 2;
    public static final int APPDEF_TYPE_SERVICE     = 3;
    public static final int APPDEF_TYPE_APPLICATION = 4;

    private static final String[] TYPE_NAMES =
        { null, "platform", "server", "service", "application" };

    private int type;
    private int id;

    public AppdefEntityID(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public Integer getId() {
        return new Integer(id);
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return TYPE_NAMES[type];
    }

    public boolean isService() {
        return type == APPDEF_TYPE_SERVICE;
    }

    public boolean equals(Object o) {
        return (o instanceof AppdefEntityID) && ((AppdefEntityID)o).type == type &&
            ((AppdefEntityID)o).id == id;
    }

    public int hashCode() {
        return type * 31 + id;
    }

    public String toString() {
        return type + ":" + id;
    }
}
