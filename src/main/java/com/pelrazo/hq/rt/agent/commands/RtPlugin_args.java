/*
 * Packs the schedule, reschedule and isEnabled arguments into string values: the ConfigResponse is
 * encoded and then Base64-encoded, the flags are stored as their toString text, and collectIPs is
 * stored only when non-null. The copying constructor reverses this on receipt, checks that type
 * and id are present, and stores everything again through setConfig. Getters decode their values
 * afresh on each call.
 */
package com.pelrazo.hq.rt.agent.commands;

import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.config.EncodingException;
import org.hyperic.util.encoding.Base64;

/*
 * Class used to pass arguments to RtCommands plugin
 */
public class RtPlugin_args
extends AgentRemoteValue {

    private static final String PARAM_CONFIG    = "config";
    private static final String PARAM_TYPE      = "type";
    private static final String PARAM_ID        = "ID";
    private static final String PARAM_ENDUSER   = "enduser";
    private static final String PARAM_COLLECTIPS = "collectIPs";

    public RtPlugin_args() {}

    /*
     * Rebuilds the arguments from a received remote value
     */
    public RtPlugin_args(AgentRemoteValue args)
        throws AgentRemoteException {

        ConfigResponse config;
        String configStr = args.getValue(PARAM_CONFIG);
        String type      = args.getValue(PARAM_TYPE);
        String id        = args.getValue(PARAM_ID);
        // A missing enduser key becomes false rather than an error.
        Boolean enduser  = Boolean.valueOf(args.getValue(PARAM_ENDUSER));
        String collectIPsVal = args.getValue(PARAM_COLLECTIPS);
        // Null is kept apart from false so an absent key stays absent after setConfig.
        Boolean collectIPs = (collectIPsVal == null) ? null : Boolean.valueOf(collectIPsVal);

        try {
            // Decoding runs before the type and id checks, so a bad config is reported as a decode
            // failure even when those are also missing.
            config = ConfigResponse.decode(Base64.decode(configStr));
        } catch (EncodingException e) {
            throw new AgentRemoteException("Unable to decode plugin " +
                                           "configuration: " + e.getMessage());
        }

        if (type == null)
            throw new AgentRemoteException("Plugin type not given");
        if (id == null)
            throw new AgentRemoteException("Service ID not given");

        setConfig(id, type, config, enduser, collectIPs);
    }

    public void setConfig(
        String id, 
        String type, 
        ConfigResponse config,
        Boolean enduser) throws AgentRemoteException {

        // Passes null for collectIPs, which the full setConfig treats as leave unset.
        setConfig(id, type, config, enduser, null);

    }
    
    public void setConfig(
        String id, 
        String type, 
        ConfigResponse config,
        Boolean enduser,
        Boolean collectIPs)
        throws AgentRemoteException 
    {

        String configStr;

        try {
            // config must be non-null, since encode is called on it.
            configStr = Base64.encode(config.encode());
        } catch (EncodingException e) {
            throw new AgentRemoteException("Unable to encode plugin " +
                                           "configuration: " + e.getMessage());
        }
        super.setValue(PARAM_CONFIG, configStr);
        super.setValue(PARAM_TYPE, type);
        super.setValue(PARAM_ID, id);
        // enduser must be non-null as well; unlike collectIPs it is always written.
        super.setValue(PARAM_ENDUSER, enduser.toString());

        // Omitting the key lets getCollectIPs return null, so a receiver can tell not given from
        // false.
        if (collectIPs != null) {
            super.setValue(PARAM_COLLECTIPS, collectIPs.toString());
        }
    }

    public ConfigResponse getConfigResponse()
        throws AgentRemoteException {

        ConfigResponse config;
        String configStr = getValue(PARAM_CONFIG);

        try {
            // Decodes again on every call rather than caching the result.
            config = ConfigResponse.decode(Base64.decode(configStr));
        } catch (EncodingException e) {
            throw new AgentRemoteException("Unable to decode plugin " +
                                           "configuration: " + e.getMessage());
        }

        return config;
    }

    public Boolean getEndUser() {
        return Boolean.valueOf(getValue(PARAM_ENDUSER));
    }
    
    public Boolean getCollectIPs() {
        String val = getValue(PARAM_COLLECTIPS);
        return (val == null) ? null : Boolean.valueOf(val);
    }

    public java.lang.String getType() {
        return getValue(PARAM_TYPE);
    }

    public java.lang.Integer getID() {
        // Throws NumberFormatException when the stored id is not an integer, although setConfig
        // accepts any string.
        return new java.lang.Integer(getValue(PARAM_ID));
    }

    public java.lang.String getRtIdent() {
        // Same layout as in RtPluginDisable_args, e.g. id 42 with enduser false gives "42false",
        // so both argument kinds yield the same string for the same id and flag.
        return getID().toString() + getEndUser().toString();
    }

}
