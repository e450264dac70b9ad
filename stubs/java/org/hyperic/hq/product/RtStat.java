/*
 * Stand-in for the plug-in framework's RtStat: the response-time figures of one URL of a
 * service over a span of time.
 */
package org.hyperic.hq.product;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class RtStat implements Serializable {

    private Integer svcID;
    private String url;
    private String ip = "";
    private double min = Double.NaN;
    private double max = Double.NaN;
    private double total;
    private int count;
    private long begin;
    private long end;
    private int svcType;
    private Hashtable status = new Hashtable();

    public RtStat(Integer svcID) {
        this.svcID = svcID;
    }

    public int getSvcID() {
        return svcID.intValue();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = (ip == null) ? "" : ip;
    }

    /**
     * NaN when the requests carried no timing.
     */
    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * 1 for end-user figures, 2 or 3 for the resource type's own.
     */
    public int getSvcType() {
        return svcType;
    }

    public void setSvcType(int svcType) {
        this.svcType = svcType;
    }

    /**
     * Status code (Integer) to the number of requests that ended with it (Integer).
     */
    public Hashtable getStatus() {
        return status;
    }

    /**
     * Folds other into this stat: counts and status counts add up, the span widens, and the
     * timings of other count only when it has them.
     */
    public void recompute(RtStat other) {
        if (url == null) {
            url = other.url;
        }
        if (other.ip.length() > 0) {
            ip = other.ip;
        }
        svcType = other.svcType;
        if (!Double.isNaN(other.min)) {
            min = Double.isNaN(min) ? other.min : Math.min(min, other.min);
            max = Double.isNaN(max) ? other.max : Math.max(max, other.max);
            total += other.total;
        }
        count += other.count;
        begin = (begin == 0) ? other.begin : Math.min(begin, other.begin);
        end = Math.max(end, other.end);
        for (Enumeration e = other.status.keys(); e.hasMoreElements();) {
            Integer code = (Integer)e.nextElement();
            Integer mine = (Integer)status.get(code);
            int add = ((Integer)other.status.get(code)).intValue();
            status.put(code, new Integer((mine == null ? 0 : mine.intValue()) + add));
        }
    }

    public String toString() {
        StringBuffer s = new StringBuffer("{");
        s.append(" svcID=").append(svcID);
        s.append(" url=").append(url);
        s.append(" ip=").append(ip);
        s.append(" min=").append(min);
        s.append(" max=").append(max);
        s.append(" total=").append(total);
        s.append(" count=").append(count);
        s.append(" begin=").append(begin);
        s.append(" end=").append(end);
        s.append(" svcType=").append(svcType);
        s.append(" status=").append(status);
        return s.append("}").toString();
    }
}
