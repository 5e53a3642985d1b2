/*
 * Reads and writes the install, system, component and service-failure data of one cluster node,
 * all stored in an LDAP-backed repository tree. The constructor opens the repository with settings
 * from one ClusterProfileLocator and records the profile name. Each lookup then resets the
 * repository cursor with reinitialize and walks down from <profile>/Nodes/<nodeNum>. Install
 * values live in a "ClusterDependent" object at node level, and system facts in the "System"
 * object under NodeSpecific. Per-service failure data sits in objects under NodeSpecific/Services,
 * and components are directories under NodeSpecific/Components. The cursor and the subcontexts
 * array are instance state shared by every method; only the two private write helpers are
 * synchronized.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class that provides node/cluster installation specific information.
 * instances will be created and its method called upon to perform this 
 * functionality. Each instance represents the installation information
 * for a single node of a csr install.
 */
public class NodeSpecificInstallInfo
    implements LDAPClusterConstants {

    /**
     * Repository handle whose current position moves with every traverseDown call, so each method
     * repositions it from the root before reading or writing.
     */
    private Repository rp = null;

    /**
     * Node number; its base-10 text (for example 1 gives "1") is the directory name under Nodes.
     */
    private int nodeNum;

    /**
     * Top-level directory of every path used here; the constructor refuses a null value.
     */
    private String clusterProfile;

    /**
     * Scratch path array, reassigned before each traverseDown; its contents carry no meaning from
     * one call to the next.
     */
    private String subcontexts[] = null;

    /**
     * Builds the repository from the URL base, apps context, identity, credentials and server type
     * of a single locator, and passes the same locator to the fail-proof operations, so all
     * connection settings come from one source.
     */
    public NodeSpecificInstallInfo(int nodeNum)
        throws RepositoryException {

        this.nodeNum = nodeNum;

        ClusterProfileLocator cpLocator =
            new ClusterProfileLocator();

        rp = new LDAPClusterRepos(cpLocator.getURLBase(),
                                  cpLocator.getAppsDirContext(),
                                  cpLocator.getLDAPIdentity(),
                                  cpLocator.getLDAPCredentials(),
                                  cpLocator.getLDAPServerType(),
                                  new ClusterProfileFailProofOperations(cpLocator));

        // The profile is read after the repository is built, so a null profile throws only once
        // connection setup has already run.
        clusterProfile = cpLocator.getProfile();

        if (clusterProfile == null) {
            throw new RepositoryException(
                "Cluster profile is null!");
        }
    }

    public int getNodeId() {
        return nodeNum;
    }

    /**
     * Getters from here through getICDLang read the node-level ClusterDependent object; each
     * result is cast to String, so a stored non-String value raises ClassCastException.
     */
    public String getCodec()
        throws RepositoryException {
        return getAttributeValue("codec");
    }

    public String getIVRLangs()
        throws RepositoryException {
        return getAttributeValue("ivrLangs");
    }

    public String getJtapiClientVersion()
        throws RepositoryException {
        return getAttributeValue("JtapiClientVersion");
    }

    public String getCRSRelease()
        throws RepositoryException {
        return getAttributeValue("CRSRelease");
    }

    public String getCRSServiceRelease()
        throws RepositoryException {
        return getAttributeValue("CRSServiceRelease");
    }

    public String getCRSEngineeringSpecial()
        throws RepositoryException {
        return getAttributeValue("CRSEngineeringSpecial");
    }

    public String getDBEdition()
        throws RepositoryException {
        return getAttributeValue("DBEdition");
    }

    public String getDBVersion()
        throws RepositoryException {
        return getAttributeValue("DBVersion");
    }

    public String getICDLang()
        throws RepositoryException {
        return getAttributeValue("icdLang");
    }

    /**
     * Getters from here on read the System object one level deeper, under NodeSpecific, and fail
     * if NodeSpecific is absent.
     */
    public String getInstallTime()
        throws RepositoryException {
        return getSystemAttributeValue("installTime");
    }

    public String getUpgradeTime()
        throws RepositoryException {
        return getSystemAttributeValue("upgradeTime");
    }

    public String getComputerName()
        throws RepositoryException {
        return getSystemAttributeValue("ComputerName");
    }

    public String getIpAddress()
        throws RepositoryException {
        return getSystemAttributeValue("IPAddress");
    }

    public String getIpAddresses()
        throws RepositoryException {
        return getSystemAttributeValue("IPAddresses");
    }

    public String getModel()
        throws RepositoryException {
        return getSystemAttributeValue("model");
    }

    public String getNodeGuid()
        throws RepositoryException {
        return getSystemAttributeValue("nodeGuid");
    }

    public String getOSArchitecture()
        throws RepositoryException {
        return getSystemAttributeValue("osArchitecture");
    }

    public String getOSName()
        throws RepositoryException {
        return getSystemAttributeValue("osName");
    }

    public String getOSVersion()
        throws RepositoryException {
        return getSystemAttributeValue("osVersion");
    }

    public String getComputerVendor()
        throws RepositoryException {
        return getSystemAttributeValue("vendor");
    }

    public String getFailures()
        throws RepositoryException {
        return getSystemAttributeValue("Failures");
    }

    public boolean isCcmColocated()
        throws RepositoryException {
        String setting = getSystemAttributeValue("CcmColocated");
        // A missing attribute gives false; only the exact lowercase text "true" counts as true, so
        // "TRUE" gives false.
        if ("true".equals(setting))
            return true;
        else
            return false;
    }

    /**
     * Returns one ComponentSpecificInfo per directory under
     * <profile>/Nodes/<nodeNum>/NodeSpecific/Components, each built from the node number and the
     * directory name with its last dot-suffix removed.
     */
    public List getAllComponents() throws RepositoryException {
        List list = new ArrayList();

        // Resets the cursor to the root so the relative traversal below does not depend on where
        // the previous call left it.
        rp.reinitialize();

		subcontexts = new String[] { clusterProfile, "Nodes" };

        rp.traverseDown(subcontexts);

		// Confirms the node directory exists before descending, so a wrong node number produces a
		// message naming the node and profile.
		if(!rp.isDirPresent(Integer.toString(nodeNum,10))) {
            throw new RepositoryException(nodeNum
                + " directory under " + clusterProfile
                + "/" + "Nodes"
                + " not found in the LDAP");
        }

		subcontexts = new String[] {
			Integer.toString(nodeNum,10), "NodeSpecific", "Components" };

		rp.traverseDown(subcontexts);

		String[] compDescriptions = rp.listDirNames();

        // A null listing from the repository yields an empty list instead of an exception.
        if(compDescriptions == null)
            return list; // List is empty

        // Each directory name must contain a '.', because substring(0, -1) throws
        // StringIndexOutOfBoundsException; "a.b.c" is trimmed to "a.b".
        for (int i=0; i<compDescriptions.length; i++) {
            ComponentSpecificInfo comp =
                new ComponentSpecificInfo(nodeNum,
                    (compDescriptions[i].substring(0, compDescriptions[i].lastIndexOf('.'))));

			list.add(comp);
		}

        return list;
    }

    /**
     * Builds a multi-line report in which every getter re-traverses the repository, so one call
     * issues many separate lookups. Any RepositoryException makes the whole result null rather
     * than a partial string.
     */
    @Override
    public String toString() {
        try {
            StringBuffer comps = new StringBuffer();

            // Components come last, each on its own line, in the order the repository listed them.
            List list = getAllComponents();
            Iterator items = list.iterator();
            while (items.hasNext()) {
                comps.append("\n").append(items.next());
            }

            return "  " + "NodeSpecificInstallInfo[nodeId: " + getNodeId() + "]"
                + "\n  *** codec= " + getCodec()
                + "\n  *** ivrLangs= " + getIVRLangs()
                + "\n  *** icdLang= " + getICDLang()

                + "\n  *** JtapiClientVersion= " + getJtapiClientVersion()
            
                + "\n  *** CRSRelease= " + getCRSRelease()
                + "\n  *** CRSServiceRelease= " + getCRSServiceRelease()
                + "\n  *** CRSEngineeringSpecial= " + getCRSEngineeringSpecial()

                + "\n  *** DBEdition= " + getDBEdition()
                + "\n  *** DBVersion= " + getDBVersion()

                + "\n  *** installTime= " + getInstallTime()
                + "\n  *** upgradeTime= " + getUpgradeTime()

                + "\n  *** ccmCollocated= " + isCcmColocated()

                + "\n  *** ComputerName= " + getComputerName()
                + "\n  *** IPAddress= " + getIpAddress()
                + "\n  *** IPAddresses= " + getIpAddresses()
                + "\n  *** model= " + getModel()
                + "\n  *** nodeGuid=" + getNodeGuid()
                + "\n  *** osArchitecture=" + getOSArchitecture()
                + "\n  *** osName= " + getOSName()
                + "\n  *** osVersion= " + getOSVersion()
                + "\n  *** vendor= " + getComputerVendor()
                + comps.toString();
        } catch (RepositoryException e) {
             return null;
        }
    }

    /**
     * Leaves the cursor at <profile>/Nodes/<nodeNum>; the callers' relative checks and lookups for
     * ClusterDependent, NodeSpecific and Services assume this position.
     */
    private void traverseDownToNodeNum() throws RepositoryException{
		rp.reinitialize();

		subcontexts = new String[] { clusterProfile, "Nodes" };

		rp.traverseDown(subcontexts);

		// Checked before the last step down, so a missing node fails with a message naming it
		// instead of at the traversal.
		if(!rp.isDirPresent(Integer.toString(nodeNum,10))) {
			throw new RepositoryException(nodeNum
					+ " directory under " + clusterProfile
					+ "//" + "Nodes"
					+ " not found in the LDAP");
		}

		subcontexts = new String[] { Integer.toString(nodeNum,10) };

		rp.traverseDown(subcontexts);
	}

    /**
     * Reads one attribute of the ClusterDependent object stored directly in the node directory.
     */
    private String getAttributeValue(String str)
		throws RepositoryException {

		traverseDownToNodeNum();

		ConfigObject configObj = rp.getObject("ClusterDependent");

		return (String)configObj.get(str);
	}

    /**
     * Reads one attribute of the System object, after first confirming the node has a NodeSpecific
     * directory.
     */
    private String getSystemAttributeValue(String str)
		throws RepositoryException {

		traverseDownToNodeNum();

		if(!rp.isDirPresent("NodeSpecific")) {
			throw new RepositoryException("NodeSpecific"
					+ " directory under //" + "Nodes"
					+ "//" + clusterProfile
					+ "//" + nodeNum
					+ " not found in the LDAP");
		}

		subcontexts = new String[] { "NodeSpecific" };

		rp.traverseDown(subcontexts);

		ConfigObject configObj = rp.getObject("System");

		return (String)configObj.get(str);
	}

    /**
     * Setters from here through setCCMCollocated write through setAttributeValue into the
     * node-level ClusterDependent object, the same object the first group of getters reads.
     */
    public void setCodec(String value)
        throws RepositoryException {

        setAttributeValue("codec", value);
    }

    public void setIVRLangs(String value)
        throws RepositoryException {

        setAttributeValue("ivrLangs", value);
    }

    public void setJtapiClientVersion(String value)
        throws RepositoryException {

        setAttributeValue("JtapiClientVersion", value);
    }

    public void setCRSRelease(String value)
        throws RepositoryException {

        setAttributeValue("CRSRelease", value);
    }

    public void setCRSServiceRelease(String value)
        throws RepositoryException {

        setAttributeValue("CRSServiceRelease", value);
    }

    public void setCRSEngineeringSpecial(String value)
        throws RepositoryException {

        setAttributeValue("CRSEngineeringSpecial", value);
    }

    public void setDBEdition(String value)
        throws RepositoryException {

        setAttributeValue("DBEdition", value);
    }

    public void setDBVersion(String value)
        throws RepositoryException {

        setAttributeValue("DBVersion", value);
    }

    public void setICDLang(String value)
        throws RepositoryException {

        setAttributeValue("icdLang", value);
    }

    /**
     * Writes "CcmColocated" into ClusterDependent, while isCcmColocated reads that attribute name
     * from the System object under NodeSpecific, which is a different object.
     */
    public void setCCMCollocated(String value)
        throws RepositoryException {

        setAttributeValue("CcmColocated", value);
    }

    /**
     * Walks the full node path in one traverseDown, fetches ClusterDependent, puts the value into
     * it, then saves it by modify or create. Synchronizing on the instance keeps concurrent
     * writers from interleaving their cursor moves.
     */
    private synchronized void setAttributeValue(String attr, String value)
        throws RepositoryException {

        rp.reinitialize();

        subcontexts = new String[] {
            clusterProfile, "Nodes",
            Integer.toString(nodeNum,10)};

        rp.traverseDown(subcontexts);

        ConfigObject configObj = rp.getObject("ClusterDependent");

        configObj.put(attr, value);
        
        // Presence decides whether the change is saved as an update or as a new object; the value
        // was already put into configObj either way.
        if (rp.isObjectPresent("ClusterDependent")) {
            rp.modifyObject(configObj);
        } else {
            // Create the object in case this is the first time for it
            rp.createObject(configObj);
        }
    }

    /**
     * Failure data is kept per service, in an object named after the service under
     * NodeSpecific/Services.
     */
    public void setFailureReason(String service, String code)
        throws RepositoryException {

        setServiceAttributeValue(service, "failureReason", code);
    }

    public void setFailureTimeStamp(String service, String timeStamp)
        throws RepositoryException {

        setServiceAttributeValue(service, "failureTimeStamp", timeStamp);
    }

    /**
     * Returns the names of the entries under NodeSpecific/Services, each with its last dot-suffix
     * removed, or an empty list when the repository gives a null listing.
     */
    public List getAllServicesName()
		throws RepositoryException{

		List list = new ArrayList();

        traverseDownToNodeNum();

		if(!rp.isDirPresent("NodeSpecific")) {
			throw new RepositoryException("NodeSpecific"
					+ " directory under //" + "Nodes"
					+ "//" + clusterProfile
					+ "//" + nodeNum
					+ " not found in the LDAP");
        }

		subcontexts = new String[] { "NodeSpecific" };

		rp.traverseDown(subcontexts);

		if(!rp.isDirPresent("Services")) {
			// a missing Services directory is not treated as an error here
        }
		// The traversal runs whether or not the check above found Services.
		subcontexts = new String[] { "Services" };

		rp.traverseDown(subcontexts);

		String[] services = rp.listDirNames();

        if(services == null)
            return list; // List is empty

        for (int i=0; i<services.length; i++) {
			// As with components, each name must contain a '.', or substring(0, -1) throws.
			list.add(services[i].substring(0, services[i].lastIndexOf('.')));
		}

        return list;
    }

    public String getFailureReason(String service)
        throws RepositoryException {

        return getServiceAttributeValue(service, "failureReason");
    }

    public String getFailureTimeStamp(String service)
        throws RepositoryException {

        return getServiceAttributeValue(service, "failureTimeStamp");
    }

    /**
     * Updates the named service object in place if it exists. Otherwise it creates a new
     * ConfigObjectImpl holding only this one attribute, so the first failure recorded for a
     * service creates its object.
     */
    private synchronized void setServiceAttributeValue
        (String service, String attr, String value)
        throws RepositoryException {

        traverseDownToNodeNum();

		if(!rp.isDirPresent("NodeSpecific")) {
			throw new RepositoryException("NodeSpecific"
					+ " directory under //" + "Nodes"
					+ "//" + clusterProfile
					+ "//" + nodeNum
					+ " not found in the LDAP");
        }

		subcontexts = new String[] { "NodeSpecific" };

		rp.traverseDown(subcontexts);

		if(!rp.isDirPresent("Services")) {
			// a missing Services directory is not treated as an error here
        }
		subcontexts = new String[] { "Services" };

		rp.traverseDown(subcontexts);

        ConfigObject configObj = null;

        if (rp.isObjectPresent(service)) {
            configObj = rp.getObject(service);
            configObj.put(attr, value);
            rp.modifyObject(configObj);
        } else {
            configObj = new ConfigObjectImpl(service);
            configObj.put(attr, value);
            rp.createObject(configObj);
        }
    }

    /**
     * Unlike the setter, a missing service object is an error here: it throws with the full path
     * in the message instead of returning a value.
     */
    private String getServiceAttributeValue(String service, String attr)
		throws RepositoryException{

        traverseDownToNodeNum();

		if(!rp.isDirPresent("NodeSpecific")) {
			throw new RepositoryException("NodeSpecific"
					+ " directory under //" + "Nodes"
					+ "//" + clusterProfile
					+ "//" + nodeNum
					+ " not found in the LDAP");
        }

		subcontexts = new String[] { "NodeSpecific" };

		rp.traverseDown(subcontexts);

		if(!rp.isDirPresent("Services")) {
			// a missing Services directory is not treated as an error here
        }
		subcontexts = new String[] { "Services" };

		rp.traverseDown(subcontexts);

        // Presence is checked before getObject, so the message names the missing service rather
        // than failing later on the cast.
        if (! rp.isObjectPresent(service)) {
			throw new RepositoryException(service
					+ " object under //" + "Nodes"
					+ "//" + clusterProfile
					+ "//" + nodeNum
					+ "//" + "NodeSpecific"
					+ "//" + "Services"
					+ "//" + service
					+ " not found in the LDAP");
        }

        ConfigObject configObj = rp.getObject(service);

		return (String)configObj.get(attr);
    }

    /**
     * Exercises node 1: it prints the report and each component's root directory, and writes
     * placeholder values only when at least one argument is given.
     */
    public static void main(String[] args) {

		boolean noSetTest = false;

		if (args.length < 1) {
			noSetTest = true;
		}

        try {

            NodeSpecificInstallInfo nodeInstallInfo
                = new NodeSpecificInstallInfo(1);
            // Prints "null" if any lookup inside toString failed.
            System.out.println(nodeInstallInfo.toString());

            List list = nodeInstallInfo.getAllComponents();
            Iterator items = list.iterator();
            while (items.hasNext()) {
                ComponentSpecificInfo comp = (ComponentSpecificInfo) items.next();
                System.out.println("***** Component"
                    + " rootDirectory= "
                    + comp.getRootDirectory());
            }

			// Each set call prints its confirmation only after the write returns, so the last
			// message shown marks the last write that succeeded.
			if(!noSetTest) {

				nodeInstallInfo.setCodec("newOne");
                System.out.println("*** set setCodec");
                nodeInstallInfo.setIVRLangs("newTwo");
                System.out.println("*** set setIVRLangs");
                nodeInstallInfo.setJtapiClientVersion("newThree");
                System.out.println("*** set setJtapiClientVersion");
                nodeInstallInfo.setCRSRelease("newFour");
                System.out.println("*** set setCRSRelease");
                nodeInstallInfo.setCRSServiceRelease("newFive");
                System.out.println("*** set setCRSServiceRelease");
                nodeInstallInfo.setCRSEngineeringSpecial("newSix");
                System.out.println("*** set setCRSEngineeringSpecial");
                nodeInstallInfo.setDBEdition("newSeven");
                System.out.println("*** set setDBEdition");
                nodeInstallInfo.setDBVersion("newEight");
                System.out.println("*** set setDBVersion");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
