package com.pelrazo.hq.rt.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A labelled row of segments (LOW, AVG or PEAK), one slot per service type.
 */
public class SegmentInfo implements Serializable {
    private String label;
    /**
     * getSegments returns this live list, not a copy.
     */
    private List segments = new ArrayList();

    public SegmentInfo(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public List getSegments() {
        return this.segments;
    }

    /**
     * Places seg at slot index, growing the list with empty slots as needed; a later add at the
     * same slot replaces the earlier one.
     */
    public void addSegment(int index, Segment seg) {
        // For example, index 2 on an empty list adds three nulls and then sets slot 2, so slots 0
        // and 1 stay null. A negative index skips the loop and set throws.
        while (segments.size() <= index) {
            segments.add(null);
        }
        segments.set(index, seg);
    }

	public String toString() {
		StringBuffer s = new StringBuffer("{");
		s.append(" label=").append(label);
		s.append(" segments=").append(segments);
		return s.append("}").toString();
	}
}
