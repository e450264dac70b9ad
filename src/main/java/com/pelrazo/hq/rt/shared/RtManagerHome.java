package com.pelrazo.hq.rt.shared;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the RtManager
 */
public interface RtManagerHome 
    extends EJBHome
{
    // JNDI name
    public final static String JNDI_NAME = "ejb/rt/RtManager";
    /**
     * Name inside the component's environment, as opposed to the global JNDI_NAME above.
     */
    public final static String COMP_NAME = "java:comp/env/ejb/RtManager";

    /**
     * Session Bean create() Method
     */
    public RtManager create()
        throws CreateException, RemoteException;
}
