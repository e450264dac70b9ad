/*
 * Stand-in for the monitoring server's AppdefResourceTypeValue: a resource type.
 */
package org.hyperic.hq.appdef.shared;

public class AppdefResourceTypeValue {

    private String name;

    public AppdefResourceTypeValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
