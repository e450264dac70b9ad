/*
 * Stand-in for the monitoring server's service manager view.
 */
package org.hyperic.hq.appdef.shared;

import org.hyperic.hq.appdef.server.session.Service;

public interface ServiceManagerLocal {
    /**
     * Null when there is no such service.
     */
    public Service getServiceById(Integer id);
}
