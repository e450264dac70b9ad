/*
 * Stand-in for the monitoring server's user manager; user 1 is the overlord.
 */
package org.hyperic.hq.authz.server.session;

import org.hyperic.hq.authz.shared.AuthzSubjectManagerLocal;

public class AuthzSubjectManagerEJBImpl implements AuthzSubjectManagerLocal {

    private static final AuthzSubjectManagerEJBImpl ONE = new AuthzSubjectManagerEJBImpl();

    public static AuthzSubjectManagerLocal getOne() {
        return ONE;
    }

    public AuthzSubject getOverlordPojo() {
        return findSubjectById(new Integer(1));
    }

    /**
     * Any id gives a subject here, named from the id alone, unlike the server, which looks up
     * stored users.
     */
    public AuthzSubject findSubjectById(Integer id) {
        return new AuthzSubject(id, id.intValue() == 1 ? "admin" : "user" + id);
    }
}
