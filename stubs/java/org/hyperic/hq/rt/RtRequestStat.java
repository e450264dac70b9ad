/*
 * Stand-in for the monitoring server's RtRequestStat: a row of EAM_REQUEST_STAT.
 */
package org.hyperic.hq.rt;

import org.hyperic.hq.product.RtStat;

public class RtRequestStat {

    private Long id;
    private RtStat stat;

    public RtRequestStat(Long id, RtStat stat) {
        this.id = id;
        this.stat = stat;
    }

    public Long getId() {
        return id;
    }

    /**
     * The row's figures, with its URL and service.
     */
    public RtStat getRequestStat() {
        return stat;
    }
}
