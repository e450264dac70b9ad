/*
 * Stand-in for the monitoring server's product manager: the plug-in managers by name.
 */
package org.hyperic.hq.product.shared;

import java.util.HashMap;
import java.util.Map;

public class ProductManagerLocal {

    private Map pluginManagers = new HashMap();

    public synchronized Object getPluginManager(String name) {
        return pluginManagers.get(name);
    }

    public synchronized void setPluginManager(String name, Object manager) {
        pluginManagers.put(name, manager);
    }
}
