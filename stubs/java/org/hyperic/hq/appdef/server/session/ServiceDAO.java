/*
 * Stand-in for the monitoring server's ServiceDAO.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.dao.DAOFactory;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.authz.server.session.Resource;

public class ServiceDAO {

    public ServiceDAO(DAOFactory factory) {
    }

    /**
     * The service that the resource stands for, or null when it is not a service.
     */
    public Service findByResource(Resource resource) {
        AppdefEntityID id = resource.getEntityId();
        return id.isService() ? ServiceManagerEJBImpl.getOne().getServiceById(id.getId())
            : null;
    }
}
