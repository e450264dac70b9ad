/*
 * Stand-in for the monitoring server's configuration manager view.
 */
package org.hyperic.hq.appdef.shared;

import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.config.EncodingException;

public interface ConfigManagerLocal {
    public ConfigResponse getMergedConfigResponse(AuthzSubject subject, String productType,
                                                  AppdefEntityID id, boolean required)
        throws EncodingException, ConfigFetchException, AppdefEntityNotFoundException,
               PermissionException;
}
