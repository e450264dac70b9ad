/*
 * Stand-in for the monitoring server's configuration manager home.
 */
package org.hyperic.hq.appdef.shared;

import javax.ejb.CreateException;

import org.hyperic.hq.appdef.server.session.ConfigManagerEJBImpl;

public class ConfigManagerLocalHome {
    public ConfigManagerLocal create() throws CreateException {
        return ConfigManagerEJBImpl.getOne();
    }
}
