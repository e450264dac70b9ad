package com.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Serializable transfer object for a service request URL; same set-flag scheme as the other value
 * classes.
 */
public class RtSvcReqValue
implements Serializable {

    public RtSvcReqValue() {
    }

    /**
     * Sets all three fields and flags, so an object built here always has identity.
     */
    public RtSvcReqValue(String url, Integer svcID, Integer id) {
        this.url = url;
        this.urlHasBeenSet = true;
        this.svcID = svcID;
        this.svcIDHasBeenSet = true;
        this.id = id;
        this.idHasBeenSet = true;
    }

    /**
     * Copies every field; String and Integer are immutable, so the copy shares no mutable state.
     */
    public RtSvcReqValue(RtSvcReqValue otherValue) {
        this.url = otherValue.url;
        this.urlHasBeenSet = true;
        this.svcID = otherValue.svcID;
        this.svcIDHasBeenSet = true;
        this.id = otherValue.id;
        this.idHasBeenSet = true;
    }

    /**
     * Get the Url associated with this value object.
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Set the Url associated with this Value object.
     * 
     * @param url associated with this Value object.
     */
    public void setUrl( String url ) {
        this.url = url;
        this.urlHasBeenSet = true;
    }

    /**
     * Has the url for this value object been set?
     */
    public boolean urlHasBeenSet() {
        return this.urlHasBeenSet;
    }

    /**
     * Get the SvcID associated with this value object.
     */
    public Integer getSvcID() {
        return this.svcID;
    }

    /**
     * Set the SvcID associated with this Value object.
     * 
     * @param svcID associated with this Value object.
     */
    public void setSvcID( Integer svcID ) {
        this.svcID = svcID;
        this.svcIDHasBeenSet = true;
    }

    /**
     * Has the svcID for this value object been set?
     */
    public boolean svcIDHasBeenSet() {
        return this.svcIDHasBeenSet;
    }

    /**
     * Get the Id associated with this value object.
     */
    public Integer getId() {
        return this.id;
    }

    /**
     * Set the Id associated with this Value object.
     * 
     * @param id associated with this Value object.
     */
    public void setId( Integer id ) {
        this.id = id;
        this.idHasBeenSet = true;
    }

    /**
     * Has the id for this value object been set?
     */
    public boolean idHasBeenSet() {
        return this.idHasBeenSet;
    }

    /**
     * Prints the fields as {url=... svcID=... id=...}; a null shows as "null".
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer("{");
        str.append(
        new StringBuffer()
        .append("url=").append(getUrl())
        .append(" ")
        .append("svcID=").append(getSvcID())
        .append(" ")
        .append("id=").append(getId())
        .toString());
        str.append('}');
        return str.toString();
    }

    /**
     * Identity depends only on the id flag, not on url or svcID.
     */
    protected boolean hasIdentity() {
        boolean ret = true;
        ret = ret && idHasBeenSet;
        return ret;

    }

    /**
     * This method will return if two objects are equal as determined by their primary key
     * and the equality of their values.
     */
    public boolean equals(Object other)
    {
        // An instance with no id set never equals anything, itself included; use isIdentical to
        // compare by value.
        if(!hasIdentity()) {
            return false;
        }

        if( other instanceof RtSvcReqValue )
        {
            RtSvcReqValue that = (RtSvcReqValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if( this.id == null )
            {
                lEquals = lEquals && that.id == null;
            }
            else
            {
                lEquals = lEquals && this.id.equals( that.id );
            }
            // Both id and value must match; isIdentical alone would accept different ids.
            lEquals = lEquals && isIdentical(that);

            return lEquals;
        }
        else
        {
            return false;
        }
    }

    /**
     * This method will return if two objects are equal as determined by their value
     */
    public boolean isIdentical(Object other)
    {
        if( other instanceof RtSvcReqValue )
        {
            RtSvcReqValue that = (RtSvcReqValue) other;
            boolean lEquals = true;
            if( this.url == null )
            {
                lEquals = lEquals && that.url == null;
            }
            else
            {
                // URLs are compared with exact String equality, so case or a trailing slash makes
                // them differ.
                lEquals = lEquals && this.url.equals( that.url );
            }
            if( this.svcID == null )
            {
                lEquals = lEquals && that.svcID == null;
            }
            else
            {
                lEquals = lEquals && this.svcID.equals( that.svcID );
            }

            return lEquals;
        }
        else
        {
            return false;
        }
    }

    /**
     * This method will return a hash code value as determined by the fields in this object
     */
    public int hashCode()
    {
        int result = 17;
        result = 37*result + ( this.url != null ? this.url.hashCode() : 0 );
        result = 37*result + ( this.svcID != null ? this.svcID.hashCode() : 0 );
        result = 37*result + ( this.id != null ? this.id.hashCode() : 0 );

        return result;
    }

   private String url;

   private Integer svcID;

   private Integer id;

    /** 
      * Keeps track of which attributes have been set.
      */
    private boolean urlHasBeenSet = false;
    private boolean svcIDHasBeenSet = false;
    private boolean idHasBeenSet = false;

}
