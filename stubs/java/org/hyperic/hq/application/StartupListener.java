/*
 * Stand-in for the monitoring server's StartupListener: called once the server has started.
 */
package org.hyperic.hq.application;

public interface StartupListener {
    public void hqStarted();
}
