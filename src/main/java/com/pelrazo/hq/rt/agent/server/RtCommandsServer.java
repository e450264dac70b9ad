/*
 * Acts as the agent's command handler for response-time scheduling. startup wires the pieces
 * together in order: it builds the persistent schedule list, looks up the plugin manager, creates
 * the sender and schedule worker objects, creates the RtCommandsService and registers it with the
 * agent transport, starts both workers as threads, and then replays every stored record into the
 * schedule object. dispatchCommand turns each of four command names into a call on that shared
 * service. shutdown tells both workers to die and then interrupts and joins their threads. startup
 * must finish before dispatchCommand or shutdown is used, because both read fields that startup
 * assigns.
 */
package com.pelrazo.hq.rt.agent.server;

import com.pelrazo.hq.rt.agent.RtCommandsAPI;
import com.pelrazo.hq.rt.agent.client.RtCommandsClient;
import com.pelrazo.hq.rt.agent.commands.RtPluginDisable_args;
import com.pelrazo.hq.rt.agent.commands.RtPlugin_args;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.agent.AgentAPIInfo;
import org.hyperic.hq.agent.AgentAssertionException;
import org.hyperic.hq.agent.AgentConfig;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.hq.agent.server.AgentDaemon;
import org.hyperic.hq.agent.server.AgentRunningException;
import org.hyperic.hq.agent.server.AgentServerHandler;
import org.hyperic.hq.agent.server.AgentStartException;
import org.hyperic.hq.agent.server.AgentStorageProvider;
import org.hyperic.hq.agent.server.AgentTransportLifecycle;
import org.hyperic.hq.product.RtPluginManager;

public class RtCommandsServer
    implements AgentServerHandler
{
    /**
     * Milliseconds that interruptThread waits in join after interrupting a thread, which is ten
     * seconds, before it stops that thread by force.
     */
    private static final long THREAD_JOIN_WAIT = 10000;

    /**
     * Returned by getAPIInfo as this handler's API version information.
     */
    private RtCommandsAPI          verAPI          = new RtCommandsAPI();

    /**
     * Startup and spawnThreads assign these four fields and shutdown reads them without a null
     * check, so shutdown assumes that startup completed.
     */
    private Thread          scheduleThread = null;
    private RtScheduleThread scheduleObject = null;
    private Thread          senderThread   = null;
    private RtSenderThread   senderObject   = null;

    private AgentStorageProvider storage     = null;
    private AgentConfig        bootConfig    = null;

    /**
     * The persisted list of schedule records; startup reads it back into the schedule object, and
     * the service updates it.
     */
    private RtSchedule schedStorage = null;
    private RtPluginManager pluginManager = null;
    private RtCommandsService rtCommandsService;
    
    private Log log = LogFactory.getLog(RtCommandsServer.class);

    public RtCommandsServer() { }

    /**
     * Starts both workers as daemon threads, so they do not keep the JVM running. It starts the
     * objects held in the fields, not the ones passed as parameters, so startup must assign those
     * fields first.
     */
    private void spawnThreads(RtSenderThread senderObject,
                              RtScheduleThread scheduleObject)
        throws AgentStartException
    {
        // Spawn the sender thread
        senderThread = new Thread(this.senderObject, "RtSenderThread");
        senderThread.setDaemon(true);

        // Spawn the schedule thread
        scheduleThread = new Thread(this.scheduleObject, "RtScheduleThread");
        scheduleThread.setDaemon(true);

        // The sender thread starts before the schedule thread, which was built with a reference to
        // the sender object.
        senderThread.start();
        scheduleThread.start();
    }


    // public methods
    public AgentAPIInfo getAPIInfo() {
        return this.verAPI;
    }

    public String[] getCommandSet() {
        return RtCommandsAPI.commandSet;
    }

    /**
     * Wraps the raw arguments in the type that matches the command and passes them to
     * rtCommandsService. The three scheduling commands return an empty value, and isEnabled
     * returns the value the service builds. Any other name throws AgentRemoteException.
     */
    public AgentRemoteValue dispatchCommand(String cmd, AgentRemoteValue args,
                                            InputStream in, OutputStream out)
        throws AgentRemoteException
    {
        if (cmd.equals(RtCommandsAPI.command_scheduleRt)) {
        	RtPlugin_args ra = new RtPlugin_args(args);
        	rtCommandsService.scheduleRt(ra);
            return new AgentRemoteValue();
        } else if (cmd.equals(RtCommandsAPI.command_unscheduleRt)) {
        	RtPluginDisable_args ra = new RtPluginDisable_args(args);
        	rtCommandsService.unscheduleRt(ra);
            return new AgentRemoteValue();
        } else if (cmd.equals(RtCommandsAPI.command_reScheduleRt)) {
        	RtPlugin_args ra = new RtPlugin_args(args);
        	rtCommandsService.reScheduleRt(ra);
        	return new AgentRemoteValue();
        } else if (cmd.equals(RtCommandsAPI.command_isEnabled)){
        	RtPlugin_args ra = new RtPlugin_args(args);
        	return rtCommandsService.isEnabled(ra);

        } else {
            throw new AgentRemoteException("Unknown command: " + cmd);
        }
    }

    /**
     * The order of steps matters here. RtSchedule needs the storage and boot properties, the
     * schedule object needs the sender, and the service needs the schedule object. Each lookup
     * that fails aborts startup with an AgentStartException.
     */
    public void startup(AgentDaemon agent)
        throws AgentStartException
    {
        try {
            this.storage = agent.getStorageProvider();
            this.bootConfig = agent.getBootConfig();
            schedStorage = new RtSchedule(storage, this.bootConfig.getBootProperties());
        } catch (AgentRunningException exc) {
            // At this point a failure to reach storage or boot config is treated as an internal
            // assertion, not as a normal start failure.
            throw new AgentAssertionException("Agent should be running here");
        }
        
        try {
        	// The manager is looked up by the name responsetime and cast. Any exception, including
        	// a failed cast, aborts startup.
        	pluginManager = (RtPluginManager)agent.getPluginManager("responsetime");
        } catch (Exception e) {
        	throw new AgentStartException("Unable to get response timeplugin manager: " + e.getMessage());
        }

        // A Schedule thread doesn't need properties yet.
        this.senderObject = new RtSenderThread(this.bootConfig.getBootProperties(),
                                               this.storage);
        this.scheduleObject =
            new RtScheduleThread(this.senderObject,
            				       pluginManager,
                                 this.storage);

        rtCommandsService = new RtCommandsService(storage, schedStorage, scheduleObject);
        
        AgentTransportLifecycle agentTransportLifecycle;
        try {
            agentTransportLifecycle = agent.getAgentTransportLifecycle();
        } catch (Exception e) {
            throw new AgentStartException(
                    "Unable to get agent transport lifecycle: " + e.getMessage());
        }
        log.info("Registering Response Time Commands Service with Agent Transport");
        try {
            // Remote callers that use RtCommandsClient reach the same service instance that
            // dispatchCommand uses.
            agentTransportLifecycle.registerService(RtCommandsClient.class, rtCommandsService);
        } catch (Exception e) {
            throw new AgentStartException("Failed to register Response Time Commands Service.", e);
        }        
        
        spawnThreads(this.senderObject, this.scheduleObject);
        
        
        // Stored records go straight to the schedule object and not through the service. The
        // service's scheduleRt would call storeRt again and add a duplicate entry to the list.
        // Entries that cannot be decoded have already been left out by getRtList.
        List l = schedStorage.getRtList();
        Iterator i = l.iterator();
        while (i.hasNext()) {
        	RtPlugin_args r = (RtPlugin_args)i.next();
        	scheduleObject.scheduleRt(r);
        } 
        
        this.log.info("Response Time Commands Server started up");
    }

    private void interruptThread(Thread t)
        throws InterruptedException
    {
        // A thread that has already ended needs no interrupt or join.
        if (!t.isAlive()) {
            return;
        }

        t.interrupt();
        
        // If the thread is still alive after the join timeout, it is stopped by force.
        t.join(THREAD_JOIN_WAIT);
        if (t.isAlive()) {
            this.log.warn(t.getName() + " did not die within the " + 
                          "timeout period.  Killing it");
            t.stop();
        }
    }

    public void shutdown() {
        this.log.info("Response Time Commands Server shutting down");

        // Each worker object is told to die before its thread is interrupted and joined.
        this.scheduleObject.die();
        this.senderObject.die();

        try {
            interruptThread(this.scheduleThread);
            interruptThread(this.senderThread);
        } catch(InterruptedException exc) { }

        this.log.info("Response Time Commands Server shut down");
    }
}
