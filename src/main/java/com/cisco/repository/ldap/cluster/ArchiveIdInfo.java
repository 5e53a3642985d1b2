/*
 * Stores and reads per-archive-id settings (a lease value, override info, suspend info and
 * properties files) as named objects under the path cluster profile / ArchiveInfo / id, in an LDAP
 * directory located through ClusterProfileLocator. Reads and writes go through rp, which each call
 * resets and then walks down that three-level path. Listing and deleting whole id entries go
 * through ldapRep, which is positioned at profile / ArchiveInfo. Getters and removers first check
 * the id with isArchiveIdExists, while setters do not check it. Every instance method is
 * synchronized because they all share rp's position and the subcontexts field.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.repository.ldap.utils.SimpleFailProofOperations;
import com.cisco.util.Properties;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.configuration.ConfigurationObject;

import java.io.Serializable;

import javax.naming.NameNotFoundException;

/**
 * Provides an API to get/set lease period, override, suspend and properties info
 * for an archive id in a centralized LDAP repository, stored under the cluster profile.
 *
 * @see com.cisco.repository.ldap.impl.LDAPClusterRepos
 */
public class ArchiveIdInfo implements LDAPClusterConstants
{
  /**
   * Profile name read from the locator; the constructor throws if it is null, so every path built
   * later starts with a non-null first element.
   */
  private String clusterProfile;
  /**
   * Cursor-style repository whose position is changed by reinitialize and traverseDown, which
   * makes it shared state guarded by the synchronized methods.
   */
  private Repository rp = null;
  /**
   * Scratch path that each method rebuilds before use; no value is carried from one call to the
   * next.
   */
  private String[] subcontexts = null;
  /**
   * Directory handle rooted at ou=clusters under the apps context, used only to list and delete id
   * entries.
   */
  private LDAPRepository ldapRep = null;
  private ClusterProfileLocator cpLocator = null;


  /**
   * Both handles are built from the same locator settings; rp is constructed before the
   * null-profile check, so that check's exception comes only after rp's constructor has run.
   */
  public ArchiveIdInfo() throws RepositoryException
  {
    cpLocator = new ClusterProfileLocator();
    rp = new LDAPClusterRepos(cpLocator.getURLBase(),cpLocator.getAppsDirContext(),cpLocator.getLDAPIdentity(),
                          cpLocator.getLDAPCredentials(), cpLocator.getLDAPServerType(), 
                          new ClusterProfileFailProofOperations(cpLocator));
    clusterProfile = cpLocator.getProfile();
    if (clusterProfile == null) throw new RepositoryException("Cluster profile is null!");
    // The URL is the locator's base, then "/ou=clusters, ", then the apps context, so the
    // subcontext arrays later given to ldapRep are relative to the clusters node.
    ldapRep = new LDAPRepository(cpLocator.getURLBase()+"/ou=clusters, "+cpLocator.getAppsDirContext(),
                                 cpLocator.getLDAPIdentity(),cpLocator.getLDAPCredentials(),
                                 new ConfigurationObject(null, new String[0]), 
                                 SimpleFailProofOperations.getLDAPFailProofOperations(new LDAPInfo(cpLocator.getURLBase(), cpLocator.getLDAPIdentity(), 
                                                                                                   cpLocator.getLDAPCredentials(),
                                                                                                   cpLocator.getProfile(),
                                                                                                   cpLocator.getAppsDirContext())));
  }

  /**
   * Writes the lease as decimal text under "Lease" at profile/ArchiveInfo/id, so 3600 is stored as
   * "3600"; the id is not checked for existence first.
   */
  public synchronized void setLease(String id, long lease) throws RepositoryException
  {
    // Resetting before traverseDown makes the path walk start afresh on each call instead of from
    // wherever an earlier call left rp.
    rp.reinitialize();
    subcontexts = new String[3];
    subcontexts[0] = clusterProfile;
    subcontexts[1] = "ArchiveInfo";
    subcontexts[2] = id;
    rp.traverseDown(subcontexts);
    ConfigObject configObj = new ConfigObjectImpl("Lease"); 
    configObj.put("Lease", lease+"");
    // Choosing modify when the object exists and create otherwise keeps a single Lease object per
    // id.
    if (rp.isObjectPresent("Lease")) rp.modifyObject(configObj);
    else rp.createObject(configObj);
    return;
  }

  /**
   * Throws NameNotFoundException when the id is not listed; returns -1 when the id exists but has
   * no Lease object or its text is not a valid long.
   */
  public synchronized long getLease(String id) throws RepositoryException, NameNotFoundException
  {
    long value = -1;

    if (isArchiveIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchiveInfo";
      subcontexts[2] = id;
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("Lease"))
      {
        ConfigObject configObj = rp.getObject("Lease");
        String temp = (String)configObj.get("Lease");
        // Any parse failure, including null text, is swallowed and leaves value at -1.
        try { value = Long.parseLong(temp); } catch (Exception e) {}
      }
    } else throw new NameNotFoundException("Archive id = "+id+" not found!");

    return value;
  }

//
// Override and Suspend info
//
  public synchronized void setOverrideInfo(String id, Serializable obj) throws RepositoryException
  {
    // Stores obj as given, not converted to text, under "OverrideInfo", using the same reset,
    // traverse and modify-or-create steps as setLease.
    rp.reinitialize(); 
    subcontexts = new String[3];
    subcontexts[0] = clusterProfile;
    subcontexts[1] = "ArchiveInfo";
    subcontexts[2] = id;
    rp.traverseDown(subcontexts);
    ConfigObject configObj = new ConfigObjectImpl("OverrideInfo"); 
    configObj.put("OverrideInfo", obj);
    if (rp.isObjectPresent("OverrideInfo")) rp.modifyObject(configObj);
    else rp.createObject(configObj);
    return;
  }

  /**
   * Returns null when the id exists but no OverrideInfo object is stored; a missing id raises
   * NameNotFoundException instead.
   */
  public synchronized Object getOverrideInfo(String id) throws RepositoryException, NameNotFoundException
  {
    Object obj = null;

    if (isArchiveIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchiveInfo";
      subcontexts[2] = id;
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("OverrideInfo"))
      {
        ConfigObject configObj = rp.getObject("OverrideInfo");
        obj = configObj.get("OverrideInfo");
      }
    } else throw new NameNotFoundException("Archive id = "+id+" not found!");

    return obj;
  }
  /**
   * Same steps as setOverrideInfo with the key "SuspendInfo"; no existence check on the id.
   */
  public synchronized void setSuspendInfo(String id, Serializable obj) throws RepositoryException
  {
    rp.reinitialize();
    subcontexts = new String[3];
    subcontexts[0] = clusterProfile;
    subcontexts[1] = "ArchiveInfo";
    subcontexts[2] = id;
    rp.traverseDown(subcontexts);
    ConfigObject configObj = new ConfigObjectImpl("SuspendInfo"); 
    configObj.put("SuspendInfo", obj);
    if (rp.isObjectPresent("SuspendInfo")) rp.modifyObject(configObj);
    else rp.createObject(configObj);
    return;
  }

  /**
   * Returns null when no SuspendInfo object is stored, and throws NameNotFoundException for an
   * unlisted id.
   */
  public synchronized Object getSuspendInfo(String id) throws RepositoryException, NameNotFoundException
  {
    Object obj = null;

    if (isArchiveIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchiveInfo";
      subcontexts[2] = id;
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("SuspendInfo"))
      {
        ConfigObject configObj = rp.getObject("SuspendInfo");
        obj = configObj.get("SuspendInfo");
      }
    } else throw new NameNotFoundException("Archive id = "+id+" not found!");

    return obj;
  }

  /**
   * Same steps as setOverrideInfo with the key "PropertiesFiles".
   */
  public synchronized void setPropertiesFiles(String id, Serializable obj) throws RepositoryException
  {
    rp.reinitialize();
    subcontexts = new String[3];
    subcontexts[0] = clusterProfile;
    subcontexts[1] = "ArchiveInfo";
    subcontexts[2] = id;
    rp.traverseDown(subcontexts);
    ConfigObject configObj = new ConfigObjectImpl("PropertiesFiles"); 
    configObj.put("PropertiesFiles", obj);
    if (rp.isObjectPresent("PropertiesFiles")) rp.modifyObject(configObj);
    else rp.createObject(configObj);
    return;
  }

  /**
   * Returns null when no PropertiesFiles object is stored, and throws NameNotFoundException for an
   * unlisted id.
   */
  public synchronized Object getPropertiesFiles(String id) throws RepositoryException, NameNotFoundException
  {
    Object obj = null;

    if (isArchiveIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchiveInfo";
      subcontexts[2] = id;
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("PropertiesFiles"))
      {
        ConfigObject configObj = rp.getObject("PropertiesFiles");
        obj = configObj.get("PropertiesFiles");
      }
    } else throw new NameNotFoundException("Archive id = "+id+" not found!");

    return obj;
  }

  /**
   * Deletes the whole id subcontext through ldapRep, so all of its stored objects go together;
   * returns false when the id is not listed and wraps any exception in a RepositoryException.
   */
  public synchronized boolean removeArchiveInfo(String id) throws RepositoryException
  {
    boolean flag = false;

    try
    {
      if (isArchiveIdExists(id))
      {
        // Positions ldapRep at profile/ArchiveInfo so that deleteSubcontext(id) acts on the id's
        // own entry.
        ldapRep.setSubcontexts(new String[] {cpLocator.getProfile(), "ArchiveInfo"});
        ldapRep.deleteSubcontext(id);
        flag = true;
      }
    } catch (Exception e) { throw new RepositoryException("Could not remove archive id = "+id, e); }

    return flag;
  }

  /**
   * Unlike the getters, returns false instead of throwing when the id is absent; returns true only
   * when a SuspendInfo object was found and deleted.
   */
  public synchronized boolean removeSuspendInfo(String id) throws RepositoryException
  {
    boolean flag = false;

    if (isArchiveIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchiveInfo";
      subcontexts[2] = id;
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("SuspendInfo"))
      {
        rp.deleteObject("SuspendInfo");
        flag = true;
      }
    }

    return flag;
  }

  /**
   * Same steps as removeSuspendInfo for "OverrideInfo"; false means either no such id or no such
   * object.
   */
  public synchronized boolean removeOverrideInfo(String id) throws RepositoryException
  {
    boolean flag = false;

    if (isArchiveIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchiveInfo";
      subcontexts[2] = id;
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("OverrideInfo"))
      {
        rp.deleteObject("OverrideInfo");
        flag = true;
      }
    }

    return flag;
  }

  /**
   * Same steps as removeSuspendInfo for "PropertiesFiles".
   */
  public synchronized boolean removePropertiesFiles(String id) throws RepositoryException
  {
    boolean flag = false;

    if (isArchiveIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchiveInfo";
      subcontexts[2] = id;
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("PropertiesFiles"))
      {
        rp.deleteObject("PropertiesFiles");
        flag = true;
      }
    }

    return flag;
  }

  /**
   * Lists the children of profile/ArchiveInfo and compares each name with id exactly; any
   * exception is swallowed and yields false, so a directory failure reads the same as a missing
   * id.
   */
  public synchronized boolean isArchiveIdExists(String id)
  {
    boolean flag = false;

    try
    {
      ldapRep.setSubcontexts(new String[] {cpLocator.getProfile(), "ArchiveInfo"});
      String[] list = ldapRep.listSubcontexts();
      // A null list from the directory is treated as no ids.
      if (list != null)
      {
        for(int i=0; i<list.length; i++)
          if (id.equals(list[i])) { flag = true; break; }
      }
    } catch (Exception e) {}

    return flag;
  }

  /**
   * Returns whatever listSubcontexts gives, which may be null; failures are wrapped in a
   * RepositoryException.
   */
  public synchronized String[] getExistingIDs() throws RepositoryException
  {
    try
    {
      ldapRep.setSubcontexts(new String[] {cpLocator.getProfile(), "ArchiveInfo"});
      String[] list = ldapRep.listSubcontexts();
      return list;
    } catch (Exception e) { throw new RepositoryException("Could not get a list of archive id", e); }
  }

  /**
   * Command-line check that prints whether args[0] exists, then casts its properties files object
   * to Properties and lists it; with no argument it prints a hint and exits with status -1.
   */
  public static void main(String[] args)
  {
    if (args.length == 0)
    {
      System.out.println("Use the archive id as an argument!");
      System.exit(-1);
    }

    try 
    {
      ArchiveIdInfo archiveInfo = new ArchiveIdInfo();
      String archiveId = args[0];
      System.out.println("Checking archive id: "+archiveId);
      System.out.println("It "+((archiveInfo.isArchiveIdExists(archiveId))?"exists":"does not exist"));
      Properties props = (Properties)archiveInfo.getPropertiesFiles(archiveId);
      props.list(System.out);
    } catch (Exception e) { e.printStackTrace(); }
  }
}
