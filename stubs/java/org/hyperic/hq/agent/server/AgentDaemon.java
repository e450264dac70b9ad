/*
 * Stand-in for the agent program: made from boot properties, it holds the agent's storage, its
 * plug-in managers and its transport, starts command handlers, hands each command to the
 * handler whose command set holds it, and shuts the handlers down. A started daemon can be
 * reached in this JVM at its listen address and port.
 */
package org.hyperic.hq.agent.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hyperic.hq.agent.AgentConfig;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.hq.product.RtPluginManager;

public class AgentDaemon {

    public static final String PROP_STORAGE_DIR = "agent.storageDir";
    public static final String PROP_LISTEN_ADDR = "agent.listenIp";
    public static final String PROP_LISTEN_PORT = "agent.listenPort";

    private static Map running = new HashMap();

    private AgentConfig bootConfig;
    private AgentStorageProvider storage;
    private Map pluginManagers = new HashMap();
    private AgentTransportLifecycle transport = new AgentTransportLifecycle();
    private List handlers = new ArrayList();
    private String listenAddress;

    public AgentDaemon(Properties bootProps) throws AgentStorageException {
        this.bootConfig = new AgentConfig(bootProps);
        this.storage = new AgentStorageProvider(
            new File(bootProps.getProperty(PROP_STORAGE_DIR, "data")));
        this.pluginManagers.put("responsetime", new RtPluginManager());
        this.listenAddress = address(bootProps.getProperty(PROP_LISTEN_ADDR, "localhost"),
                                     Integer.parseInt(bootProps.getProperty(PROP_LISTEN_PORT,
                                                                            "2144")));
    }

    private static String address(String host, int port) {
        return host + ":" + port;
    }

    /**
     * The started daemon listening at host and port, or null.
     */
    public static AgentDaemon getDaemon(String host, int port) {
        synchronized (running) {
            return (AgentDaemon)running.get(address(host, port));
        }
    }

    public AgentStorageProvider getStorageProvider() throws AgentRunningException {
        return storage;
    }

    public AgentConfig getBootConfig() throws AgentRunningException {
        return bootConfig;
    }

    public Object getPluginManager(String name) {
        return pluginManagers.get(name);
    }

    public AgentTransportLifecycle getAgentTransportLifecycle() {
        return transport;
    }

    public void startup(AgentServerHandler handler) throws AgentStartException {
        handler.startup(this);
        synchronized (running) {
            handlers.add(handler);
            running.put(listenAddress, this);
        }
    }

    public AgentRemoteValue dispatchCommand(String cmd, AgentRemoteValue args)
        throws AgentRemoteException {
        AgentServerHandler handler = null;
        synchronized (running) {
            for (Iterator i = handlers.iterator(); i.hasNext();) {
                AgentServerHandler h = (AgentServerHandler)i.next();
                if (Arrays.asList(h.getCommandSet()).contains(cmd)) {
                    handler = h;
                }
            }
        }
        if (handler == null) {
            throw new AgentRemoteException("No handler for command " + cmd);
        }
        return handler.dispatchCommand(cmd, args, null, null);
    }

    public void shutdown() {
        List stopping;
        synchronized (running) {
            running.remove(listenAddress);
            stopping = new ArrayList(handlers);
            handlers.clear();
        }
        for (Iterator i = stopping.iterator(); i.hasNext();) {
            ((AgentServerHandler)i.next()).shutdown();
        }
    }
}
