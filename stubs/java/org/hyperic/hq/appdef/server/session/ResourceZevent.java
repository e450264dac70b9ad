/*
 * Stand-in for the monitoring server's event about an inventory entry.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.hq.appdef.shared.AppdefEntityID;

public class ResourceZevent {

    private Integer subjectId;
    private AppdefEntityID id;

    public ResourceZevent(Integer subjectId, AppdefEntityID id) {
        this.subjectId = subjectId;
        this.id = id;
    }

    public AppdefEntityID getAppdefEntityID() {
        return id;
    }

    public Integer getAuthzSubjectId() {
        return subjectId;
    }
}
