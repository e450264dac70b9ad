/*
 * Stand-in for the monitoring server's lookup of the configuration manager home.
 */
package org.hyperic.hq.appdef.shared;

import javax.naming.NamingException;

public class ConfigManagerUtil {

    private static final ConfigManagerLocalHome HOME = new ConfigManagerLocalHome();

    public static ConfigManagerLocalHome getLocalHome() throws NamingException {
        return HOME;
    }
}
