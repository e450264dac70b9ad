/*
 * Stand-in for the agent program's AgentAPIInfo: the version of a command set.
 */
package org.hyperic.hq.agent;

public class AgentAPIInfo {

    private byte major;
    private byte minor;
    private byte bugfix;

    public AgentAPIInfo(byte major, byte minor, byte bugfix) {
        this.major = major;
        this.minor = minor;
        this.bugfix = bugfix;
    }

    /**
     * The three parts packed into one number, major in the highest byte.
     */
    public int getVersion() {
        return (major << 16) | (minor << 8) | bugfix;
    }
}
