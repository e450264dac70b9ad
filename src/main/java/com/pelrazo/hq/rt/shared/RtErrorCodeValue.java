package com.pelrazo.hq.rt.shared;

import java.io.Serializable;
import java.util.Set;

/**
 * The RtErrorCode value object.
 */
public class RtErrorCodeValue
   implements Serializable
{
   // Attributes 
   private Integer code;
   /**
    * Each flag is set by its setter or by either constructor and is never cleared. The no-arg
    * constructor leaves all four flags false.
    */
   private boolean codeHasBeenSet = false;

   private String desc;
   private boolean descHasBeenSet = false;

   private Set rtStatErrors;
   private boolean rtStatErrorsHasBeenSet = false;

   private Integer id;
   private boolean idHasBeenSet = false;


   /**
    * Construct a RtErrorCode Value Object. Notice that the primary key attributes
    * are not set by this constructor.
    */
   public RtErrorCodeValue()
   {
   }
   /**
    * Construct a RtErrorCode Value Object. 
    */
   public RtErrorCodeValue(
      Integer code,
      String desc,
      Set rtStatErrors,
      Integer id)
   {
      this.code = code;
      this.codeHasBeenSet = true;
      this.desc = desc;
      this.descHasBeenSet = true;
      // The set is stored by reference, so later changes to it show through this object.
      this.rtStatErrors = rtStatErrors;
      this.rtStatErrorsHasBeenSet = true;
      this.id = id;
      this.idHasBeenSet = true;

   }


   /**
    * Copy Constructor to construct a RtErrorCode Value Object from another one.
    */
   public RtErrorCodeValue(RtErrorCodeValue otherValue)
   {
      this.code = otherValue.code;
      this.codeHasBeenSet = true;
      this.desc = otherValue.desc;
      this.descHasBeenSet = true;
      // Shares the other object's set instance. All flags become true even where the other
      // object's flags were false.
      this.rtStatErrors = otherValue.rtStatErrors;
      this.rtStatErrorsHasBeenSet = true;
      this.id = otherValue.id;
      this.idHasBeenSet = true;

   }


   /**
    * Get the 'code' attribute.
    */
   public Integer getCode()
   {
      return code;
   }

   /**
    * Set the 'code' attribute.
    */
   public void setCode(Integer code)
   {
      this.code = code;
      this.codeHasBeenSet = true;
   }

   /**
    * Test if the 'code' attribute has been set.
    */
  public boolean codeHasBeenSet()
  {
      return codeHasBeenSet;
   }

   /**
    * Get the 'desc' attribute.
    */
   public String getDesc()
   {
      return desc;
   }

   /**
    * Set the 'desc' attribute.
    */
   public void setDesc(String desc)
   {
      this.desc = desc;
      this.descHasBeenSet = true;
   }

   /**
    * Test if the 'desc' attribute has been set.
    */
   public boolean descHasBeenSet()
   {
      return descHasBeenSet;
   }

   /**
    * Get the 'rtStatErrors' attribute.
    */
   public Set getRtStatErrors()
   {
      return rtStatErrors;
   }

   /**
    * Set the 'rtStatErrors' attribute.
    */
   public void setRtStatErrors(Set rtStatErrors)
   {
      this.rtStatErrors = rtStatErrors;
      this.rtStatErrorsHasBeenSet = true;
   }

   /**
    * Test if the 'rtStatErrors' attribute has been set.
    */
   public boolean rtStatErrorsHasBeenSet()
   {
      return rtStatErrorsHasBeenSet;
   }

   /**
    * Get the 'id' attribute.
    */
   public Integer getId()
   {
      return id;
   }

   /**
    * Set the 'id' attribute.
    */
   public void setId(Integer id)
   {
      this.id = id;
      this.idHasBeenSet = true;
   }

   /**
    * Test if the 'id' attribute has been set.
    */
   public boolean idHasBeenSet()
   {
      return idHasBeenSet;
   }

   /**
    * Return a String representation of this Value Object.
    */
   public String toString()
   {
      StringBuffer str = new StringBuffer("{");
      str.append("code=" + getCode() + " ");
		   str.append("desc=" + getDesc() + " ");
		   str.append("rtStatErrors=" + getRtStatErrors() + " ");
		   str.append("id=" + getId());
      str.append('}');
      return(str.toString());
   }

   /**
    * Return <code>true</code> if the primary key attribute has been set.
    */
   protected boolean hasIdentity()
   {
      // Identity depends only on the id flag, not on the id being non-null.
      boolean ret = true;
      ret = ret && this.idHasBeenSet;
      return(ret);
   }

   /**
    * Compute a hash code value.
    */
   public int hashCode()
   {
         // Starts at 17 and multiplies by 37 per field, with null fields adding 0. With all four
         // fields null the result is 17 * 37^4 = 31860737. The id is included here, but
         // isIdentical leaves it out.
         int result = 17;

      result = 37 * result + ((code != null) ? code.hashCode() :0);
      result = 37 * result + ((desc != null) ? desc.hashCode() :0);
      result = 37 * result + ((rtStatErrors != null) ? rtStatErrors.hashCode() :0);
      result = 37 * result + ((id != null) ? id.hashCode() :0);
      return(result);
   }

   /**
    * Return <code>true</code> if everything except the hasBeenSet flags is deep equal (just like equals() but without the hasBeenSet flags).
    */
   public boolean isIdentical(Object other)
   {
      // Compares code, desc and the error set only; the id and the set flags are ignored.
      if (other instanceof RtErrorCodeValue) {
         RtErrorCodeValue that = (RtErrorCodeValue) other;
         boolean lEquals = true;
         if(this.code==null) {
            lEquals = lEquals && (that.code==null);
         }
         else {
            lEquals = lEquals && (this.code.equals(that.code));
         }
         if(this.desc==null) {
            lEquals = lEquals && (that.desc==null);
         }
         else {
            lEquals = lEquals && (this.desc.equals(that.desc));
         }
         if(this.rtStatErrors==null) {
            lEquals = lEquals && (that.rtStatErrors==null);
         }
         else {
            // Set equality follows the set's own equals, so element order does not matter for
            // standard sets.
            lEquals = lEquals && (this.rtStatErrors.equals(that.rtStatErrors));
         }

         return lEquals;
      }
      else return false;
   }

   /**
    * Equal only if both objects have their primary key set, the keys are
    * equal and all other attributes are deep equal.
    */
   public boolean equals(Object other)
   {
      // An object whose id was never set equals nothing, not even itself. The flag only records
      // that setId was called, so an id set to null still counts.
      if (false == hasIdentity())return (false);
      if (other instanceof RtErrorCodeValue) {
         RtErrorCodeValue that = (RtErrorCodeValue) other;
         if(that.hasIdentity()==false)return(false);
         boolean lEquals = true;
         // Two ids that were both set to null count as equal.
         if(this.id==null) {
            lEquals = lEquals && (that.id==null);
         }
         else {
            lEquals = lEquals && (this.id.equals(that.id));
         }
         lEquals = lEquals && isIdentical(that);
         return lEquals;
      }
      else return false;
   }
}
