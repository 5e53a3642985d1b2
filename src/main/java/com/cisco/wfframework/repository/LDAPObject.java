package com.cisco.wfframework.repository;

import com.cisco.wfframework.repository.utils.trace._Trace_;

import java.io.Serializable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * Provides some abstract functionality for LDAP objects. This is intended to simplify access to
 * LDAP objects so that per-object classes need only implement (and other provide) instantiation and
 * persistence semantics. Per-object data access and modification should be performed through the
 * LDAPObject interface.
 * <P>
 *
 */
public class LDAPObject implements Serializable
{
	/*** "Developer's debugging printing" enablement; 'false' disables
	* "println" calls.
	*/
	private static final boolean _dbg_msgPrintEnabled = true;

	/**
	 * Fixed so that serialized LDAPObject instances stay readable after the class changes.
	 */
	static final long serialVersionUID = 6810701809121507197L;

	/**
	 * Indicates <code>boolean</code> type.
	 * @see #getAttribute
	 */
	public static final int TYPE_BOOLEAN = 1;

	/**
	 * Indicates <code>int</code> type.
	 * @see #getAttribute
	 */
	public static final int TYPE_INTEGER = 2;

	/**
	 * Indicates <code>string</code> type.
	 * @see #getAttribute
	 */
	public static final int TYPE_STRING = 3;

	/**
	 * Indicates <code>binary</code> type.
	 * @see #getAttribute
	 */
	public static final int TYPE_BINARY = 4;

	/**
	 * An empty String is stored as this marker instead, and decodeAttribute turns the marker back
	 * into "" for TYPE_STRING reads; any other type returns the marker text as is.
	 */
	private static final String ZERO_LENGTH_STORE = "**()!!zero-length-String!HA~";

	/**
	 * Holds the whole entry, including objectclass and the naming attribute; subclasses read and
	 * change it in place.
	 */
	protected javax.naming.directory.Attributes objAttrs;

	/**
	 * Constructor for objects being created.
	 */
	public LDAPObject(String objName, LDAPObjectSchemaSource objSchema)
		throws IllegalArgumentException
	{
// The schema source is dereferenced here, so a null objSchema throws before any attribute is
// built.
if (_Trace_.isEnabled()) _Trace_.println("ENTER: LDAPObject(" + objName + ", " + objSchema.getStructuralObjectClass() + ")");

		objAttrs = new BasicAttributes();

		// Object classes are "top", then the structural class, then any auxiliary classes, in that
		// order.
		Attribute objClass = new BasicAttribute("objectclass");
		objClass.add("top");

		String objClassName = objSchema.getStructuralObjectClass();
		objClass.add(objClassName);

		String[] auxObjClasses = objSchema.getAuxiliaryObjectClasses();

		// A null auxiliary list means the entry has only "top" and the structural class.
		if (auxObjClasses != null)
		{
			int len = auxObjClasses.length;

			for (int i = 0; i < len; i++)
			{
				objClass.add(auxObjClasses[i]);
			}
		}

		objAttrs.put(objClass);

		// The naming attribute holds objName as its single value.
		objAttrs.put(new BasicAttribute(objSchema.getObjectNameAttribute(), objName));

if (_Trace_.isEnabled()) _Trace_.println(" EXIT: LDAPObject()");
	} // end of 2-str, source constructor

	/**
	 * Constructor for objects that already exist in the IDS.
	 */
	protected LDAPObject(Attributes attrs)
	{
if (_Trace_.isEnabled()) _Trace_.println("ENTER: LDAPObject(attrs)");
		// The passed Attributes are kept by reference, so later changes through this object also
		// change the caller's set.
		objAttrs = attrs;
if (_Trace_.isEnabled()) _Trace_.println(" EXIT: LDAPObject()");
	}

	protected Attributes getAttributes()
	{
		return (objAttrs);
	}

	public void setAttribute(String name, Object value)
	{
if (_Trace_.isEnabled()) _Trace_.println("ENTER: setAttribute(" + name + "," + value + ")");
		// A single value is wrapped so it goes through the same replace path as a multi-valued
		// set.
		Object[] array = new Object[1];
		array[0] = value;
		setAttributeMulti(name, array);
if (_Trace_.isEnabled()) _Trace_.println(" EXIT: setAttribute()");
	}

	public Object getAttribute(String name, int desiredType) throws NamingException
	{
if (_Trace_.isEnabled()) _Trace_.println("ENTER: getAttribute(" + name + "," + desiredType + ")");
		Object retVal = null;

		Attribute retrievedAttr = objAttrs.get(name);

		// A missing attribute gives null, not an exception.
		if (retrievedAttr != null)
		{

			// Only the first value is read; use getAttributeMulti for every value of a
			// multi-valued attribute.
			Object retrievedObj = retrievedAttr.get();
			retVal = decodeAttribute(retrievedObj, desiredType);
		}

if (_Trace_.isEnabled()) _Trace_.println(" EXIT: getAttribute(" + name + "," + desiredType + ")");

		return (retVal);
	}

	public void setAttributeMulti(String name, Object[] value)
	{
if (_Trace_.isEnabled()) _Trace_.println("ENTER: setAttributeMulti(" + name + ", " + value + ")");
		// clearFirst=true, so any existing values are dropped before the new ones are added.
		attributeModImpl(name, value, true, true);
if (_Trace_.isEnabled()) _Trace_.println(" EXIT: setAttributeMulti()");
	}

	protected void attributeModImpl(String name, Object[] value, boolean clearFirst, boolean add)
	{

		/* See if this attribute is already in the object. It is possible to add and
		 * remove individual attributes of multi-attributes without any actual dirty
		 * writes, but for the purpose of this implementation, we're not going to
		 * go to the length of retrieving individual values to determine
		 * if it is necessary to force the object dirty.
		 */
		Attribute modifyAttr = objAttrs.get(name);
		// An existing attribute is changed in place; a new one is only created when none exists.
		if (modifyAttr != null)
		{
if (_Trace_.isEnabled()) _Trace_.println("Attribute already exists");

			if (clearFirst)
			{
				modifyAttr.clear();
			}
		}
		else if (!add)
		{
			// nothing to remove from an attribute the object does not have
			return;
		}
		else
		{
if (_Trace_.isEnabled()) _Trace_.println("New attribute");
			modifyAttr = new BasicAttribute(name);
		}

		// A null value array throws NullPointerException here; an empty array with clearFirst
		// leaves the attribute present with no values.
		for (int iter = 0; iter < value.length; iter++)
		{
			if (add)
			{
				modifyAttr.add(encodeAttribute(value[iter]));
			}
			else
			{
				// Removal encodes the value first, so removing "" removes the stored zero-length
				// marker.
				modifyAttr.remove(encodeAttribute(value[iter]));
			}
		}
		// The attribute is put back even when nothing changed, replacing any same-named entry.
		objAttrs.put(modifyAttr);
if (_Trace_.isEnabled()) _Trace_.println(" EXIT: attributeModImpl()");
	}

	public void _dbg_printAttrs()
	{
		// Prints only when tracing is on and the debug flag is set.
		if (_Trace_.isEnabled() && _dbg_msgPrintEnabled)
		{
			if (objAttrs == null)
			{
				System.err.println("No attributes");
			}
			else
			{
				try
				{
					for (NamingEnumeration ae = objAttrs.getAll(); ae.hasMore(); )
					{
						Attribute attr = (Attribute)ae.next();
						_Trace_.println("attribute: " + attr.getID());
						/* print each value */
						for (NamingEnumeration e = attr.getAll(); e.hasMore(); _Trace_.println("value: " + e.next()));
					}
				}
				catch (NamingException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	public Object[] getAttributeMulti(String name, int desiredType) throws NamingException
	{

		Object[] retVal = null;
		Attribute retrievedAttr = objAttrs.get(name);

		// A missing attribute gives null, not an empty array.
		if (retrievedAttr != null)
		{
			NamingEnumeration allAttrs = retrievedAttr.getAll();
			// The array is sized before the values are read, so each value fills one slot in
			// enumeration order.
			retVal = new Object[retrievedAttr.size()];

			for (int iter = 0; allAttrs.hasMore(); iter++)
			{
				retVal[iter] = decodeAttribute(allAttrs.next(), desiredType);
			}
		}

		return (retVal);
	}



	/**
	 * Adds a single value to a multi-valued attribute. If a single-valued attribute of the same
	 * name already exists, this method should not be used - it will throw an exception at write
	 * time. <B>Not recommended for use with single-valued attributes.</B>
	 *
	 */
	public void addAttributeMulti(String name, Object value)
	{
		Object[] array = new Object[1];
		array[0] = value;
		// clearFirst=false keeps the existing values and appends this one.
		attributeModImpl(name, array, false, true);
	}

	/**
	 * Removes a single value from a multi-valued attribute. <B>Not recommended for use
	 * with single-valued attributes - use 'setAttribute()' with a blank String instead.</B>
	 *
	 */
	public void removeAttributeMulti(String name, Object value)
	{
		Object[] array = new Object[1];
		array[0] = value;
		// clearFirst=false with add=false drops only this value and leaves the rest.
		attributeModImpl(name, array, false, false);
	}

	protected static Object encodeAttribute(Object obj)
	{

		Object retVal = null;

		if (obj instanceof Boolean)
		{
			// Booleans and Integers are stored as their text, e.g. Integer 99 becomes "99", for
			// decodeAttribute to parse back.
			retVal = ((Boolean)obj).toString();
		}
		else if (obj instanceof Integer)
		{
			retVal = ((Integer)obj).toString();
		}
		else if (obj instanceof String)
		{
			if (obj.toString().equals(""))
			{
				retVal = ZERO_LENGTH_STORE;
			}
			else
			{
				retVal = obj;
			}
		}
		else
		{
			// Anything else, such as byte[], is stored unchanged.
			retVal = obj;
		}

		return (retVal);
	}

	protected static Object decodeAttribute(Object obj, int desiredType)
	{
		Object retVal = null;

		switch (desiredType)
		{
			case TYPE_BOOLEAN:
				// The stored value must be a String; anything other than "true" in any case parses
				// as false.
				retVal = new Boolean((String)obj);
				break;

			case TYPE_INTEGER:
				// A stored value that is not decimal integer text throws NumberFormatException.
				retVal = new Integer((String)obj);
				break;

			case TYPE_STRING:
			{
				// With no marker, control falls through to the default branch and returns the
				// String unchanged.
				if (obj.toString().equals(ZERO_LENGTH_STORE))
				{
					retVal = "";
					break;
				}
			}
			// An unknown desiredType is treated as a plain string, so non-String values throw
			// ClassCastException.
			default:
				retVal = (String)obj;
				break;

			case TYPE_BINARY:
				// Binary values must already be byte[]; a String stored here throws
				// ClassCastException.
				retVal = (byte[])obj;
				break;
		}

		return (retVal);
	}
}
