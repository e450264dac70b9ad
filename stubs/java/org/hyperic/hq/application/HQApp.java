/*
 * Stand-in for the monitoring server's application object: keeps the callback listeners that the
 * server calls, by the callback interface they implement.
 */
package org.hyperic.hq.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HQApp {

    private static final HQApp ONE = new HQApp();

    private Map listeners = new HashMap();

    public static HQApp getInstance() {
        return ONE;
    }

    public synchronized void registerCallbackListener(Class callbackIface, Object listener) {
        List l = (List)listeners.get(callbackIface);
        if (l == null) {
            l = new ArrayList();
            listeners.put(callbackIface, l);
        }
        l.add(listener);
    }

    public synchronized List getCallbackListeners(Class callbackIface) {
        List l = (List)listeners.get(callbackIface);
        return (l == null) ? new ArrayList() : new ArrayList(l);
    }
}
