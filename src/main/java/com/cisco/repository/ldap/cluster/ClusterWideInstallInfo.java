/*
 * Reads and writes cluster-wide install settings, stored as string attributes of the
 * ClusterDependent object under the cluster profile, and lists per-node install records from the
 * profile's Nodes context. Each getter and setter names one attribute and goes through a private
 * helper. That helper resets the shared repository, descends into the profile and fetches
 * ClusterDependent again. getAllNodes descends one level further, into Nodes, and builds one
 * NodeSpecificInstallInfo per child directory name. The constructor rejects a missing profile, so
 * traversals start from a non-null profile name.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClusterWideInstallInfo implements LDAPClusterConstants
{
    private String clusterProfile;

    private Repository rp = null;
    /**
     * Path handed to traverseDown; it is rebuilt before each descent, with one part for attributes
     * and two for the node listing.
     */
    private String[] subcontexts = null;
        
 	public ClusterWideInstallInfo() throws RepositoryException
	{		
	    ClusterProfileLocator cpLocator = new ClusterProfileLocator();
	    
	    rp = new LDAPClusterRepos(cpLocator.getURLBase(),
                                  cpLocator.getAppsDirContext(),
                                  cpLocator.getLDAPIdentity(),
								  cpLocator.getLDAPCredentials(),
                                  cpLocator.getLDAPServerType(),
                                  new ClusterProfileFailProofOperations(cpLocator));

		clusterProfile = cpLocator.getProfile();
		if (clusterProfile == null)
			throw new RepositoryException("Cluster profile is null!");
	}

    public String getCodec() throws RepositoryException
	{
        return getAttributeValue("codec");
	}

    public String getIVRLangs() throws RepositoryException
	{
        return getAttributeValue("ivrLangs");
	}

    public String getJtapiClientVersion() throws RepositoryException
	{
        return getAttributeValue("JtapiClientVersion");
	}

    public String getCRSRelease() throws RepositoryException
	{
        return getAttributeValue("CRSRelease");
	}

    public String getCRSServiceRelease() throws RepositoryException
	{
        return getAttributeValue("CRSServiceRelease");
	}

    public String getCRSEngineeringSpecial() throws RepositoryException
	{
        return getAttributeValue("CRSEngineeringSpecial");
	}

    public String getDBEdition() throws RepositoryException
	{
        return getAttributeValue("DBEdition");
	}

    public String getDBVersion() throws RepositoryException
	{
        return getAttributeValue("DBVersion");
	}


    public String getICDLang() throws RepositoryException
  	{
        return getAttributeValue("icdLang");
  	}

	/**
	 * Each child directory name under Nodes must be a decimal integer, since it is parsed as a
	 * node number. For example, "2" yields NodeSpecificInstallInfo(2), while a non-numeric name
	 * throws NumberFormatException and aborts the whole list.
	 */
	public List getAllNodes() throws RepositoryException
	{
		List list = new ArrayList();

		rp.reinitialize();

		// This two-part path reaches the Nodes context beneath the profile, one level deeper than
		// the attribute helpers go.
		subcontexts = new String[] { clusterProfile, "Nodes" };
		rp.traverseDown(subcontexts);

		String[] nodes = rp.listDirNames();

		// A null listing means no nodes, so the caller gets an empty list.
		if (nodes == null)
		  return list;

		for (int i=0; i<nodes.length; i++)
		{
			NodeSpecificInstallInfo nodeInfo =
                new NodeSpecificInstallInfo(Integer.parseInt(nodes[i]));
			list.add(nodeInfo);
        }

        return list;
	}

    /**
     * Same lookup shape as ClusterSpecificInfo's helper but on ClusterDependent. A missing
     * attribute returns null, and a value that is not a String fails the cast.
     */
    private String getAttributeValue(String attr) throws RepositoryException
    {
		rp.reinitialize();
        subcontexts = new String[] {clusterProfile};
        rp.traverseDown(subcontexts);
        ConfigObject configObj = rp.getObject("ClusterDependent");

        return (String)configObj.get(attr);
    }

	public void setCodec(String value) throws RepositoryException
	{
        setAttributeValue("codec", value);
	}

 	public void setIVRLangs(String value) throws RepositoryException
	{
        setAttributeValue("ivrLangs", value);
	}

	public void setJtapiClientVersion(String value) throws RepositoryException
	{
        setAttributeValue("JtapiClientVersion", value);
	}

    public void setCRSRelease(String value) throws RepositoryException
	{
        setAttributeValue("CRSRelease", value);
	}

    public void setCRSServiceRelease(String value) throws RepositoryException
	{
        setAttributeValue("CRSServiceRelease", value);
	}

    public void setCRSEngineeringSpecial(String value) throws RepositoryException
	{
        setAttributeValue("CRSEngineeringSpecial", value);
	}

	public void setDBEdition(String value) throws RepositoryException
	{
        setAttributeValue("DBEdition", value);
	}

    public void setDBVersion(String value) throws RepositoryException
	{
        setAttributeValue("DBVersion", value);
	}

    public void setICDLang(String value) throws RepositoryException
	{
       setAttributeValue("icdLang", value);
	}

	private synchronized void setAttributeValue(String attr, String value)
        throws RepositoryException
    {
		rp.reinitialize();

        subcontexts = new String[] { clusterProfile };

		rp.traverseDown(subcontexts);

        // The object is fetched and updated before the presence check. The check then picks
        // modifyObject when ClusterDependent is stored and createObject otherwise.
        ConfigObject configObj = rp.getObject("ClusterDependent");
        configObj.put(attr, value);

		if (rp.isObjectPresent("ClusterDependent"))
			rp.modifyObject(configObj);
		else
			rp.createObject(configObj);
	}

	/**
	 * Prints every cluster-wide value and each node's DBVersion, then overwrites eight attributes
	 * with fixed test strings. icdLang is neither printed nor changed, and the first exception
	 * stops all later steps.
	 */
	public static void main(String[] args)
    {
        try
        {
			ClusterWideInstallInfo clusterInstallInfo = new ClusterWideInstallInfo();
			System.out.println("*** codec= " + clusterInstallInfo.getCodec());
			System.out.println("*** ivrLangs= " + clusterInstallInfo.getIVRLangs());
			System.out.println("*** JtapiClientVersion= " + clusterInstallInfo.getJtapiClientVersion());
			System.out.println("*** CRSRelease= " + clusterInstallInfo.getCRSRelease());
			System.out.println("*** CRSServiceRelease= " + clusterInstallInfo.getCRSServiceRelease());
			System.out.println("*** CRSEngineeringSpecial= " + clusterInstallInfo.getCRSEngineeringSpecial());
			System.out.println("*** DBEdition= " + clusterInstallInfo.getDBEdition());
			System.out.println("*** DBVersion= " + clusterInstallInfo.getDBVersion());
			List list = clusterInstallInfo.getAllNodes();
			Iterator items = list.iterator();
			while (items.hasNext())
			{
				NodeSpecificInstallInfo nodeInfo = (NodeSpecificInstallInfo) items.next();
				System.out.println("***** Node DBVersion= " + nodeInfo.getDBVersion());
			}

			clusterInstallInfo.setCodec("newOne");
			System.out.println("*** set setCodec");
			clusterInstallInfo.setIVRLangs("newTwo");
			System.out.println("*** set setIVRLangs");
			clusterInstallInfo.setJtapiClientVersion("newThree");
			System.out.println("*** set setJtapiClientVersion");
			clusterInstallInfo.setCRSRelease("newFour");
			System.out.println("*** set setCRSRelease");
			clusterInstallInfo.setCRSServiceRelease("newFive");
			System.out.println("*** set setCRSServiceRelease");
			clusterInstallInfo.setCRSEngineeringSpecial("newSix");
			System.out.println("*** set setCRSEngineeringSpecial");
			clusterInstallInfo.setDBEdition("newSeven");
			System.out.println("*** set setDBEdition");
			clusterInstallInfo.setDBVersion("newEight");
			System.out.println("*** set setDBVersion");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
