/*
 * Stand-in for the monitoring server's RtSvcReq: a row of EAM_SERVICE_REQUEST.
 */
package org.hyperic.hq.rt;

public class RtSvcReq {

    private Integer id;
    private Integer svcID;
    private String url;

    public RtSvcReq(Integer id, Integer svcID, String url) {
        this.id = id;
        this.svcID = svcID;
        this.url = url;
    }

    public Integer getId() {
        return id;
    }

    public Integer getSvcID() {
        return svcID;
    }

    public String getUrl() {
        return url;
    }
}
