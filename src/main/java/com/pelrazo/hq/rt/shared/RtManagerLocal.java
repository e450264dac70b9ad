/*
 * Declares the in-process business view of the response-time manager, which callers get from
 * RtManagerLocalHome.create() after RtManagerUtil.getLocalHome() has looked up and cached that
 * home. The calls fall into groups: storing and purging collected data, switching collection on,
 * off or to new settings for an entity on behalf of an AuthzSubject, and paged queries over URLs,
 * details and aggregated performance within begin/end windows. Boolean checks report whether
 * collection is enabled or supported.
 */
package com.pelrazo.hq.rt.shared;

import org.hyperic.hq.appdef.server.session.Service;
import org.hyperic.hq.appdef.shared.AgentNotFoundException;
import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.appdef.shared.AppdefEntityNotFoundException;
import org.hyperic.hq.appdef.shared.AppdefEntityValue;
import org.hyperic.hq.appdef.shared.AppdefResourceTypeValue;
import org.hyperic.hq.appdef.shared.ConfigFetchException;
import org.hyperic.hq.appdef.shared.ServiceValue;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.hq.product.PluginException;
import org.hyperic.util.config.ConfigResponse;

/**
 * Extending EJBLocalObject makes this a local interface, so only code in the same JVM as the
 * container can call it.
 */
public interface RtManagerLocal extends javax.ejb.EJBLocalObject {
	/**
	 * The list is raw, so its element type is not enforced here.
	 */
	public void addData(java.util.List lst);
    /**
     * Takes a from/to pair of longs, in the same way the query methods below take begin/end
     * windows.
     */
    public int deleteRequestInfo(long from, long to);
    /**
     * enduser picks end-user response time over service response time; it is unboxed, so it must
     * not be null.
     */
    public void enableRtPlugin(AuthzSubject subject, AppdefEntityID id, ConfigResponse config, Boolean enduser) throws PluginException, PermissionException, AgentNotFoundException, AppdefEntityNotFoundException;
	/**
	 * Two overloads disable collection: one takes a ServiceValue, the other an entity ID plus an
	 * enduser flag.
	 */
	public void disableRtPlugin(AuthzSubject subject, ServiceValue service) throws PluginException, AgentNotFoundException, AppdefEntityNotFoundException, PermissionException;
	public void disableRtPlugin(AuthzSubject subject, AppdefEntityID id, Boolean enduser) throws PluginException, PermissionException, AppdefEntityNotFoundException, AgentNotFoundException;
    public org.hyperic.util.pager.PageList getUrlsForID(AppdefEntityID id);
    public org.hyperic.util.pager.PageList getUrlDataForID(AppdefEntityID id, long begin, long end, int svcType);
    public org.hyperic.util.pager.PageList getDetailsForID(AppdefEntityID id);
    /**
     * This overload narrows the details to one URL string.
     */
    public org.hyperic.util.pager.PageList getDetailsForID(AppdefEntityID id, String url);
    /**
     * Unlike enableRtPlugin, eu is a primitive boolean, so null cannot reach it. This call also
     * declares NamingException and ConfigFetchException.
     */
    public void updateCollection(AuthzSubject subject, AppdefEntityID id, ConfigResponse config, boolean eu) throws PermissionException, javax.naming.NamingException, PluginException, AppdefEntityNotFoundException, AgentNotFoundException, ConfigFetchException;
    public org.hyperic.util.pager.PageList getDetailsByTime(AppdefEntityID id, long begin, long end);
	/**
	 * This overload takes an array of service IDs and an interval. The next one takes an entity
	 * value with an ID list and has no interval.
	 */
	public org.hyperic.util.pager.PageList getSegmentedUrlData(AppdefEntityID[] services, long begin, long end, long interval, org.hyperic.util.pager.PageControl pc) throws AppdefEntityNotFoundException, PermissionException;
	public org.hyperic.util.pager.PageList getSegmentedUrlData(AppdefEntityValue entityValue, java.util.List idList, long begin, long end, org.hyperic.util.pager.PageControl pc) throws PermissionException, AppdefEntityNotFoundException;
	public org.hyperic.util.pager.PageList getAggPerformanceByServer(AuthzSubject subject, AppdefEntityValue entityValue, java.util.List idList, long begin, long end, org.hyperic.util.pager.PageControl pc) throws PermissionException, AppdefEntityNotFoundException;
	/**
	 * The two overloads differ only in the interval argument.
	 */
	public org.hyperic.util.pager.PageList getAggPerformanceByService(AuthzSubject subject, java.util.List idList, long begin, long end, long interval, org.hyperic.util.pager.PageControl pc) throws PermissionException, AppdefEntityNotFoundException;
	public org.hyperic.util.pager.PageList getAggPerformanceByService(AuthzSubject subject, java.util.List idList, long begin, long end, org.hyperic.util.pager.PageControl pc) throws PermissionException, AppdefEntityNotFoundException;
	public org.hyperic.util.pager.PageList getServicesPerformance(AuthzSubject subject, AppdefEntityValue entityValue, long begin, long end, org.hyperic.util.pager.PageControl pc) throws PermissionException, AppdefEntityNotFoundException;
	/**
	 * This query returns a Map, while the other queries return a PageList.
	 */
	public java.util.Map getSegmentedUrlPerformance(AuthzSubject subject, AppdefEntityValue entityValue, String urlName, long begin, long end, org.hyperic.util.pager.PageControl pc) throws PermissionException, AppdefEntityNotFoundException;
	/**
	 * No subject is passed, so no permission exception is declared. The result is boxed Integer
	 * IDs.
	 */
	public Integer[] getIdsWithoutData(long current, int cycles);
    /**
     * eu picks the service's end-user flag over its service flag.
     */
    public boolean isRtEnabled(AuthzSubject subject, Service svc, boolean eu) throws AppdefEntityNotFoundException, PermissionException, AgentNotFoundException, PluginException;
    public boolean isEndUserSupported(AuthzSubject subject, AppdefEntityID id) throws PermissionException, PluginException, AppdefEntityNotFoundException;
	public boolean isAnySupported(AuthzSubject subject, AppdefEntityID id) throws AppdefEntityNotFoundException, PermissionException;
	/**
	 * The type-level overload declares no checked exceptions, while the entity overload can fail
	 * its lookup or its permission check.
	 */
	public boolean isAnySupported(AuthzSubject subject, AppdefResourceTypeValue type);
}
