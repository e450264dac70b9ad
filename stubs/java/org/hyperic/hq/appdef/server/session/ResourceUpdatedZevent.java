/*
 * Stand-in for the monitoring server's event that an entry's configuration was updated.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.bizapp.shared.AllConfigResponses;

public class ResourceUpdatedZevent extends ResourceZevent {

    private AllConfigResponses allConfigs;

    public ResourceUpdatedZevent(Integer subjectId, AppdefEntityID id,
                                 AllConfigResponses allConfigs) {
        super(subjectId, id);
        this.allConfigs = allConfigs;
    }

    public AllConfigResponses getAllConfigs() {
        return allConfigs;
    }
}
