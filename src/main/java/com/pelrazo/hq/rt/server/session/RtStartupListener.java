/*
 * Keeps response-time (RT) monitoring in step with resource lifecycle events once the server has
 * started. Startup registers a buffered listener for resource update and refresh events, and a
 * callback that runs before a resource is deleted. Update events that carry config switch service
 * RT and end-user RT on or off from their flags. Other events for services re-enable whichever RT
 * kinds the service already has. Before a resource is deleted, any RT on its service is disabled
 * using the overlord subject, and failures are logged per resource without stopping the remaining
 * events or the delete.
 */
package com.pelrazo.hq.rt.server.session;

import com.pelrazo.hq.rt.shared.RtManagerLocal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.dao.DAOFactory;
import org.hyperic.hq.appdef.server.session.ConfigManagerEJBImpl;
import org.hyperic.hq.appdef.server.session.ResourceRefreshZevent;
import org.hyperic.hq.appdef.server.session.ResourceUpdatedZevent;
import org.hyperic.hq.appdef.server.session.ResourceZevent;
import org.hyperic.hq.appdef.server.session.Service;
import org.hyperic.hq.appdef.server.session.ServiceDAO;
import org.hyperic.hq.appdef.server.session.ServiceManagerEJBImpl;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityNotFoundException;
import org.hyperic.hq.appdef.shared.ConfigFetchException;
import org.hyperic.hq.appdef.shared.ServiceManagerLocal;
import org.hyperic.hq.application.HQApp;
import org.hyperic.hq.application.StartupListener;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.server.session.AuthzSubjectManagerEJBImpl;
import org.hyperic.hq.authz.server.session.Resource;
import org.hyperic.hq.authz.server.session.ResourceDeleteCallback;
import org.hyperic.hq.authz.shared.AuthzSubjectManagerLocal;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.hq.bizapp.shared.AllConfigResponses;
import org.hyperic.hq.common.VetoException;
import org.hyperic.hq.zevents.ZeventListener;
import org.hyperic.hq.zevents.ZeventManager;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.config.EncodingException;

public class RtStartupListener implements StartupListener {

    public void hqStarted() {
        Set listenEvents = new HashSet();
        listenEvents.add(ResourceUpdatedZevent.class);
        listenEvents.add(ResourceRefreshZevent.class);
        // The buffered listener receives batches of these events in processEvents, and only these
        // two classes are subscribed.
        ZeventManager.getInstance().addBufferedListener(listenEvents,
                                                        new RtRefreshZeventListener());
        HQApp.getInstance()
            .registerCallbackListener(ResourceDeleteCallback.class,
                new RtDeleteCallback());
    }

    public class RtDeleteCallback
        implements ResourceDeleteCallback
    {
        private Log _log = LogFactory.getLog(RtDeleteCallback.class);
        
        /**
         * Resources with no matching service yield null and are left alone. Any exception from
         * disabling is logged rather than rethrown, so RT cleanup never vetoes the delete.
         */
        public void preResourceDelete(Resource resource) throws VetoException {
            ServiceDAO dao = new ServiceDAO(DAOFactory.getDAOFactory());
            Service s = dao.findByResource(resource);
            if(s != null) {
                if(s.isServiceRt() || s.isEndUserRt()) {
                    AuthzSubjectManagerLocal authzMan = AuthzSubjectManagerEJBImpl.getOne();
                    RtManagerLocal rtMan = RtManagerEJBImpl.getOne();
                    try {
                        _log.info("Disabling RT for service id=" + resource.getInstanceId());
                        // Runs as the overlord subject rather than the deleting user, and passes
                        // the service value object instead of an entity id.
                        rtMan.disableRtPlugin(authzMan.getOverlordPojo(), s.getServiceValue());
                    } catch(Exception e) {
                        _log.error("Unable to disable RT for id=" + resource.getInstanceId(), e);
                    }
                }
            }
        }
    }

    private class RtRefreshZeventListener
        implements ZeventListener
    {
        Log _log = LogFactory.getLog(RtRefreshZeventListener.class);

        /**
         * Each element is cast to ResourceZevent, so the listener relies on only the subscribed
         * event types arriving. Manager references are fetched once per batch.
         */
        public void processEvents(List list)
        {
            RtManagerLocal rtMan = RtManagerEJBImpl.getOne();
            ServiceManagerLocal sMan = ServiceManagerEJBImpl.getOne();
            AuthzSubjectManagerLocal azMan = AuthzSubjectManagerEJBImpl.getOne();
            Iterator i = list.iterator(); 
            while(i.hasNext()) {
                ResourceZevent e = (ResourceZevent)i.next();
                AppdefEntityID id = e.getAppdefEntityID();
                
                if (e instanceof ResourceUpdatedZevent) {
                    AllConfigResponses cfgs =
                        ((ResourceUpdatedZevent)e).getAllConfigs(); 
                    
                    // An update without config data carries no RT switches, so the event is
                    // skipped.
                    if (cfgs == null)
                        continue;
                    
                    AuthzSubject subject =
                        azMan.findSubjectById(e.getAuthzSubjectId());
                    
                    try {
                        // Flags are read in this order: shouldConfigRt gates everything, then the
                        // service flag, then the end-user flag. Example: shouldConfigRt true,
                        // service RT off, and end-user RT on and supported give
                        // disableRtPlugin(..., FALSE) followed by enableRtPlugin(..., c, TRUE).
                        if (!cfgs.shouldConfigRt()) 
                            continue;
                        
                        if (!cfgs.getEnableServiceRT()) {
                            rtMan.disableRtPlugin(subject, id, Boolean.FALSE);
                        } else {
                            ConfigResponse c = getConfig(e, id);
                            rtMan.enableRtPlugin(subject, id, c, Boolean.FALSE);
                        }
                        
                        // End-user settings are applied only when the manager reports support for
                        // this id. Otherwise the service RT change above still stands.
                        if (!rtMan.isEndUserSupported(subject, id))
                            continue;

                        if (!cfgs.getEnableEuRT()) {
                            rtMan.disableRtPlugin(subject, id, Boolean.TRUE);
                        } else {
                            ConfigResponse c = getConfig(e, id);
                            rtMan.enableRtPlugin(subject, id, c, Boolean.TRUE);
                        }
              
                    } catch(Exception ex) {
                        _log.warn("Unable to configure RT for id=" + id, ex);
                    }

                    // Update events are fully handled above, so only other events, such as
                    // refreshes, fall through to the re-enable path.
                    continue;
                }

                // Non-service ids are ignored here. The service's stored flags, not the event,
                // decide which RT kinds are re-enabled, and both may be enabled with one merged
                // config.
                if (id.isService()) {
                    Service s = sMan.getServiceById(id.getId());
                    if (s.isServiceRt() || s.isEndUserRt()) {
                        if(_log.isDebugEnabled()) {
                            _log.debug("Scheduling RT for service id " + s.getId());
                        }
                        AuthzSubject subject = azMan.findSubjectById(e.getAuthzSubjectId());
                        try {
                            ConfigResponse c = getConfig(e, id);
                            if(s.isServiceRt()) {
                                rtMan.enableRtPlugin(subject, id, c, Boolean.FALSE);
                            }
                            if(s.isEndUserRt()) {
                                rtMan.enableRtPlugin(subject, id, c, Boolean.TRUE);
                            }
                        } catch (Exception ex) {
                            _log.warn("Unable to enable RT for id=" + id, ex);
                        }
                    }
                }
            }
        }

        public String toString() {
            return "RtRefreshListener";
        }

        /**
         * Looks up the event's subject again and returns the merged config of the responsetime
         * type for the entity. Its exceptions propagate to the caller's catch, which logs them and
         * moves on.
         */
        private ConfigResponse getConfig(ResourceZevent e, AppdefEntityID id)
            throws AppdefEntityNotFoundException, PermissionException,
                   EncodingException, ConfigFetchException
        {
            AuthzSubject subject =
                AuthzSubjectManagerEJBImpl.getOne().
                findSubjectById(e.getAuthzSubjectId());
            return ConfigManagerEJBImpl.getOne().
                getMergedConfigResponse(subject, "responsetime", id, true);
        }
        
    }
}
