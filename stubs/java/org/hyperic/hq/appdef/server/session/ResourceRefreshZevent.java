/*
 * Stand-in for the monitoring server's event that an entry is to be set up again.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.hq.appdef.shared.AppdefEntityID;

public class ResourceRefreshZevent extends ResourceZevent {
    public ResourceRefreshZevent(Integer subjectId, AppdefEntityID id) {
        super(subjectId, id);
    }
}
