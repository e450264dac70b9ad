/*
 * Stand-in for the monitoring server's ResourceDeleteCallback: called before a resource is
 * deleted.
 */
package org.hyperic.hq.authz.server.session;

import org.hyperic.hq.common.VetoException;

public interface ResourceDeleteCallback {
    public void preResourceDelete(Resource resource) throws VetoException;
}
