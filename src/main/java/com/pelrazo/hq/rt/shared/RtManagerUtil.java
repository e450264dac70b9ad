package com.pelrazo.hq.rt.shared;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Caches the remote and local home interfaces in static fields after the first lookup without an
 * environment. Access is not synchronized, so two threads racing can each do a lookup; the last
 * write wins.
 */
public class RtManagerUtil {
    private static RtManagerHome cachedRemoteHome = null;
    private static RtManagerLocalHome cachedLocalHome = null;

    /**
     * Get a home interface with a JNDI contexts
     * 
     * @param env the JNDI environment
     * @return the remote home interface
     */
    private static Object lookupHome (Hashtable env, String jndiName, Class narrow) throws NamingException {
        // A new InitialContext is built on every call and closed in the finally block, so a failed
        // lookup does not leak it.
        InitialContext jndiContext = new InitialContext(env);
        try {
            Object ref = jndiContext.lookup(jndiName);
            // Narrow the reference to the home interface
            // for EJB 2.0 object, no need to narrow
            if (java.rmi.Remote.class.isAssignableFrom(narrow)) {
                return PortableRemoteObject.narrow(ref, narrow);
            }
            else {
                return ref;
            }
        }
        finally {
            jndiContext.close();
        }
    }


    /**
     * Get a remote home interface
     *
     * @return the remote home interface
     */
    public static RtManagerHome getHome ()
        throws javax.naming.NamingException {
        if (cachedRemoteHome == null) {
            // Cached only on success: if lookupHome throws, cachedRemoteHome stays null and the
            // next call retries.
            cachedRemoteHome = (RtManagerHome)lookupHome(null, RtManagerHome.JNDI_NAME,
                RtManagerHome.class);
        }
        return cachedRemoteHome;
    }

    /**
     * Get a remote home interface passing in the environment
     * 
     * @param env the environment for the JNDI lookup
     * @return the remote home interface
     */
    public static RtManagerHome getHome (Hashtable env) throws NamingException {
        // Never cached, because each environment may point at a different naming server.
        return (RtManagerHome)lookupHome(env, RtManagerHome.JNDI_NAME,
            RtManagerHome.class);
    }

    /**
     * Get a local home interface
     *
     * @return the local home interface
     */
    public static RtManagerLocalHome getLocalHome ()
        throws javax.naming.NamingException {
            if (cachedLocalHome == null) {
                cachedLocalHome = (RtManagerLocalHome)lookupHome(null, RtManagerLocalHome.JNDI_NAME,
                    RtManagerLocalHome.class);
            }
            return cachedLocalHome;
    }

}
