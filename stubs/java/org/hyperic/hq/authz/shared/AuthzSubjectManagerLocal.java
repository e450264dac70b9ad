/*
 * Stand-in for the monitoring server's user manager view.
 */
package org.hyperic.hq.authz.shared;

import org.hyperic.hq.authz.server.session.AuthzSubject;

public interface AuthzSubjectManagerLocal {
    public AuthzSubject getOverlordPojo();
    public AuthzSubject findSubjectById(Integer id);
}
