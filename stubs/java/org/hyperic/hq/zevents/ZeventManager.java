/*
 * Stand-in for the monitoring server's event bus: delivers each event to the listeners
 * registered for its class.
 */
package org.hyperic.hq.zevents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ZeventManager {

    private static final ZeventManager ONE = new ZeventManager();

    // pairs of (Set of event classes, listener)
    private List registrations = new ArrayList();

    public static ZeventManager getInstance() {
        return ONE;
    }

    public synchronized void addBufferedListener(Set eventClasses, ZeventListener listener) {
        registrations.add(new Object[] { eventClasses, listener });
    }

    /**
     * Here each event reaches its listeners at once, on the caller's thread, alone in its list;
     * the real bus queues events and hands buffered listeners batches.
     */
    public void enqueueEvent(Object event) {
        List regs;
        synchronized (this) {
            regs = new ArrayList(registrations);
        }
        for (Iterator i = regs.iterator(); i.hasNext();) {
            Object[] reg = (Object[])i.next();
            if (((Set)reg[0]).contains(event.getClass())) {
                ((ZeventListener)reg[1]).processEvents(Collections.singletonList(event));
            }
        }
    }
}
