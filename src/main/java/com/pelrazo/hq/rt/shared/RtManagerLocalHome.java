/*
 * Local EJB home whose create() yields RtManagerLocal; RtManagerUtil looks it up by JNDI_NAME.
 */
package com.pelrazo.hq.rt.shared;

public interface RtManagerLocalHome extends javax.ejb.EJBLocalHome {
	public static final String JNDI_NAME = "LocalRtManager";
    public static final String COMP_NAME = "java:comp/env/ejb/RtManagerLocal";

    public RtManagerLocal create() throws javax.ejb.CreateException;
}
