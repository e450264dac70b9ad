/*
 * Stand-in for the monitoring server's configuration manager: answers the "responsetime"
 * configuration that the inventory holds for an entry.
 */
package org.hyperic.hq.appdef.server.session;

import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityNotFoundException;
import org.hyperic.hq.appdef.shared.ConfigFetchException;
import org.hyperic.hq.appdef.shared.ConfigManagerLocal;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.config.EncodingException;

public class ConfigManagerEJBImpl implements ConfigManagerLocal {

    private static final ConfigManagerEJBImpl ONE = new ConfigManagerEJBImpl();

    public static ConfigManagerLocal getOne() {
        return ONE;
    }

    /**
     * A copy of the entry's configuration of that type.
     */
    public ConfigResponse getMergedConfigResponse(AuthzSubject subject, String productType,
                                                  AppdefEntityID id, boolean required)
        throws EncodingException, ConfigFetchException, AppdefEntityNotFoundException {
        ConfigResponse config =
            "responsetime".equals(productType) ? Inventory.getConfig(id) : null;
        if (config == null) {
            throw new ConfigFetchException("No " + productType + " configuration for " + id);
        }
        return ConfigResponse.decode(config.encode());
    }
}
