package com.cisco.wfframework.repository.object;

import com.cisco.wfframework.repository.RepositoryException;

/**
 *  This declares the operations to store and retrieve the serialized bytes
 *  of objects inside repositories which provide this scheme.
 */
public interface RawObjectRepository
{
	/**
	 * This stores an original object.  No "savepoint" or versioning is
	 * implied or enabled.
	 * @param name name of the bytes
	 * @param bytes instance to save
	 * @param objClass class of the original object before saving
     * @throws RepositoryException if the bytes cannot be saved into the repository
	 */
	public void saveObjectBytes( String name, byte[] bytes, Class objClass ) throws RepositoryException;


	/**
	 *  This retrieves the serialized bytes for an object previously saved.
     *
     *@param name the object's name
	 */
	public byte[] loadObjectBytes( String name ) throws RepositoryException;

	/**
	 *  This method reads the bytes of the object from a file and saves
	 *  them in the repository
     *
     * @param objName name of the file image
     * @param objPath the path of the file image
     * @param objClass class of the original object before saving
     * @throws RepositoryException if the object cannot be saved into the repository
	 */
	public void saveObjectFile(String objName, String objPath, Class objClass)
		throws com.cisco.wfframework.repository.RepositoryException;
    /**
     * Creates an object in the repository from a byte array.
     *
     * @param objName name of the object
     * @param bytes byte array of the object to be inserted
     * @param objClass class of the original object before saving
     * @return a boolean value true if the object was successfully created into the respository else false
     * @throws RepositoryException
     * exception if any occurs while creating an object in the repository
     */
    boolean createObjectBytes(String objName, byte[] bytes, Class objClass) throws RepositoryException;
}
