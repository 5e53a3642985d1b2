package com.cisco.repository.ldap.object;

import com.cisco.repository.ldap.LDAPJavaObjConst;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * Provides helper methods for ConfigObject LDAP repository jobs.
 */
public class JavaObject implements
    LDAPJavaObjConst
{
    // Types: Used by get/setAttribute methods
    public  static final int TYPE_BOOLEAN   = 1;
    /**
     * These are passed as desiredType to decodeAttribute. Any value not listed is decoded as a
     * String.
     */
    public  static final int TYPE_INTEGER   = 2;
    public  static final int TYPE_STRING    = 3;
    public  static final int TYPE_BINARY    = 4;

    // Internal field that keeps track of attributes
    protected Attributes    objAttrs = new BasicAttributes();

    /**
     * Empty constructor to prevent default one from being creating.
     */
    private JavaObject(
    ) {
    }

	/**
     * Create a new object for a specific subcontext with a name, and a
     * set of auxiliary classes associated with it.
     *
     * @param name String Name appropriate for DirContext.
     * @param attr Attributes about the object being created
     */
    JavaObject(
		String name,
		JavaObjectAttr attr
	) {
	    // Add the object class
	    Attribute objClass = new BasicAttribute(AT_OC);
        // Every entry built here carries top and LJ_OBJCLASS, followed by any auxiliary classes
        // from attr. A null aux list adds none.
        objClass.add(AV_TOP);
        objClass.add(LJ_OBJCLASS);
        String[] auxObjClasses = attr.getAuxClasses();
        if (auxObjClasses != null) {
            int len = auxObjClasses.length;
            for (int ii = 0; ii < len; ii++)
                objClass.add(auxObjClasses[ii]);
        }
        objAttrs.put(objClass);

        // Add the common name (cn)
        objAttrs.put(new BasicAttribute(AT_CN,name));
    }

	/**
     * Creates a JavaObject from Attributes
     *
     * @param attrs The Attributes to use
     */
    JavaObject(
		Attributes attrs
	) {
        // attrs is wrapped as-is, so later set calls modify the caller's Attributes too.
        objAttrs = attrs;
    }

    /**
     * Returns this object's attribute set
     *
     * @return Attributes This object's attributes, not a copy; as
     * a result the result should be either treated as read only
     * or reloaded from the original source if changed.
     */
    protected Attributes getAttributes() {
        return objAttrs;
    }

    /**
     * Internal method to set a single attribute for this object and
     * have the change take effect.
     *
     * @param name Name of attribute to set
     * @param value Object representing attribute to be set
     */
    public void setAttribute(
		String name,
		Object value
	) {
        // A single value goes through the multi path with clearFirst, so any earlier values of
        // name are discarded.
        Object[] array = new Object[1];
        array[0]=value;
        setAttributeMulti(name,array);
    }

    /**
     * Internal method to get a single attribute for this object. The
     * attribute is converted to the desired type.  If there are more
     * than one attribute values, then the first is selected for
     * conversion.
     *
     * @param name Name of attribute being retrieved
     * @param desiredType Type constant for what type of result should be
     * returned.  No promises on the conversion.
     * @return Object the desired attribute converted to desired type.
     * Null if not present
     * @throws NamingException if the attribute value cannot be retrieved.
     */
    public Object getAttribute(
		String name,
		int desiredType
	) throws
	    NamingException
    {
        Object retVal = null;
        Attribute retrievedAttr = objAttrs.get(name);
        if (retrievedAttr != null)
        {
            // Only the first value is converted; any others are ignored.
            Object retrievedObj = retrievedAttr.get();
            retVal = decodeAttribute(retrievedObj, desiredType);
        }
        return retVal;
    }

    /**
     * Internal method to set multivalue attribute for this object and
     * have the change take effect.
     *
     * @param name Name of attribute to set
     * @param value Object array representing attribute to be set
     */
    public void setAttributeMulti(
		String name,
		Object[] value
	) {
        attributeModImpl(name,value,true,true);
    }

    // Used to modify or delete attributes in the internal
    // representation.  This does not affect the external
    // representation at all.
    protected void attributeModImpl(
		String name,
		Object[] value,
		boolean clearFirst,
		boolean add
	) {
        // This changes only the in-memory Attributes; nothing is written to the directory here.
        Attribute modifyAttr = objAttrs.get(name);
        if (modifyAttr != null)
        {
            if (clearFirst)
                modifyAttr.clear();
        }
        else modifyAttr = new BasicAttribute(name);
        // A null value array fails here. An empty array with clearFirst leaves name present but
        // without values.
        for (int iter=0; iter < value.length; iter++)
            {
            // Values are encoded before add or remove so that, e.g., Boolean.TRUE matches a stored
            // "true".
            if (add)
                modifyAttr.add(encodeAttribute(value[iter]));
            else modifyAttr.remove(encodeAttribute(value[iter]));
        }
        objAttrs.put(modifyAttr);
    }

    /**
     * Internal method to get a multivalue attribute for this object. The
     * attribute is converted to the desired type.
     *
     * @param name Name of attribute being retrieved
     * @param desiredType Type constant for what type of result should be
     * returned.  No promises on the conversion.
     * @return Object[] the desired attributes converted to desired type.
     * Null if not present
     * @throws NamingException if some problem occurs during enumeration of
     * values.
     */
    public Object[] getAttributeMulti(
		String name,
		int desiredType
	) throws
	    NamingException
    {
        Object[] retVal = null;
        Attribute retrievedAttr = objAttrs.get(name);
        if (retrievedAttr != null)
        {
            NamingEnumeration allAttrs = retrievedAttr.getAll();
            retVal = new Object[retrievedAttr.size()];
            int iter=0;
            while (allAttrs.hasMore())
            {
                retVal[iter] = decodeAttribute(allAttrs.next(), desiredType);
                iter++;
            }
        }
        return retVal;
    }

    /**
     * Internal method to add a single attribute value to a the multi
     * valued attribute for this object.
     *
     * @param name Name of attribute to add to
     * @param value Object value of attribute to be added.
     */
    public void addAttributeMulti(
		String name,
		Object value
	) {
        Object[] array = new Object[1];
        array[0]=value;
        attributeModImpl(name,array,false,true);
    }

    /**
     * Internal method to remove a single attribute value from a multivalued
     * attribute for this object.
     *
     * @param name Name of attribute to remove from
     * @param value Value of attribute to be removed.
     */
    public void removeAttributeMulti(
		String name,
		Object value
	) {
        Object[] array = new Object[1];
        array[0]=value;
        attributeModImpl(name,array,false,false);
    }

    //Returns the encoded form of the object so that it can
    //be put into an LDAP repository without worry
    protected static Object encodeAttribute(Object obj) {
        //Basically switch on the type and encode anything that
        //isn't a String
        Object retVal = null;
        // Boolean and Integer become strings, e.g. 42 -> "42" and TRUE -> "true". Everything else,
        // including byte[], passes through unchanged.
        if (obj instanceof Boolean)
            retVal = ((Boolean)obj).toString();
        else if (obj instanceof Integer)
            retVal = ((Integer)obj).toString();
        else retVal = obj;
        return retVal;
    }

    //Returns a decoded form of the attribute.  This method is used
    //by get methods to allow people to deal with the attributes in
    //the types they were generated from.
    protected static Object decodeAttribute(Object obj, int desiredType) {
        //Switch on the desired type to convert the attribute,
        //treating it as a String by default.
        Object retVal = null;
        // A stored value of the wrong runtime type for the requested branch throws
        // ClassCastException.
        switch (desiredType)
        {
        case TYPE_BOOLEAN:
            // Any string other than "true" (case ignored) becomes false.
            retVal = new Boolean((String)obj);
            break;
        case TYPE_INTEGER:
            // Non-numeric text throws NumberFormatException.
            retVal = new Integer((String)obj);
            break;
        case TYPE_BINARY:
            retVal = (byte[])obj;
            break;
        default:
            retVal = (String)obj;
        }
        return retVal;
    }

}
