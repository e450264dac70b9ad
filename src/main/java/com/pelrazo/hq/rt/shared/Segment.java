/*
 * A serializable holder that pairs a service type id with one numeric value, with bean accessors
 * and a toString for printing.
 */
package com.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * One figure of a summary; its id is the service type it belongs to.
 */
public class Segment implements Serializable {
    private Integer id;
    private double value;

    public Segment() {
    }

    /**
     * Boxes type into the Integer id; the no-argument constructor leaves id null and value 0.
     */
    public Segment(int type, double value) {
        this.id = new Integer(type);
        this.value = value;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.value = value;
    }

	public String toString() {
		StringBuffer s = new StringBuffer("{");
		s.append(" id=").append(id);
		s.append(" value=").append(value);
		return s.append("}").toString();
	}
}
