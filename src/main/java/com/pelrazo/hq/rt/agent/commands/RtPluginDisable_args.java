/*
 * Carries the id and end-user flag for the unschedule command as string values of an
 * AgentRemoteValue. The no-argument constructor plus setConfig builds it for sending; the copying
 * constructor rebuilds it from a received value, and the getters parse the strings back on each
 * call.
 */
package com.pelrazo.hq.rt.agent.commands;

import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;

/*
 * Class used to pass arguments to RtCommands plugin
 */
public class RtPluginDisable_args
extends AgentRemoteValue {

    private static final String PARAM_ENDUSER   = "enduser";
    private static final String PARAM_ID        = "ID";

    public RtPluginDisable_args() {
    }

    /*
     * Rebuilds the arguments from a received remote value
     */
    public RtPluginDisable_args(AgentRemoteValue args)
        throws AgentRemoteException {

        // new Boolean(String) yields false for a missing or non-"true" value, so only the id needs
        // a presence check.
        Boolean enduser  = new Boolean(args.getValue(PARAM_ENDUSER));
        String id = args.getValue(PARAM_ID);

        if (id == null)
            throw new AgentRemoteException("Service ID not given");
        setConfig(id, enduser);
    }

    public void setConfig(String id, Boolean enduser)
        throws AgentRemoteException {
        // enduser must not be null, since toString is called on it.
        super.setValue(PARAM_ENDUSER, enduser.toString());
        super.setValue(PARAM_ID, id);
    }

    public Boolean getEndUser()
    {
        return new Boolean(getValue(PARAM_ENDUSER));
    }
    
    public java.lang.Integer getID()
    {
        // Throws NumberFormatException if the stored id is not a decimal integer.
        return  new java.lang.Integer(getValue(PARAM_ID));
    }

    public java.lang.String getRtIdent() {
        // Concatenates id and flag; for example id 42 with enduser true gives "42true".
        return getID().toString() + getEndUser().toString();
    }

}
