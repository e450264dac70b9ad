/*
 * Buffers the stats handed over by addStats in a pending list and, on its own thread, sends all of
 * them as one batch per send call. The batch goes to the rt queue found through JNDI with the boot
 * properties' naming provider. The loop sleeps until stats arrive or an interval passes, and after
 * a failed send it waits one more interval before trying again. A failed batch goes back to the
 * front of pending, so the order is kept and newer stats follow it. die sets a flag and wakes the
 * loop.
 */
package com.pelrazo.hq.rt.agent.server;

import com.pelrazo.hq.rt.RtConstants;
import com.pelrazo.hq.rt.agent.RtCommandsAPI;
import com.pelrazo.hq.rt.shared.MonitorRTUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.agent.server.AgentStorageProvider;

/**
 * Sends the RtStat lists that the schedule thread collects to the server queue, as an
 * ObjectMessage holding a java.util.List. A batch that cannot be sent is kept and sent with a
 * later one.
 */
class RtSenderThread
    implements Runnable
{
    /**
     * The JNDI environment for every queue lookup; only the provider URL is set, from the boot
     * properties or else RtCommandsAPI's default.
     */
    private final Hashtable env = new Hashtable();
    /**
     * Guarded by its own monitor, which is also the one addStats notifies and the loop waits on.
     */
    private final List pending = new ArrayList();
    private volatile boolean shouldDie = false;

    private Log log = LogFactory.getLog(RtSenderThread.class);

    RtSenderThread(Properties bootProps, AgentStorageProvider storage) {
        env.put(Context.PROVIDER_URL,
                bootProps.getProperty(RtCommandsAPI.PROP_NAMING_PROVIDER,
                                      RtCommandsAPI.DEFAULT_NAMING_PROVIDER));
    }

    void addStats(Collection stats) {
        synchronized (pending) {
            pending.addAll(stats);
            // Wakes the loop, so new stats go out at once instead of at the end of the interval.
            pending.notifyAll();
        }
    }

    int getPendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    void die() {
        shouldDie = true;
        synchronized (pending) {
            pending.notifyAll();
        }
    }

    public void run() {
        long interval = RtConstants.INTERVAL_DEFAULT_SEC * RtConstants.MSEC_PER_SEC;
        while (!shouldDie) {
            try {
                synchronized (pending) {
                    // The wait is skipped when stats are already pending, so a backlog is sent at
                    // once; if the interval runs out with nothing pending, send returns true
                    // without doing anything.
                    if (pending.isEmpty()) {
                        pending.wait(interval);
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
            // send runs outside the pending lock, so addStats is not blocked while the queue is
            // being reached.
            if (!shouldDie && !send()) {
                // wait for the next round before trying again
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Sends all that is pending; false when that failed and it was kept.
     */
    boolean send() {
        List batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return true;
            }
            // Copying and clearing happen in one locked step, so stats added during the send stay
            // in pending for the next batch and none is sent twice.
            batch = new ArrayList(pending);
            pending.clear();
        }

        QueueConnection conn = null;
        try {
            // A new connection is opened for each batch and is closed in the finally block.
            conn = MonitorRTUtil.getQueueConnection(env);
            QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            QueueSender qSender = session.createSender(MonitorRTUtil.getQueue(env));
            // The cast gives createObjectMessage a Serializable; the batch is always the ArrayList
            // built just above.
            ObjectMessage msg = session.createObjectMessage((ArrayList)batch);
            qSender.send(msg);
            log.debug("Sent " + batch.size() + " rt stats");
            return true;
        } catch (Exception e) {
            log.error("Unable to send rt data, keeping it for later: " + e);
            synchronized (pending) {
                // Index 0 keeps the failed batch ahead of stats that arrived meanwhile: batch [a,
                // b] failing while c was added leaves pending as [a, b, c].
                pending.addAll(0, batch);
            }
            return false;
        } finally {
            if (conn != null) {
                try {
                    // A failed close is only logged and does not change the result already chosen.
                    conn.close();
                } catch (Exception e) {
                    log.warn("Unable to close queue connection: " + e);
                }
            }
        }
    }
}
