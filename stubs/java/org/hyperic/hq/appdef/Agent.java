/*
 * Stand-in for the server's record of an agent: where it listens and whether it is on the
 * proxy transport.
 */
package org.hyperic.hq.appdef;

public class Agent {

    private String address;
    private int port;
    private boolean newTransportAgent;

    public Agent(String address, int port, boolean newTransportAgent) {
        this.address = address;
        this.port = port;
        this.newTransportAgent = newTransportAgent;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public boolean isNewTransportAgent() {
        return newTransportAgent;
    }
}
