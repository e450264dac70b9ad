/*
 * A serializable bean that carries one URL name as PerformanceInfo; toString prints it as {
 * name=... }, with null for an unset name.
 */
package com.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Identifies a URL to the client performance summarization.
 */
public class UrlInfo implements PerformanceInfo, Serializable {
    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

	public String toString() {
		StringBuffer s = new StringBuffer("{");
		s.append(" name=").append(name);
		return s.append("}").toString();
	}
}
