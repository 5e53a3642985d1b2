package com.cisco.wfframework.repository;

import java.io.Serializable;

/**
 * This interface defines the function calls expected of objects that drive schema discovery
 * for the LDAP wrapper classes.
 *
 */
public interface LDAPObjectSchemaSource
	extends Serializable
{

	/**
	 * Attribute whose value names the entry; LDAPObject stores the object name under it.
	 */
	String getObjectNameAttribute();

	/**
	 * Main object class, added after "top" in the objectclass attribute.
	 */
	String getStructuralObjectClass();

	/**
	 * May be null when the entry has no auxiliary classes.
	 */
	String[] getAuxiliaryObjectClasses();

	String getSuperiorClass();

	String getSuperiorClassNameAttribute();

	String[] getDataAttributes();

	String[] getOperationalAttributes();
}
