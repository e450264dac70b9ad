/*
 * Stand-in for the monitoring server's Resource: the access-control record of an inventory entry.
 */
package org.hyperic.hq.authz.server.session;

import org.hyperic.hq.appdef.shared.AppdefEntityID;

public class Resource {

    private AppdefEntityID entityId;

    public Resource(AppdefEntityID entityId) {
        this.entityId = entityId;
    }

    public AppdefEntityID getEntityId() {
        return entityId;
    }

    public Integer getInstanceId() {
        return entityId.getId();
    }
}
