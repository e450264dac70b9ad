/*
 * Stand-in for the monitoring server's Server entry.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefResourceValue;

public class Server extends AppdefResourceValue {

    private Integer id;

    public Server(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public AppdefEntityID getEntityId() {
        return new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVER, id.intValue());
    }
}
