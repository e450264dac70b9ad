/*
 * Serializable holder for one performance summary: average, low and peak segment figures, request
 * and URL counts, and the PerformanceInfo for the summarized item and its parent. Every field
 * starts null and is set only through plain setters.
 */
package com.pelrazo.hq.rt.shared;

import java.io.Serializable;

public class PerformanceSummary implements Serializable {

	SegmentInfo avg;
	SegmentInfo low;
	SegmentInfo peak;
	/**
	 * Serializing succeeds only if the objects stored in these fields are themselves serializable
	 * at runtime.
	 */
	PerformanceInfo me;
	PerformanceInfo parent;
	
	Integer requestCount;
	Integer urlCount;

	public PerformanceSummary() {
	}

	public SegmentInfo getAvg() {
		return avg;
	}


	public void setAvg(SegmentInfo segmentInfo) {
		avg = segmentInfo;
	}

	public SegmentInfo getLow() {
		return low;
	}


	public void setLow(SegmentInfo segmentInfo) {
		low = segmentInfo;
	}

	public PerformanceInfo getMe() {
		return me;
	}


	public void setMe(PerformanceInfo performanceInfo) {
		me = performanceInfo;
	}


	public PerformanceInfo getParent() {
		return parent;
	}


	public void setParent(PerformanceInfo performanceInfo) {
		parent = performanceInfo;
	}

	public SegmentInfo getPeak() {
		return peak;
	}

	public void setPeak(SegmentInfo segmentInfo) {
		peak = segmentInfo;
	}

	public Integer getRequestCount() {
		return requestCount;
	}
	
	public void setRequestCount(Integer count) {
		requestCount = count;
	}
	
	public Integer getUrlCount() {
		return urlCount;
	}

	public void setUrlCount(Integer count) {
		urlCount = count;
	}

	/**
	 * Prints every field, null ones as null, e.g. {avg=null low=null peak=null requestCount=3
	 * urlCount=1 me=null parent=null}.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer("{");
		s.append("avg=").append(avg);
		s.append(" low=").append(low);
		s.append(" peak=").append(peak);
		s.append(" requestCount=").append(requestCount);
		s.append(" urlCount=").append(urlCount);
		s.append(" me=").append(me);
		s.append(" parent=").append(parent);
		return s.append("}").toString();
	}
}
