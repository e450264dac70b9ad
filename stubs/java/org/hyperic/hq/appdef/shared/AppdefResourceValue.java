/*
 * Stand-in for the monitoring server's AppdefResourceValue: an inventory entry's value.
 */
package org.hyperic.hq.appdef.shared;

public abstract class AppdefResourceValue {
    public abstract AppdefEntityID getEntityId();
}
