package com.pelrazo.hq.rt.example;

import com.pelrazo.hq.rt.agent.RtCommandsAPI;
import com.pelrazo.hq.rt.agent.server.RtCommandsServer;

import java.util.Properties;

import org.hyperic.hq.agent.server.AgentDaemon;

/**
 * The monitoring agent's part of the example: an agent made from boot properties, with
 * RtCommandsServer started in it as the agent starts its command handlers. The started agent
 * answers the legacy connection at its listen address and port, and the proxy transport.
 */
public class AgentHost {

    /**
     * Storage folder, listen address and port for one agent, plus the naming provider URL that
     * RtSenderThread reads from its boot properties to reach the server queue.
     */
    public static Properties bootProperties(String storageDir, int port) {
        Properties boot = new Properties();
        boot.setProperty(AgentDaemon.PROP_STORAGE_DIR, storageDir);
        boot.setProperty(AgentDaemon.PROP_LISTEN_ADDR, "localhost");
        boot.setProperty(AgentDaemon.PROP_LISTEN_PORT, String.valueOf(port));
        boot.setProperty(RtCommandsAPI.PROP_NAMING_PROVIDER, "jnp://localhost:1099");
        return boot;
    }

    public static AgentDaemon start(Properties bootProps) throws Exception {
        AgentDaemon agent = new AgentDaemon(bootProps);
        // Passing RtCommandsServer to startup is what lets this agent answer the rt commands.
        agent.startup(new RtCommandsServer());
        return agent;
    }
}
