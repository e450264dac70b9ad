/*
 * Stand-in for the agent program's AgentConfig: the boot properties the agent was started with.
 */
package org.hyperic.hq.agent;

import java.util.Properties;

public class AgentConfig {

    private Properties bootProps;

    public AgentConfig(Properties bootProps) {
        this.bootProps = bootProps;
    }

    public Properties getBootProperties() {
        return bootProps;
    }
}
