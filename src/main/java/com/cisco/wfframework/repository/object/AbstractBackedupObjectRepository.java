package com.cisco.wfframework.repository.object;

import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.RepositoryException;
import com.cisco.wfframework.repository.utils.trace._Trace_;

/**
 * This class implements the ObjectRepository methods on top of an
 * active and a backup repository.  Reads go to the active repository;
 * before an object is overwritten, its previous version is copied to
 * the backup repository.
 *
 * <p><em>The backed up repository is concerned solely with object
 * creation, modification and deletion.  It does not deal with object
 * transactions, sessions or ownership.
 *
 */

public abstract class AbstractBackedupObjectRepository implements BackedupObjectRepository
{
  // Active and Backup object repositories
  //
  protected ObjectRepository activeRepos;
  protected ObjectRepository backupRepos;

  /**
   * Limits future ObjectRepository operations based on objects Type
   * Mask the repository to only see a subset of contained data.
   * The ids normally contain two to four levels of hierarchical
   * structure.  For example:
   *
   * <p>/PRODUCT/COMPONENT/INSTALLED/TEMPLATE/FILENAME.EXT
   *
   * <em>Note: In the naming conventions we refer to ids, prefixes
   * and types.</em>
   *
   * <p>The <b>id</b> is a complete logical path to every object in
   * the namespace.  This id is always defined starting from the root
   * with forward slash characters (/ or %2F) separating the individual
   * hierarchy elements. In this example, id = <code>PRODCODE/COMPONENT/INSTALLED/IMAGE/SAMPLE.PROP</code>
   * represents a property file for creating virtual disk images.
   *
   * <p>A <b>prefix</b> is partial id string containing only levels
   * of hierarchy above the logical object namespace.  Continuing
   * this example, if using the prefix "product/component", it
   * is implied that this filter is the product and component levels
   * of the complete id.  The rest of the hierarchy requires further
   * "push" operations.  Using "product/component/installed/template"
   * would push the objects lower in the namespace.
   *
   * <p>The <b>type</b> is the lowest level of the hierarchy.  In this
   * example: <code>DVD_IMAGE_CREATE</code>.  This option simply filters
   * the list of ID's under the scope of the current filter.
   *
   * <p><em>Note: The filters and synchronization data is kept as persisted
   * in the backing store of the repository.  In cases where objects
   * were persisted in a past version of the running program, or by
   * another execution thread, these object will be found also in scans.</em>
   *
   * <p>See also: the methods <code>pushFilter()</code>,
   * <code>popFilter()</code>, and <code>listObjects(String type)</code>.
   *
   * @param type String representing a logical sub-type of objects used
   * to search for contents of the repository.
   */
  public void setFilter(String type)
  {
    // The filter is applied to both repositories so that they address the same subset of ids. This
    // keeps the backup copies aligned with the active names.
    activeRepos.setFilter(type);
    backupRepos.setFilter(type);
  }

  public Object loadObject(String objName)
                       throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: loadObject(" + objName + ")");
      }

    // Reads only ever consult the active repository. The backup is used only by the save, create,
    // delete and restore paths.
    Object retVal = activeRepos.loadObject(objName);

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: loadObject(" + objName + ")");
      }

    return retVal;
  }

    public boolean isObjectPresent(String name)
            throws RepositoryException
    {
      try
        {
        if (_Trace_.isEnabled())
          {
          _Trace_.println("ENTER: isObjectPresent(" + name + ")");
          }

        // Presence is judged by the active repository alone. A name that exists only in the backup
        // reports false.
        return activeRepos.isObjectPresent(name);

        }
      finally
        {
        if (_Trace_.isEnabled())
          {
          _Trace_.println(" EXIT: isObjectPresent(" + name + ")");
          }
        }
    }

  public byte[] loadObjectBytes(String objName)
                        throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: loadObjectBytes(" + objName + ")");
      }

    // The cast assumes the active repository also implements RawObjectRepository. If it does not,
    // a ClassCastException is thrown before any read.
    RawObjectRepository actRepo = (RawObjectRepository)activeRepos;
    byte[] retVal = actRepo.loadObjectBytes(objName);

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: loadObjectBytes(" + objName + ")");
      }

    return retVal;
  }

  public void saveObject(String objName, Object obj)
                  throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: saveObject(" + objName + ")");
      }

    try
      {
      // Before the overwrite, copy the current active version into the backup so that
      // restoreObject can bring it back. The backup holds only one prior version, and each save
      // replaces it.
      Object previousVersion = activeRepos.loadObject(objName);
      backupRepos.saveObject(objName, previousVersion);
      }
    catch (NoSuchObjectException excpt)
      {
      // This occurs naturally when the object is first created.
      // In this case we do not backup the object becuase there is
      // no previous version to backup.
      }
    // The active write comes after the backup copy. If the backup write throws, the active object
    // is left unchanged.
    activeRepos.saveObject(objName, obj);

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: saveObject(" + objName + ")");
      }
  }

  public void saveObjectFile(String objName, String objPath, Class objClass)
                      throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: saveObjectFile(" + objName + ")");
      }

    // Both repositories must implement RawObjectRepository. Otherwise a ClassCastException occurs
    // before anything is copied or written.
    RawObjectRepository actRepo = (RawObjectRepository)activeRepos;
    RawObjectRepository backRepo = (RawObjectRepository)backupRepos;

    try
      {
      // Call is the different types for backup version to allow for
      // alternative optoimisations on the persistence side.  For
      // example if the backup used a different jndi path, or LDAP
      // instance, etc.
      //
      byte[] previousVersion = actRepo.loadObjectBytes(objName);
      // The previous version is copied as raw bytes, not as an object. The backup therefore keeps
      // the exact stored form of whatever the active repository held.
      backRepo.saveObjectBytes(objName, previousVersion, objClass);
      }
    catch (NoSuchObjectException excpt)
      {
      // This occurs naturally when the object is first created.
      // In this case we do not backup the object becuase there is
      // no previous version to backup.
      }

    System.out.println("*** objName: " + objName + " objPath: " + objPath);
    // Only the active repository receives the new file. The backup keeps the bytes that were
    // active just before this call.
    actRepo.saveObjectFile(objName, objPath, objClass);

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: saveObjectFile(" + objName + ")");
      }
  }

  public void saveObjectBytes(String objName, byte[] bytes, Class objClass)
                       throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: saveObjectBytes(" + objName + ")");
      }

    // Both repositories must implement RawObjectRepository for the byte-level save, or a
    // ClassCastException is thrown.
    RawObjectRepository actRepo = (RawObjectRepository)activeRepos;
    RawObjectRepository backRepo = (RawObjectRepository)backupRepos;

    try
      {
      // Call is the different types for backup version to allow for
      // alternative optoimisations on the persistence side.  For
      // example if the backup used a different jndi path, or LDAP
      // instance, etc.
      //
      byte[] previousVersion = actRepo.loadObjectBytes(objName);
      backRepo.saveObjectBytes(objName, previousVersion, objClass);
      }
    catch (NoSuchObjectException excpt)
      {
      // This occurs naturally when the object is first created.
      // In this case we do not backup the object becuase there is
      // no previous version to backup.
      }

    // The new bytes go only to the active repository, after the prior version was copied to the
    // backup.
    actRepo.saveObjectBytes(objName, bytes, objClass);
    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: saveObjectBytes(" + objName + ")");
      }
  }

  public boolean createObject(String objName, Object obj)
                       throws RepositoryException
  {
    try
      {
      if (_Trace_.isEnabled())
        {
        _Trace_.println("ENTER: createObject(" + objName + ")");
        }

      try
        {
        // An existing object is backed up here even on create. The result of the active
        // createObject therefore decides success, while the backup may already have been
        // overwritten.
        Object previousVersion = activeRepos.loadObject(objName);
        backupRepos.saveObject(objName, previousVersion);
        }
      catch (NoSuchObjectException excpt)
        {
        // This occurs naturally when the object is first created.
        // In this case we do not backup the object becuase there is
        // no previous version to backup.
        }

      // The boolean comes straight from the active repository. The finally block traces the exit
      // even when this call throws.
      return activeRepos.createObject(objName, obj);
      }

    finally
      {
      if (_Trace_.isEnabled())
        {
        _Trace_.println(" EXIT: createObject(" + objName + ")");
        }
      }
  }

  public boolean createObjectBytes(String objName, byte[] bytes, Class objClass)
                            throws RepositoryException
  {
    try
      {
      if (_Trace_.isEnabled())
        {
        _Trace_.println("ENTER: createObjectBytes(" + objName + ")");
        }

      RawObjectRepository actRepo = (RawObjectRepository)activeRepos;
      RawObjectRepository backRepo = (RawObjectRepository)backupRepos;

      try
        {
        // Call is the different types for backup version to allow for
        // alternative optoimisations on the persistence side.  For
        // example if the backup used a different jndi path, or LDAP
        // instance, etc.
        //
        byte[] previousVersion = actRepo.loadObjectBytes(objName);
        // The backup overwrite happens before the active create. If the create then reports false
        // or throws, the backup has still been replaced.
        backRepo.saveObjectBytes(objName, previousVersion, objClass);
        }
      catch (NoSuchObjectException excpt)
        {
        // This occurs naturally when the object is first created.
        // In this case we do not backup the object becuase there is
        // no previous version to backup.
        }

      // The return value is the active repository's create result. It is passed back unchanged.
      return actRepo.createObjectBytes(objName, bytes, objClass);
      }

    finally
      {
      if (_Trace_.isEnabled())
        {
        _Trace_.println(" EXIT: createObjectBytes(" + objName + ")");
        }
      }
  }

  public void deleteObject(String objName)
                    throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: deleteObject(" + objName + ")");
      }

    // The active object is deleted first. If this throws, the backup copy is left in place.
    activeRepos.deleteObject(objName);

    try
      {
      // Deleting also removes the backup, so a deleted object cannot be restored afterwards with
      // restoreObject.
      backupRepos.deleteObject(objName);
      }
    catch(NoSuchObjectException ignore)
      {
      // Were not backing up deletes so we do not care if we did not
      // have a previous version to delete.  (may have not been backed
      // up at all).  This behaviour does not work well for workflow.
      // In general we have to backup all files for workflow.
      }

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: deleteObject(" + objName + ")");
      }
  }

  public void restoreObject(String objName)
                     throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: restoreObject(" + objName + ")");
      }

    try
      {
      // The backup version is written back through saveObject on the active repository. The backup
      // copy is kept, not removed.
      Object restoreVersion = backupRepos.loadObject(objName);
      activeRepos.saveObject(objName, restoreVersion);
      }
    catch(NoSuchObjectException ignore)
      {
      // No backup version exists, so there is nothing to restore.
      }

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: restoreObject(" + objName + ")");
      }
  }

  public void restoreObjectBytes(String objName, Class objClass)
                          throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: restoreObjectBytes(" + objName + ")");
      }

    RawObjectRepository actRepo = (RawObjectRepository)activeRepos;
    RawObjectRepository backRepo = (RawObjectRepository)backupRepos;

    try
      {
      // The bytes are restored with the caller's objClass, not a class read from the store. The
      // backup copy remains after restoring.
      byte[] restoreVersion = backRepo.loadObjectBytes(objName);
      actRepo.saveObjectBytes(objName, restoreVersion, objClass);
      }
    catch(NoSuchObjectException ignore)
      {
      // No backup version exists, so there is nothing to restore.
      }

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: restoreObjectBytes(" + objName + ")");
      }
  }

  public ObjectRepositoryEntry[] listObjects()
                              throws RepositoryException
  {
    if (_Trace_.isEnabled())
      {
      _Trace_.println("ENTER: listObjects()");
      }
    // Only active objects are listed. Backup entries never appear in the result.
    ObjectRepositoryEntry[] retVal = activeRepos.listObjects();

    if (_Trace_.isEnabled())
      {
      _Trace_.println(" EXIT: listObjects()");
      }
    return retVal;
  }

}  // End of Class
