package com.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Serializable transfer object for an error count tied to an error code and a request stat; same
 * set-flag scheme as the other value classes.
 */
public class RtStatErrorsValue
implements Serializable {

    public RtStatErrorsValue() {
    }

    /**
     * RtErrorCode and RtRequestStat are left unset, and their flags stay false.
     */
    public RtStatErrorsValue(Integer errorCount, Integer id) {
        this.errorCount = errorCount;
        this.errorCountHasBeenSet = true;
        this.id = id;
        this.idHasBeenSet = true;
    }

    /**
     * Shallow copy: the RtErrorCode and RtRequestStat references are shared with otherValue.
     */
    public RtStatErrorsValue(RtStatErrorsValue otherValue) {
        this.errorCount = otherValue.errorCount;
        this.errorCountHasBeenSet = true;
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.RtErrorCode = otherValue.RtErrorCode;
        this.RtErrorCodeHasBeenSet = true;
        this.RtRequestStat = otherValue.RtRequestStat;
        this.RtRequestStatHasBeenSet = true;
    }

    /**
     * Get the ErrorCount associated with this value object.
     */
    public Integer getErrorCount() {
        return this.errorCount;
    }

    /**
     * Set the ErrorCount associated with this Value object.
     * 
     * @param errorCount associated with this Value object.
     */
    public void setErrorCount( Integer errorCount ) {
        this.errorCount = errorCount;
        this.errorCountHasBeenSet = true;
    }

    /**
     * Has the errorCount for this value object been set?
     */
    public boolean errorCountHasBeenSet() {
        return this.errorCountHasBeenSet;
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
     * Get the RtErrorCode associated with this value object.
     */
    public com.pelrazo.hq.rt.shared.RtErrorCodeValue getRtErrorCode() {
        return this.RtErrorCode;
    }

    /**
     * Set the RtErrorCode associated with this Value object.
     * 
     * @param RtErrorCode associated with this Value object.
     */
    public void setRtErrorCode( RtErrorCodeValue RtErrorCode ) {
        this.RtErrorCode = RtErrorCode;
        this.RtErrorCodeHasBeenSet = true;
    }

    /**
     * Get the RtRequestStat associated with this value object.
     */
    public com.pelrazo.hq.rt.shared.RtRequestStatValue getRtRequestStat() {
        return this.RtRequestStat;
    }

    /**
     * Set the RtRequestStat associated with this Value object.
     * 
     * @param RtRequestStat associated with this Value object.
     */
    public void setRtRequestStat( RtRequestStatValue RtRequestStat ) {
        this.RtRequestStat = RtRequestStat;
        this.RtRequestStatHasBeenSet = true;
    }

    /**
     * Prints only errorCount and id, not the linked objects, so printing never walks the object
     * graph.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer("{");
        str.append(
        new StringBuffer()
        .append("errorCount=").append(getErrorCount())
        .append(" ")
        .append("id=").append(getId())
        .toString());
        str.append('}');
        return str.toString();
    }

    /**
     * True once an id was assigned in any way, even as null.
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
        // Without an assigned id this is never equal to anything, itself included.
        if(!hasIdentity()) {
            return false;
        }

        if( other instanceof RtStatErrorsValue )
        {
            RtStatErrorsValue that = (RtStatErrorsValue) other;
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
            // isIdentical leaves out id, so it is checked separately above.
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
        if( other instanceof RtStatErrorsValue )
        {
            RtStatErrorsValue that = (RtStatErrorsValue) other;
            boolean lEquals = true;
            if( this.errorCount == null )
            {
                lEquals = lEquals && that.errorCount == null;
            }
            else
            {
                lEquals = lEquals && this.errorCount.equals( that.errorCount );
            }
            if( this.RtErrorCode == null )
            {
                lEquals = lEquals && that.RtErrorCode == null;
            }
            else
            {
                lEquals = lEquals && this.RtErrorCode.equals( that.RtErrorCode );
            }
            if( this.RtRequestStat == null )
            {
                lEquals = lEquals && that.RtRequestStat == null;
            }
            else
            {
                // Goes through RtRequestStatValue.equals, which compares its rtStatErrors Set. If
                // that Set holds this object, the check can recurse back here.
                lEquals = lEquals && this.RtRequestStat.equals( that.RtRequestStat );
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
        // Uses 17 and 37 like the sibling classes: an all-null object gives 17*37^4 in int
        // arithmetic, where overflow is allowed.
        int result = 17;
        result = 37*result + ( this.errorCount != null ? this.errorCount.hashCode() : 0 );
        result = 37*result + ( this.id != null ? this.id.hashCode() : 0 );
        result = 37*result + ( this.RtErrorCode != null ? this.RtErrorCode.hashCode() : 0 );
        // Hashes the linked RtRequestStat, whose hash covers its rtStatErrors. A two-way link
        // between the objects would make this recurse.
        result = 37*result + ( this.RtRequestStat != null ? this.RtRequestStat.hashCode() : 0 );

        return result;
    }

   private Integer errorCount;

   private Integer id;

   private RtErrorCodeValue RtErrorCode;

   private RtRequestStatValue RtRequestStat;

    /** 
      * Keeps track of which attributes have been set.
      */
    private boolean errorCountHasBeenSet = false;
    private boolean idHasBeenSet = false;
    private boolean RtErrorCodeHasBeenSet = false;
    private boolean RtRequestStatHasBeenSet = false;

}
