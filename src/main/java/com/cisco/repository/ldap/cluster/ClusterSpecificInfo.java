/*
 * Reads and writes single attributes of the ClusterSpecific object under the cluster profile: four
 * archive strings, one serializable suspend-info value and the nested License object. Every access
 * resets the shared repository, descends into the profile and fetches ClusterSpecific again. The
 * string getters and setters each pass a fixed attribute name to one private helper. Setters
 * create ClusterSpecific when it is absent and otherwise modify it. The constructor fails when the
 * locator reports no profile.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;

import java.io.Serializable;

public class ClusterSpecificInfo implements LDAPClusterConstants
{
    private String clusterProfile;

    private Repository rp = null;
    /**
     * Path handed to traverseDown; each method sets it to just the profile name before descending.
     */
    private String[] subcontexts = null;
        
 	public ClusterSpecificInfo() throws RepositoryException
	{
		ClusterProfileLocator cpLocator = new ClusterProfileLocator();
	
        
	    rp = new LDAPClusterRepos(cpLocator.getURLBase(),
                                  cpLocator.getAppsDirContext(),
                                  cpLocator.getLDAPIdentity(),
								  cpLocator.getLDAPCredentials(),
                                  cpLocator.getLDAPServerType(),
                                  new ClusterProfileFailProofOperations(cpLocator));

		clusterProfile = cpLocator.getProfile();
		// A null profile is rejected here, so later traversals never get a null path element.
		if (clusterProfile == null)
			throw new RepositoryException("Cluster profile is null!");
	}
    
    public String getArchiveID() throws RepositoryException
	{
        return getAttributeValue("archiveID");
	}

    public String getArchiveRequest() throws RepositoryException
	{
        return getAttributeValue("archiveRequest");
	}

    public String getArchiveUserInfo() throws RepositoryException
	{
        return getAttributeValue("archiveUserInfo");
	}

    public String getArchiveTimestamp() throws RepositoryException
	{
        return getAttributeValue("archiveTimestamp");
	}
  
    
    /*
     * Returns the License object stored under ClusterSpecific.
     */
    public ConfigObject getLicenseConfigObj () throws RepositoryException {
        
        // Unlike the attribute getters, this throws instead of returning null when either
        // ClusterSpecific or its License entry is missing.
        ConfigObject clusterSpecificCO = null;
        ConfigObject licenseCO = null;
    
        rp.reinitialize();
                
        subcontexts = new String[] {clusterProfile};
       
        rp.traverseDown(subcontexts);
        
        clusterSpecificCO = rp.getObject("ClusterSpecific");
        
        if (clusterSpecificCO == null)
        {
            throw new RepositoryException("Cluster Specific is null!");
        } 
        else 
        {
            licenseCO = (ConfigObject) clusterSpecificCO.get("License");  
            if (licenseCO == null) {
                throw new RepositoryException("License is null!");
            }
        }
        
        return licenseCO;
    
    }
    
    /**
     * A missing attribute gives null, and the cast requires that the stored value is a String.
     */
    private synchronized String getAttributeValue(String attr) throws RepositoryException
    {
		rp.reinitialize();

        subcontexts = new String[] {clusterProfile};

        rp.traverseDown(subcontexts);

        ConfigObject configObj = rp.getObject("ClusterSpecific");

        return (String)configObj.get(attr);
    }

	public void setArchiveID(String value) throws RepositoryException
	{
        setAttributeValue("archiveID", value);
	}

	public void setArchiveRequest(String value) throws RepositoryException
	{
        setAttributeValue("archiveRequest", value);
	}

	public void setArchiveUserInfo(String value) throws RepositoryException
	{
        setAttributeValue("archiveUserInfo", value);
	}

	public void setArchiveTimestamp(String value) throws RepositoryException
	{
        setAttributeValue("archiveTimestamp", value);
	}

	private synchronized void setAttributeValue(String attr, String value)
        throws RepositoryException
    {
		rp.reinitialize();

        subcontexts = new String[] { clusterProfile };

		rp.traverseDown(subcontexts);

        // A missing ClusterSpecific object is created holding just this value.
        ConfigObject configObj = rp.isObjectPresent("ClusterSpecific") ?
            rp.getObject("ClusterSpecific") : new ConfigObjectImpl("ClusterSpecific");
        configObj.put(attr, value);

		// isObjectPresent is checked again: modifyObject is used when ClusterSpecific is already
		// stored, and createObject when the object was newly built above.
		if (rp.isObjectPresent("ClusterSpecific"))
			rp.modifyObject(configObj);
		else
			rp.createObject(configObj);
	}
	
    /**
     * Returns the stored value uncast, so the caller casts it to whatever type was saved with
     * setArchiveSuspendInfo.
     */
    public synchronized Object getArchiveSuspendInfo() throws RepositoryException
    {
		rp.reinitialize();

        subcontexts = new String[] {clusterProfile};

        rp.traverseDown(subcontexts);

        ConfigObject configObj = rp.getObject("ClusterSpecific");

        return configObj.get("archiveSuspendInfo");
    }
    
    /**
    * Stores the given Serializable object as the archive suspend info.
    */
    public synchronized void setArchiveSuspendInfo(Serializable obj)
        throws RepositoryException
    {
        // A null object is refused with an exception rather than clearing the stored value.
        if (obj != null)
        {
            rp.reinitialize();

            subcontexts = new String[] { clusterProfile };

            rp.traverseDown(subcontexts);

        	ConfigObject configObj = rp.isObjectPresent("ClusterSpecific") ?
        	    rp.getObject("ClusterSpecific") : new ConfigObjectImpl("ClusterSpecific");
        	configObj.put("archiveSuspendInfo", obj);

			if (rp.isObjectPresent("ClusterSpecific"))
				rp.modifyObject(configObj);
			else
		        rp.createObject(configObj);
        }
        else
        {
            throw new RepositoryException("Cannot save serialized object due to bytes = null or length = 0");
        }
    }
	/**
	 * With no arguments only the four archive values are printed; any argument at all also
	 * overwrites them with fixed test strings.
	 */
	public static void main(String[] args)
    {
        boolean noSetTest = false;

        if (args.length < 1)
            noSetTest = true;

        try
        {
			ClusterSpecificInfo csInfo = new ClusterSpecificInfo();
			System.out.println("*** archiveID= " + csInfo.getArchiveID());
			System.out.println("*** archiveRequest= " + csInfo.getArchiveRequest());
			System.out.println("*** archiveUserInfo= " + csInfo.getArchiveUserInfo());
			System.out.println("*** archiveTimestamp= " + csInfo.getArchiveTimestamp());

            if (!noSetTest)
            {
				csInfo.setArchiveID("SetByBARS1");
				System.out.println("*** set setArchiveID");
				csInfo.setArchiveRequest("SetByBARS2");
				System.out.println("*** set setArchiveRequest");
				csInfo.setArchiveUserInfo("SetByBARS3");
				System.out.println("*** set setArchiveUserInfo");
				csInfo.setArchiveTimestamp("SetByBARS4");
				System.out.println("*** set ArchiveTimestamp");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
