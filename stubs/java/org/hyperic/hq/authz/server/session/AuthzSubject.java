/*
 * Stand-in for the monitoring server's AuthzSubject: a user.
 */
package org.hyperic.hq.authz.server.session;

public class AuthzSubject {

    private Integer id;
    private String name;

    public AuthzSubject(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
