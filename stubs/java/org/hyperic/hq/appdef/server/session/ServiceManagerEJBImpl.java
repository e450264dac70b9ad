/*
 * Stand-in for the monitoring server's service manager.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityNotFoundException;
import org.hyperic.hq.appdef.shared.ServiceManagerLocal;

public class ServiceManagerEJBImpl implements ServiceManagerLocal {

    private static final ServiceManagerEJBImpl ONE = new ServiceManagerEJBImpl();

    public static ServiceManagerLocal getOne() {
        return ONE;
    }

    public Service getServiceById(Integer id) {
        try {
            Inventory.get(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE,
                                             id.intValue()));
        } catch (AppdefEntityNotFoundException e) {
            return null;
        }
        return new Service(id);
    }
}
