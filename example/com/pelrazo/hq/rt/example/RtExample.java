/*
 * Runs the whole response-time path in one process. It brings up the server side and an agent on
 * port 2144, then registers a web server and one service whose config points at the log folder. It
 * enqueues a resource-updated event for that service, then polls the rt manager once per
 * collection interval and prints each URL's row. The port 2144 appears twice and both uses must
 * agree: the agent listens on it, and the inventory's agent record carries it.
 */
package com.pelrazo.hq.rt.example;

import com.pelrazo.hq.rt.RtConstants;
import com.pelrazo.hq.rt.shared.RtManagerLocal;
import com.pelrazo.hq.rt.shared.RtManagerUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.hyperic.hq.appdef.Agent;
import org.hyperic.hq.appdef.server.session.Inventory;
import org.hyperic.hq.appdef.server.session.ResourceUpdatedZevent;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityValue;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.server.session.AuthzSubjectManagerEJBImpl;
import org.hyperic.hq.bizapp.shared.AllConfigResponses;
import org.hyperic.hq.product.RtPluginManager;
import org.hyperic.hq.zevents.ZeventManager;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.pager.PageControl;

/**
 * Starts the server and the agent part in one JVM, turns service response time on for one web
 * service whose request log lies in the folder given as the first argument (default
 * target/rt-example/logs), and prints the service's per-URL performance after each interval
 * until stopped.
 */
public class RtExample {

    public static void main(String[] args) throws Exception {
        // mkdirs gives the log mask a folder to match in even before any log is written; a folder
        // that already exists is left as it is.
        File logDir = new File(args.length > 0 ? args[0] : "target/rt-example/logs");
        logDir.mkdirs();

        // The server comes first, so the datasource, queue and rt homes are bound in naming before
        // anything below looks them up.
        ServerHost.start();
        AgentHost.start(AgentHost.bootProperties("target/rt-example/agent", 2144));

        // Server id 1 is tied to an agent record at localhost with the same port the agent was
        // started on; service 10 below is created under server id 1.
        Inventory.addServer(1, "web01 Web Server", "Web Server",
                            new Agent("localhost", 2144, false));
        ConfigResponse config = new ConfigResponse();
        // The folder and the mask become the service's config; the mask *.log selects the request
        // logs inside logDir.
        config.setValue(RtPluginManager.PROP_LOG_DIR, logDir.getAbsolutePath());
        config.setValue(RtPluginManager.PROP_LOG_MASK, "*.log");
        Inventory.addService(10, 1, "web01 shop", "Web Server", config);

        AppdefEntityID service = new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, 10);
        // The overlord subject owns the event below and also runs the performance query in the
        // loop.
        AuthzSubject subject = AuthzSubjectManagerEJBImpl.getOne().getOverlordPojo();
        // Response time is switched on through a queued event rather than a direct call, so it
        // takes effect once the event manager processes the event, not necessarily before the next
        // print.
        ZeventManager.getInstance().enqueueEvent(
            new ResourceUpdatedZevent(subject.getId(), service,
                                      new AllConfigResponses(true, true, false)));
        System.out.println("Response time on for service 10; logging from " + logDir);

        RtManagerLocal rtMan = RtManagerUtil.getLocalHome().create();
        // Seconds times milliseconds per second: the same product the agent's schedule and sender
        // threads wait on, so polling keeps pace with collection.
        long interval = RtConstants.INTERVAL_DEFAULT_SEC * RtConstants.MSEC_PER_SEC;
        while (true) {
            Thread.sleep(interval);
            // The range runs from 0 to now, so each print covers every stat stored so far, not
            // only the last interval.
            List perf = rtMan.getServicesPerformance(subject,
                                                     new AppdefEntityValue(service, subject),
                                                     0, System.currentTimeMillis(),
                                                     new PageControl(0, -1, 24, true));
            System.out.println(perf.size() + " URL(s):");
            for (Iterator i = perf.iterator(); i.hasNext();) {
                System.out.println("  " + i.next());
            }
        }
    }
}
