/*
 * Stand-in for the monitoring server's event listener.
 */
package org.hyperic.hq.zevents;

import java.util.List;

public interface ZeventListener {
    public void processEvents(List events);
}
