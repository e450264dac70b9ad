/*
 * Keeps a map of schedules keyed by rt ident and runs a loop that waits one interval and then
 * collects every schedule through RtPluginManager.getTimes. Any non-empty result goes to
 * RtSenderThread.addStats. scheduleRt, unscheduleRt and getSchedule may be called from other
 * threads while the loop runs. die wakes the loop, which then ends without another round. The
 * collect-IPs switch is read from agent storage on each round.
 */
package com.pelrazo.hq.rt.agent.server;

import com.pelrazo.hq.rt.RtConstants;
import com.pelrazo.hq.rt.agent.commands.RtPlugin_args;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.agent.server.AgentStorageProvider;
import org.hyperic.hq.product.RtPluginManager;
import org.hyperic.util.schedule.UnscheduledItemException;

/**
 * Holds the rt schedules by ident and, every RtConstants.INTERVAL_DEFAULT_SEC seconds, collects
 * each of them through the plugin manager and hands what it finds to the sender thread.
 */
class RtScheduleThread
    implements Runnable
{
    /**
     * Guarded by locking the map itself, while the loop waits on the thread object, so schedule
     * changes never block or wake the timer.
     */
    private final Map schedules = new HashMap();
    private final RtSenderThread sender;
    private final RtPluginManager manager;
    private final AgentStorageProvider storage;
    /**
     * volatile, so a die call from another thread is seen by the loop without a lock.
     */
    private volatile boolean shouldDie = false;

    private Log log = LogFactory.getLog(RtScheduleThread.class);

    RtScheduleThread(RtSenderThread sender, RtPluginManager manager,
                     AgentStorageProvider storage) {
        this.sender = sender;
        this.manager = manager;
        this.storage = storage;
    }

    /**
     * Adds the schedule for args.getRtIdent(), replacing one already held for that ident.
     */
    void scheduleRt(RtPlugin_args args) {
        synchronized (schedules) {
            schedules.put(args.getRtIdent(), args);
        }
    }

    void unscheduleRt(String ident)
        throws UnscheduledItemException {
        synchronized (schedules) {
            // Removing an ident that is not held raises an exception rather than being ignored, so
            // a second disable is reported to the caller.
            if (schedules.remove(ident) == null) {
                throw new UnscheduledItemException("No rt schedule for " + ident);
            }
        }
    }

    RtPlugin_args getSchedule(String ident) {
        synchronized (schedules) {
            return (RtPlugin_args)schedules.get(ident);
        }
    }

    void die() {
        // The flag is set before notifyAll, so the woken loop sees it and skips the round that
        // would otherwise follow the wait.
        shouldDie = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public void run() {
        long interval = RtConstants.INTERVAL_DEFAULT_SEC * RtConstants.MSEC_PER_SEC;
        while (!shouldDie) {
            try {
                synchronized (this) {
                    // wait can return early on a spurious wakeup, which only starts a round
                    // sooner.
                    wait(interval);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, with no last collection.
                return;
            }
            if (!shouldDie) {
                collect();
            }
        }
    }

    /**
     * One round: each schedule is collected on its own, so one that fails is logged and the
     * others go on.
     */
    void collect() {
        List current;
        synchronized (schedules) {
            // Collects from a copy taken under the lock, so slow plugin calls don't hold the lock,
            // and a schedule added during the round waits for the next one.
            current = new ArrayList(schedules.values());
        }
        // Boolean.valueOf gives true only for the text true in any case; a missing value gives
        // false.
        boolean collectIPs =
            Boolean.valueOf(storage.getValue(RtCommandsService.COLLECTIPS)).booleanValue();

        for (Iterator i = current.iterator(); i.hasNext();) {
            RtPlugin_args args = (RtPlugin_args)i.next();
            try {
                Collection stats = manager.getTimes(args.getType(), args.getConfigResponse(),
                                                    args.getID(),
                                                    args.getEndUser().booleanValue(),
                                                    collectIPs);
                // Empty results are not passed on, so the sender is not woken for nothing.
                if (!stats.isEmpty()) {
                    sender.addStats(stats);
                }
            } catch (Exception e) {
                log.error("Unable to collect rt data for " + args.getRtIdent() + ": " +
                          e.getMessage());
            }
        }
    }
}
