/*
 * Stand-in for the monitoring server's AllConfigResponses: the response-time switches of an
 * updated configuration.
 */
package org.hyperic.hq.bizapp.shared;

/**
 * Only the three response-time switches are kept here, while the server's class also carries the
 * configurations themselves.
 */
public class AllConfigResponses {

    private boolean configRt;
    private boolean enableServiceRT;
    private boolean enableEuRT;

    public AllConfigResponses(boolean configRt, boolean enableServiceRT, boolean enableEuRT) {
        this.configRt = configRt;
        this.enableServiceRT = enableServiceRT;
        this.enableEuRT = enableEuRT;
    }

    public boolean shouldConfigRt() {
        return configRt;
    }

    public boolean getEnableServiceRT() {
        return enableServiceRT;
    }

    public boolean getEnableEuRT() {
        return enableEuRT;
    }
}
