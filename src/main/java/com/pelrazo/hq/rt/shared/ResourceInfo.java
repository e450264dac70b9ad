/*
 * Names a resource and holds its AppdefEntityID for performance summaries, exposing the id, type
 * and type name of that entity through convenience getters.
 */
package com.pelrazo.hq.rt.shared;

import java.io.Serializable;

import org.hyperic.hq.appdef.shared.AppdefEntityID;

/**
 * Defines the class that is used to identify a unique resource to the client
 * performance summarization.
 */
public class ResourceInfo implements PerformanceInfo, Serializable {
    private String name;
    private AppdefEntityID entityId;

    /**
     * @return The name for this identifier. 
     */
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppdefEntityID getEntityId() {
        return this.entityId;
    }

    public void setEntityId(AppdefEntityID entityId) {
        this.entityId = entityId;
    }

    /**
     * These derived getters return null while no entity id is set. getType boxes the entity's int
     * type into an Integer.
     */
    public Integer getId() {
    	return entityId != null ? entityId.getId() : null;
    }
    
    public Integer getType() {
    	return entityId != null ? new Integer(entityId.getType()) : null;
    }
    
    public String getTypeName() {
    	return entityId != null ? entityId.getTypeName() : null;
    }

	/**
	 * Output has a leading space inside the brace, e.g. { name=x entityId=null}.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer("{");
		s.append(" name=").append(name);
		s.append(" entityId=").append(entityId);
		return s.append("}").toString();
	}

}
