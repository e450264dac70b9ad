/*
 * Stand-in for the plug-in framework's PluginException.
 */
package org.hyperic.hq.product;

public class PluginException extends Exception {
    public PluginException(String msg) {
        super(msg);
    }

    public PluginException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
