package com.pelrazo.hq.rt.shared;

public interface RtManagerLocalHome extends javax.ejb.EJBLocalHome {
	/**
	 * JNDI_NAME must match the literal name RtManagerUtil.getLocalHome looks up.
	 */
	public static final String JNDI_NAME = "LocalRtManager";
    public static final String COMP_NAME = "java:comp/env/ejb/RtManagerLocal";

    public RtManagerLocal create() throws javax.ejb.CreateException;
}
