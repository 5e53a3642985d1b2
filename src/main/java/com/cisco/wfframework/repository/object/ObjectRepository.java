package com.cisco.wfframework.repository.object;

import com.cisco.wfframework.repository.RepositoryException;

/**
 *  This declares the operations to open and manipulate objects inside
 *  repositories which provide this scheme.
 */
public interface ObjectRepository
{
	/**
	 *  Set an object type filter to limit the list operation to a
	 *  particular class or use null for no filter.
	 */
	public void setFilter( String type );


	/**
	 *  This method is used to test whether an object with this
	 *  name is already registered.
	 */
	public boolean isObjectPresent( String name ) throws RepositoryException;


	/**
	 * @param name the name of the object
	 * @return an object equivalent to the one originally stored.
	 */
	public Object loadObject( String name) throws RepositoryException;


	/**
	 * This stores an original object.  No "savepoint" or versioning is
	 * implied or enabled.
	 */
	public void saveObject( String name, Object obj ) throws RepositoryException;

	/**
	 * This creates an object in the repository.
	 *
     * @param objName name of the object
     * @param obj object to be inserted
     * @return a boolean value true if the object was successfully created into the respository else false
     * @throws RepositoryException
     * exception if any occurs while creating an object in the repository
	 */
    boolean createObject(String objName, Object obj) throws RepositoryException;

	/**
	 *  This removes an original object.
	 */
	public void deleteObject( String name ) throws RepositoryException;

	/**
	 *  This retrieves a list of ObjectRepositoryEntry with a set
	 *  of average data for normal use.
	 */
	public ObjectRepositoryEntry[] listObjects() throws RepositoryException;
}
