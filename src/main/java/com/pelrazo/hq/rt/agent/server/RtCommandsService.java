/*
 * Carries out the response-time scheduling commands. It keeps the persistent RtSchedule list and
 * the live RtScheduleThread consistent with each other. The public methods take plain values,
 * build an argument object, and pass it to the package-private overloads, which dispatchCommand
 * also calls. Scheduling stores the record first, and unscheduling deletes it only after the
 * schedule thread accepts the request.
 */
package com.pelrazo.hq.rt.agent.server;

import com.pelrazo.hq.rt.RtConstants;
import com.pelrazo.hq.rt.agent.client.RtCommandsClient;
import com.pelrazo.hq.rt.agent.commands.RtPluginDisable_args;
import com.pelrazo.hq.rt.agent.commands.RtPlugin_args;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.hq.agent.server.AgentStorageProvider;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.schedule.UnscheduledItemException;

public class RtCommandsService implements RtCommandsClient {

	/**
	 * Storage key under which storeCollectIPs writes the collect-IPs flag as the text true or
	 * false.
	 */
	public final static String COLLECTIPS = "Rt.Collect.IPs";
	
    private static final Log _log =
        LogFactory.getLog(RtCommandsService.class);

    private final AgentStorageProvider _storage;
    private final RtSchedule    _schedStorage;
    private final RtScheduleThread _scheduleObject;
	
	public RtCommandsService(final AgentStorageProvider storage,
							       final RtSchedule schedStorage,
                                   final RtScheduleThread scheduleObject) {
        _storage = storage;
        _schedStorage = schedStorage;
        _scheduleObject = scheduleObject;
    }


    /**
     * Only the ident is used for the lookup. The answer comes from the persisted schedule list,
     * not from the schedule thread.
     */
    public boolean isEnabled(String id, String pluginType, boolean enduser) 
    	throws AgentRemoteException{
    	
        // Rechain.
        RtPlugin_args args   = new RtPlugin_args();
        args.setConfig(id, pluginType, new ConfigResponse(), new Boolean(enduser)); //Config is unnecessary

        return checkIsEnabled(args);	
    }
    
    /**
     * The result is stored under EUENABLED as the string true or false.
     */
    AgentRemoteValue isEnabled(RtPlugin_args args) 
    	throws AgentRemoteException {
        final boolean enabled = checkIsEnabled(args);
        final AgentRemoteValue rv = new AgentRemoteValue();
        rv.setValue(RtConstants.EUENABLED, new Boolean(enabled).toString());
        return rv;
    }
	
    private boolean checkIsEnabled(RtPlugin_args args) {

        String ident = args.getRtIdent();
        return _schedStorage.findRt(ident);

    }
	
	
    public void reScheduleRt(final String id, final String pluginType,
                             final ConfigResponse response,
                             final Boolean enduser) 
        throws AgentRemoteException {

        // Rechain.
        RtPlugin_args args   = new RtPlugin_args();
        args.setConfig(id, pluginType, response, enduser);

        // All of the logic can be shared with another function
        reScheduleRt(args);
    }
    
    /**
     * This unschedules the ident and then schedules it again with the new arguments. If
     * unscheduleRt throws UnscheduledItemException, scheduleRt is skipped and the caller sees no
     * error. The stored record is not rewritten on either path.
     */
    void reScheduleRt(RtPlugin_args args)
    	throws AgentRemoteException {
        String ident = args.getRtIdent();
        try {
            _log.debug("Sending unschedule message to schedule thread");
            _scheduleObject.unscheduleRt(ident);
            _scheduleObject.scheduleRt(args);

            _log.debug("Returned from rescheduling in schedule thread");
        } catch(UnscheduledItemException exc) { }

    }

    public void scheduleRt(final String id, final String pluginType,
                          final ConfigResponse response, final Boolean enduser,
                          final Boolean collectIPs)
        throws AgentRemoteException {

    	RtPlugin_args args   = new RtPlugin_args();
        args.setConfig(id, pluginType, response, enduser, collectIPs);

        scheduleRt(args);

    }
    
    /**
     * The record is persisted before it is scheduled, so the next startup will replay it. storeRt
     * logs and swallows its own failures, so scheduling goes ahead even when the record could not
     * be stored.
     */
    void scheduleRt(RtPlugin_args args)
    	throws AgentRemoteException {
        _schedStorage.storeRt(args);

        storeCollectIPs(args);
        
        _log.debug("Sending schedule RT to schedule thread");
        _scheduleObject.scheduleRt(args);
        _log.debug("Got back from scheduling RT in schedule thread");

    }

    public void unscheduleRt(final String id, final Boolean enduser)
        throws AgentRemoteException
    {
        RtPluginDisable_args args = new RtPluginDisable_args();
        args.setConfig(id, enduser);

        unscheduleRt(args);
    }
    
    /**
     * The stored record is deleted only when the schedule thread accepted the unschedule. On
     * UnscheduledItemException the record stays in storage, and no error reaches the caller.
     */
    void unscheduleRt(RtPluginDisable_args args) 
    	throws AgentRemoteException {
    	
        UnscheduledItemException resExc = null;
        String ident = args.getRtIdent();
        try {
            _log.debug("Sending unschedule message to schedule thread");
            _scheduleObject.unscheduleRt(ident);
            _log.debug("Returned from unschedule in schedule thread");
        } catch(UnscheduledItemException exc) { resExc = exc; }

        if (resExc == null) {
            _log.debug("Deleted " + ident + " from storage");
            _schedStorage.deleteRt(ident);
            _log.debug("Returned from deleting from storage");
        }
    }
    
    private void storeCollectIPs(RtPlugin_args args) {

    	// A null flag leaves any value stored earlier unchanged.
    	Boolean collect = args.getCollectIPs();
    	if (collect != null) {
    		_storage.setValue(COLLECTIPS, collect.toString());
    	}
    }   

}
