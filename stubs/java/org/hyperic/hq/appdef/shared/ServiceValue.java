/*
 * Stand-in for the monitoring server's ServiceValue: a service's id, response-time flags and
 * server.
 */
package org.hyperic.hq.appdef.shared;

import org.hyperic.hq.appdef.server.session.Server;

public class ServiceValue extends AppdefResourceValue {

    private Integer id;
    private boolean serviceRt;
    private boolean endUserRt;
    private Server server;

    public ServiceValue(Integer id, boolean serviceRt, boolean endUserRt, Server server) {
        this.id = id;
        this.serviceRt = serviceRt;
        this.endUserRt = endUserRt;
        this.server = server;
    }

    public Integer getId() {
        return id;
    }

    public AppdefEntityID getEntityId() {
        return new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, id.intValue());
    }

    public boolean getServiceRt() {
        return serviceRt;
    }

    public boolean getEndUserRt() {
        return endUserRt;
    }

    public Server getServer() {
        return server;
    }
}
