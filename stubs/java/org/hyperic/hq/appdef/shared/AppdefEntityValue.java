/*
 * Stand-in for the monitoring server's AppdefEntityValue: an inventory entry as a subject sees it.
 */
package org.hyperic.hq.appdef.shared;

import org.hyperic.hq.appdef.server.session.Inventory;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.shared.PermissionException;

public class AppdefEntityValue {

    private AppdefEntityID id;
    private AuthzSubject subject;

    public AppdefEntityValue(AppdefEntityID id, AuthzSubject subject) {
        this.id = id;
        this.subject = subject;
    }

    public AppdefEntityID getID() {
        return id;
    }

    public String getName() throws AppdefEntityNotFoundException, PermissionException {
        return Inventory.getName(id);
    }

    /**
     * The name of the entry's resource type, e.g. "Web Server".
     */
    public String getTypeName() throws AppdefEntityNotFoundException, PermissionException {
        return Inventory.getTypeName(id);
    }

    /**
     * The services of an application.
     */
    public AppdefEntityID[] getFlattenedServiceIds()
        throws AppdefEntityNotFoundException, PermissionException {
        return Inventory.getServices(id);
    }
}
