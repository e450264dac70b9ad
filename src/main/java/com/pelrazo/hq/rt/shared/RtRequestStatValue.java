package com.pelrazo.hq.rt.shared;

import java.io.Serializable;
import java.util.Set;

/**
 * Serializable transfer object for one request-statistics row. Each field has a HasBeenSet flag
 * that any setter or constructor assignment sets, even to null.
 */
public class RtRequestStatValue
implements Serializable {

    public RtRequestStatValue() {
    }

    /**
     * Sets every field except RtSvcReq, so RtSvcReqHasBeenSet stays false here.
     */
    public RtRequestStatValue(Set rtStatErrors, Double min, Double max, Double total, Integer count, Long beginTime, Long endTime, Integer svcType, Integer id) {
        this.rtStatErrors = rtStatErrors;
        this.rtStatErrorsHasBeenSet = true;
        this.min = min;
        this.minHasBeenSet = true;
        this.max = max;
        this.maxHasBeenSet = true;
        this.total = total;
        this.totalHasBeenSet = true;
        this.count = count;
        this.countHasBeenSet = true;
        this.beginTime = beginTime;
        this.beginTimeHasBeenSet = true;
        this.endTime = endTime;
        this.endTimeHasBeenSet = true;
        this.svcType = svcType;
        this.svcTypeHasBeenSet = true;
        this.id = id;
        this.idHasBeenSet = true;
    }

    /**
     * Shallow copy: the rtStatErrors Set and the RtSvcReq object are shared with otherValue, not
     * duplicated. All flags become true, even where the source's flags were false.
     */
    public RtRequestStatValue(RtRequestStatValue otherValue) {
        this.rtStatErrors = otherValue.rtStatErrors;
        this.rtStatErrorsHasBeenSet = true;
        this.min = otherValue.min;
        this.minHasBeenSet = true;
        this.max = otherValue.max;
        this.maxHasBeenSet = true;
        this.total = otherValue.total;
        this.totalHasBeenSet = true;
        this.count = otherValue.count;
        this.countHasBeenSet = true;
        this.beginTime = otherValue.beginTime;
        this.beginTimeHasBeenSet = true;
        this.endTime = otherValue.endTime;
        this.endTimeHasBeenSet = true;
        this.svcType = otherValue.svcType;
        this.svcTypeHasBeenSet = true;
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        // There is no RtSvcReqHasBeenSet() getter, so this flag is only set, never read, in this
        // class.
        this.RtSvcReq = otherValue.RtSvcReq;
        this.RtSvcReqHasBeenSet = true;
    }

    /**
     * Get the RtStatErrors associated with this value object.
     */
    public Set getRtStatErrors() {
        return this.rtStatErrors;
    }

    /**
     * Set the RtStatErrors associated with this Value object.
     * 
     * @param rtStatErrors associated with this Value object.
     */
    public void setRtStatErrors( Set rtStatErrors ) {
        this.rtStatErrors = rtStatErrors;
        this.rtStatErrorsHasBeenSet = true;
    }

    /**
     * Has the rtStatErrors for this value object been set?
     */
    public boolean rtStatErrorsHasBeenSet() {
        return this.rtStatErrorsHasBeenSet;
    }

    /**
     * Get the Min associated with this value object.
     */
    public Double getMin() {
        return this.min;
    }

    /**
     * Set the Min associated with this Value object.
     * 
     * @param min associated with this Value object.
     */
    public void setMin( Double min ) {
        this.min = min;
        this.minHasBeenSet = true;
    }

    /**
     * Has the min for this value object been set?
     */
    public boolean minHasBeenSet() {
        return this.minHasBeenSet;
    }

    /**
     * Get the Max associated with this value object.
     */
    public Double getMax() {
        return this.max;
    }

    /**
     * Set the Max associated with this Value object.
     * 
     * @param max associated with this Value object.
     */
    public void setMax( Double max ) {
        this.max = max;
        this.maxHasBeenSet = true;
    }

    /**
     * Has the max for this value object been set?
     */
    public boolean maxHasBeenSet() {
        return this.maxHasBeenSet;
    }

    /**
     * Get the Total associated with this value object.
     */
    public Double getTotal() {
        return this.total;
    }

    /**
     * Set the Total associated with this Value object.
     * 
     * @param total associated with this Value object.
     */
    public void setTotal( Double total ) {
        this.total = total;
        this.totalHasBeenSet = true;
    }

    /**
     * Has the total for this value object been set?
     */
    public boolean totalHasBeenSet() {
        return this.totalHasBeenSet;
    }

    /**
     * Get the Count associated with this value object.
     */
    public Integer getCount() {
        return this.count;
    }

    /**
     * Set the Count associated with this Value object.
     * 
     * @param count associated with this Value object.
     */
    public void setCount( Integer count ) {
        this.count = count;
        this.countHasBeenSet = true;
    }

    /**
     * Has the count for this value object been set?
     */
    public boolean countHasBeenSet() {
        return this.countHasBeenSet;
    }

    /**
     * Get the BeginTime associated with this value object.
     */
    public Long getBeginTime() {
        return this.beginTime;
    }

    /**
     * Set the BeginTime associated with this Value object.
     * 
     * @param beginTime associated with this Value object.
     */
    public void setBeginTime( Long beginTime ) {
        this.beginTime = beginTime;
        this.beginTimeHasBeenSet = true;
    }

    /**
     * Has the beginTime for this value object been set?
     */
    public boolean beginTimeHasBeenSet() {
        return this.beginTimeHasBeenSet;
    }

    /**
     * Get the EndTime associated with this value object.
     */
    public Long getEndTime() {
        return this.endTime;
    }

    /**
     * Set the EndTime associated with this Value object.
     * 
     * @param endTime associated with this Value object.
     */
    public void setEndTime( Long endTime ) {
        this.endTime = endTime;
        this.endTimeHasBeenSet = true;
    }

    /**
     * Has the endTime for this value object been set?
     */
    public boolean endTimeHasBeenSet() {
        return this.endTimeHasBeenSet;
    }

    /**
     * Get the SvcType associated with this value object.
     */
    public Integer getSvcType() {
        return this.svcType;
    }

    /**
     * Set the SvcType associated with this Value object.
     * 
     * @param svcType associated with this Value object.
     */
    public void setSvcType( Integer svcType ) {
        this.svcType = svcType;
        this.svcTypeHasBeenSet = true;
    }

    /**
     * Has the svcType for this value object been set?
     */
    public boolean svcTypeHasBeenSet() {
        return this.svcTypeHasBeenSet;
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
     * Get the RtSvcReq associated with this value object.
     */
    public com.pelrazo.hq.rt.shared.RtSvcReqValue getRtSvcReq() {
        return this.RtSvcReq;
    }

    /**
     * Set the RtSvcReq associated with this Value object.
     * 
     * @param RtSvcReq associated with this Value object.
     */
    public void setRtSvcReq( RtSvcReqValue RtSvcReq ) {
        this.RtSvcReq = RtSvcReq;
        this.RtSvcReqHasBeenSet = true;
    }

    /**
     * Leaves out RtSvcReq, so two objects that differ only there print the same.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer("{");
        str.append(
        new StringBuffer()
        .append("rtStatErrors=").append(getRtStatErrors())
        .append(" ")
        .append("min=").append(getMin())
        .append(" ")
        .append("max=").append(getMax())
        .append(" ")
        .append("total=").append(getTotal())
        .append(" ")
        .append("count=").append(getCount())
        .append(" ")
        .append("beginTime=").append(getBeginTime())
        .append(" ")
        .append("endTime=").append(getEndTime())
        .append(" ")
        .append("svcType=").append(getSvcType())
        .append(" ")
        .append("id=").append(getId())
        .toString());
        str.append('}');
        return str.toString();
    }

    /**
     * Identity means only that setId was called or a full constructor ran; id may still be null.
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
        // An object with no identity is never equal to anything, not even itself, so objects made
        // with the no-arg constructor behave badly as set or map keys until an ID is set.
        if(!hasIdentity()) {
            return false;
        }

        if( other instanceof RtRequestStatValue )
        {
            RtRequestStatValue that = (RtRequestStatValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            // Two null ids count as equal when both sides have the flag set.
            if( this.id == null )
            {
                lEquals = lEquals && that.id == null;
            }
            else
            {
                lEquals = lEquals && this.id.equals( that.id );
            }
            // Besides the id, every value field must also match; isIdentical ignores id, so this
            // id check is what covers it.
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
        if( other instanceof RtRequestStatValue )
        {
            RtRequestStatValue that = (RtRequestStatValue) other;
            boolean lEquals = true;
            if( this.rtStatErrors == null )
            {
                lEquals = lEquals && that.rtStatErrors == null;
            }
            else
            {
                // Set equality goes by element equality, so the element types' equals decide the
                // result.
                lEquals = lEquals && this.rtStatErrors.equals( that.rtStatErrors );
            }
            if( this.min == null )
            {
                lEquals = lEquals && that.min == null;
            }
            else
            {
                lEquals = lEquals && this.min.equals( that.min );
            }
            if( this.max == null )
            {
                lEquals = lEquals && that.max == null;
            }
            else
            {
                lEquals = lEquals && this.max.equals( that.max );
            }
            if( this.total == null )
            {
                lEquals = lEquals && that.total == null;
            }
            else
            {
                lEquals = lEquals && this.total.equals( that.total );
            }
            if( this.count == null )
            {
                lEquals = lEquals && that.count == null;
            }
            else
            {
                lEquals = lEquals && this.count.equals( that.count );
            }
            if( this.beginTime == null )
            {
                lEquals = lEquals && that.beginTime == null;
            }
            else
            {
                lEquals = lEquals && this.beginTime.equals( that.beginTime );
            }
            if( this.endTime == null )
            {
                lEquals = lEquals && that.endTime == null;
            }
            else
            {
                lEquals = lEquals && this.endTime.equals( that.endTime );
            }
            if( this.svcType == null )
            {
                lEquals = lEquals && that.svcType == null;
            }
            else
            {
                lEquals = lEquals && this.svcType.equals( that.svcType );
            }
            if( this.RtSvcReq == null )
            {
                lEquals = lEquals && that.RtSvcReq == null;
            }
            else
            {
                // Delegates to RtSvcReqValue.equals, which returns false whenever either side's id
                // was never set.
                lEquals = lEquals && this.RtSvcReq.equals( that.RtSvcReq );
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
        // If elements of rtStatErrors point back to this object, this call could loop without end;
        // RtStatErrorsValue.hashCode hashes its RtRequestStat.
        result = 37*result + ( this.rtStatErrors != null ? this.rtStatErrors.hashCode() : 0 );
        result = 37*result + ( this.min != null ? this.min.hashCode() : 0 );
        result = 37*result + ( this.max != null ? this.max.hashCode() : 0 );
        result = 37*result + ( this.total != null ? this.total.hashCode() : 0 );
        result = 37*result + ( this.count != null ? this.count.hashCode() : 0 );
        result = 37*result + ( this.beginTime != null ? this.beginTime.hashCode() : 0 );
        result = 37*result + ( this.endTime != null ? this.endTime.hashCode() : 0 );
        result = 37*result + ( this.svcType != null ? this.svcType.hashCode() : 0 );
        result = 37*result + ( this.id != null ? this.id.hashCode() : 0 );
        result = 37*result + ( this.RtSvcReq != null ? this.RtSvcReq.hashCode() : 0 );

        return result;
    }

   private Set rtStatErrors;

   private Double min;

   private Double max;

   private Double total;

   private Integer count;

   private Long beginTime;

   private Long endTime;

   private Integer svcType;

   private Integer id;

   private RtSvcReqValue RtSvcReq;

    /** 
      * Keeps track of which attributes have been set.
      */
    private boolean rtStatErrorsHasBeenSet = false;
    private boolean minHasBeenSet = false;
    private boolean maxHasBeenSet = false;
    private boolean totalHasBeenSet = false;
    private boolean countHasBeenSet = false;
    private boolean beginTimeHasBeenSet = false;
    private boolean endTimeHasBeenSet = false;
    private boolean svcTypeHasBeenSet = false;
    private boolean idHasBeenSet = false;
    private boolean RtSvcReqHasBeenSet = false;

}
