/*
 * Stores and reads an RMI port per integer node id, as an "RMIPort" object under cluster profile /
 * ArchivePortInfo / id in the LDAP directory found through ClusterProfileLocator. rp walks down
 * that path to read and write the object, while ldapRep, rooted at ou=clusters, lists the node ids
 * under profile/ArchivePortInfo. Node ids become path names as decimal text, so node 7 is the
 * entry "7". All instance methods are synchronized because they share rp's position and the
 * subcontexts field.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.repository.ldap.utils.SimpleFailProofOperations;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.configuration.ConfigurationObject;

/**
 * Provides methods to get/set the RMI port associated with a node id.
 */
public class ArchivePortInfo implements LDAPClusterConstants
{
  private String clusterProfile;
  private Repository rp = null;
  private String[] subcontexts = null;
  private LDAPRepository ldapRep = null;
  private ClusterProfileLocator cpLocator = null;

  /**
   * Builds the same two handles as ArchiveIdInfo from one locator, throwing a RepositoryException
   * when the profile is null.
   */
  public ArchivePortInfo() throws RepositoryException
  {
    cpLocator = new ClusterProfileLocator();
    rp = new LDAPClusterRepos(cpLocator.getURLBase(),cpLocator.getAppsDirContext(),cpLocator.getLDAPIdentity(),
                          cpLocator.getLDAPCredentials(), cpLocator.getLDAPServerType(), 
                          new ClusterProfileFailProofOperations(cpLocator));
    clusterProfile = cpLocator.getProfile();
    if (clusterProfile == null) throw new RepositoryException("Cluster profile is null!");
    ldapRep = new LDAPRepository(cpLocator.getURLBase()+"/ou=clusters, "+cpLocator.getAppsDirContext(),
                                 cpLocator.getLDAPIdentity(),cpLocator.getLDAPCredentials(), 
                                 new ConfigurationObject(null, new String[0]), 
                                 SimpleFailProofOperations.getLDAPFailProofOperations(new LDAPInfo(cpLocator.getURLBase(), cpLocator.getLDAPIdentity(), 
                                                                                                   cpLocator.getLDAPCredentials(),
                                                                                                   cpLocator.getProfile(),
                                                                                                   cpLocator.getAppsDirContext())));
  }

  /**
   * Writes the port as decimal text, so port 1099 becomes "1099"; the node id is not checked
   * first, and an existing RMIPort object is modified rather than duplicated.
   */
  public synchronized void setRMIPort(int id, int port) throws RepositoryException
  {
    rp.reinitialize();
    subcontexts = new String[3];
    subcontexts[0] = clusterProfile;
    subcontexts[1] = "ArchivePortInfo";
    subcontexts[2] = id+"";
    rp.traverseDown(subcontexts);
    ConfigObject configObj = new ConfigObjectImpl("RMIPort"); 
    configObj.put("RMIPort", port+"");
    if (rp.isObjectPresent("RMIPort")) rp.modifyObject(configObj);
    else rp.createObject(configObj);
    return;
  }

  /**
   * Returns -1 when the node is not listed, has no RMIPort object, or its text is not a valid int;
   * unlike ArchiveIdInfo's getters, a missing id does not throw.
   */
  public synchronized int getRMIPort(int id) throws RepositoryException
  {
    int value = -1;

    if (isNodeIdExists(id))
    {
      rp.reinitialize();
      subcontexts = new String[3];
      subcontexts[0] = clusterProfile;
      subcontexts[1] = "ArchivePortInfo";
      subcontexts[2] = id+"";
      rp.traverseDown(subcontexts);
      if (rp.isObjectPresent("RMIPort"))
      {
        ConfigObject configObj = rp.getObject("RMIPort");
        String temp = (String)configObj.get("RMIPort");
        // Parse failures, including null text, are swallowed and leave value at -1.
        try { value = Integer.parseInt(temp); } catch (Exception e) {}
      }
    }

    return value;
  }

  /**
   * Compares the decimal text of id with each listed child name; any exception is swallowed and
   * yields false.
   */
  public synchronized boolean isNodeIdExists(int id)
  {
    boolean flag = false;

    try
    {
      ldapRep.setSubcontexts(new String[] {cpLocator.getProfile(), "ArchivePortInfo"});
      String[] list = ldapRep.listSubcontexts();
      if (list != null)
      {
        String sid = id+"";
        for(int i=0; i<list.length; i++)
          if (sid.equals(list[i])) { flag = true; break; }
      }
    } catch (Exception e) {}

    return flag;
  }
}
