/*
 * Joins the object and raw-byte repository contracts and adds restoring an object from its backup
 * copy.
 */
package com.cisco.wfframework.repository.object;

import com.cisco.wfframework.repository.RepositoryException;

public interface BackedupObjectRepository
		extends ObjectRepository, RawObjectRepository
{
  public void restoreObject(String objName) throws RepositoryException;

  public void restoreObjectBytes(String objName, Class objClass) throws RepositoryException;
}
