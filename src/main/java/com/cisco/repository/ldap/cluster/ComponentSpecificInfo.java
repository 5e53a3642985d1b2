package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;

/**
 * Component Specific Info access class, which provides access to the node
 * administration info of a particular component.
 */
public class ComponentSpecificInfo implements LDAPClusterConstants {
    
    /**
     * The profile is fixed at construction, so a profile renamed later is not seen by this
     * instance; every access below starts again from this profile's directory.
     */
    private String clusterProfile;
    private Repository rp = null;
    private String[] subcontexts = null;
    private int nodeNum;
    private String component;

    /**
     * Constructor method 
     *
     * @param nodeNum node number to identify the node e.g 1 for Node_1
     * @param component The component name e.g. Step based engine Datastore
     * @throws RepositoryException
     */
    public ComponentSpecificInfo(int nodeNum, String component) throws RepositoryException {
        // The node number and component are stored without checks; a node or component that does
        // not exist is only reported when an attribute is first read or written.
        this.nodeNum = nodeNum;
        this.component = component;

        ClusterProfileLocator cpLocator = new ClusterProfileLocator();

        rp = new LDAPClusterRepos(cpLocator.getURLBase(),
                cpLocator.getAppsDirContext(),
                cpLocator.getLDAPIdentity(),
                cpLocator.getLDAPCredentials(),
                cpLocator.getLDAPServerType(),
                new ClusterProfileFailProofOperations(cpLocator));
        // The repository is built before the profile is checked, so a null profile still fails the
        // constructor with RepositoryException rather than failing later.
        clusterProfile = cpLocator.getProfile();
        if (clusterProfile == null) {
            throw new RepositoryException("Cluster profile is null!");
        }
    }
    
    /**
     * Get node id.
     *
     * @return node id
     */
    public int getNodeId() {
        return nodeNum;
    }
    
    /**
     * Get name of component.
     *
     * @return component name
     */
    public String getComponentName() {
        return component;
    }
    
    /**
     *  Determines if a particular component has been enabled on a node.
     *
     * @return true if enabled, false otherwise.
     * @throws RepositoryException 
     */
    public boolean isEnabled() throws RepositoryException {
    	// The compare is case-sensitive, so "TRUE" reads as false; a missing attribute reads as
    	// false.
    	if ("true".equals(getAttributeValue(C_ATTR_ENABLED)))
    		return true;
    	else 
    		return false;
    }

    /**
     *  Determines if a particular datastore component on a node is invalid.
     *
     * @return true if invalid, false otherwise.
     * @throws RepositoryException 
     */
    public boolean isInvalidDataStore() throws RepositoryException {
    	// The same strict "true" match as isEnabled applies here, so any other text, or a missing
    	// value, does not read as true.
    	if ("true".equals(getAttributeValue(C_DS_ATTR_INVALID_DS)))
    		return true;
    	else 
    		return false;
    }

    /**
     *  Returns the enabled attribute of a particular component on a node.
     *
     * @return the C_ATTR_ENABLED attribute value as String.
     * @throws RepositoryException 
     */
    public String getEnabled() throws RepositoryException {
        return getAttributeValue(C_ATTR_ENABLED);
    }

    /**
     *  Returns the invalid_ds attribute of a particular datastore component on a node.
     *
     * @return the invalid_ds attribute value as String.
     * @throws RepositoryException 
     */
    public String getInvalidDataStore() throws RepositoryException {
        return getAttributeValue(C_DS_ATTR_INVALID_DS);
    }

    /**
     *  Returns the instancename attribute of a particular datastore component on a node.
     *
     * @return the instancename attribute value as String.
     * @throws RepositoryException 
     */
    public String getInstancename() throws RepositoryException {
        return getAttributeValue(C_DS_ATTR_INSTANCE_NAME);
    }

    /**
     *  Returns the instanceport attribute of a particular datastore component on a node.
     *
     * @return the instanceport attribute value as String.
     * @throws RepositoryException 
     */
    public String getInstanceport() throws RepositoryException {
        return getAttributeValue(C_DS_ATTR_INSTANCE_PORT);
    }

    /**
     *  Determines if a particular datastore component (Step Base Engine) on a node is primary.
     *
     * @return true if primary, false otherwise.
     * @throws RepositoryException 
     */
    public boolean isPrimary() throws RepositoryException {
    	// The same strict "true" match as isEnabled applies here.
    	if ("true".equals(getAttributeValue(C_DS_ATTR_PRIMARY)))
    		return true;
    	else 
    		return false;
    }

    /**
     *  Returns the primary attribute of a particular datastore component (Step Base Engine) on a node.
     *
     * @return the primary attribute value as String.
     * @throws RepositoryException 
     */
    public String getPrimary() throws RepositoryException {
        return getAttributeValue(C_DS_ATTR_PRIMARY);
    }

    /**
     *  Returns the root directory attribute of a particular component on a node.
     *
     * @return the C_ATTR_ROOT_DIR attribute value as String.
     * @throws RepositoryException 
     */
    public String getRootDirectory() throws RepositoryException {
        return getAttributeValue(C_ATTR_ROOT_DIR);
    }

    /**
     * Private method that returns the component attribute value
     * 
     * @param attributeName The name of the attribute
     * @return The value of the attribute
     * @throws RepositoryException
     */
    private synchronized String getAttributeValue(String attributeName)  throws RepositoryException
    {
      // Each read resets the repository position and walks down again from the top, because a
      // previous call has left it deep inside the component context.
      rp.reinitialize();
      if (!rp.isDirPresent(clusterProfile)) {
            throw new RepositoryException("Cannot retrieve component attributes due to cluster profile[" + clusterProfile + "] does not exist!");
      }
      
      // The path walked is profile, then Nodes, then the node id, then NodeSpecific, then
      // Components, where the component object is looked up by its name.
      rp.traverseDown(new String [] {clusterProfile, NODES_OU});
      // The node id is the plain decimal number, so node 1 is looked up as the directory "1".
      String nodeId = Integer.toString(nodeNum, 10);
      if (!rp.isDirPresent(nodeId) ) {
            throw new RepositoryException("Cannot retrieve component attributes due to node[id=" + nodeId + "]does not exist in cluster [" 
									+ clusterProfile + "]");	
      }
      subcontexts = new String [] { nodeId, NODE_SPECIFIC_OU, COMPONENTS_OU};
      rp.traverseDown(subcontexts);
      ConfigObject configObj = rp.getObject (component);
      // The value is cast to String, so an attribute stored as another type fails with
      // ClassCastException.
      return (String)configObj.get(attributeName);
    }

    /**
     *  Sets the enabled attribute value of a particular component on a node.
     *
     * @param value Value to set for the attribute e.g. "true"
     * @throws RepositoryException 
     */
    public void setIsEnabled(boolean value) throws RepositoryException {
        // Booleans are stored as the strings "true" and "false", which the is... readers compare
        // against.
        if (value == true)
            setAttributeValue(C_ATTR_ENABLED, "true");
        else
            setAttributeValue(C_ATTR_ENABLED, "false");
    }

    /**
     *  Sets the invalid_ds attribute value of a particular datastore component on a node.
     *
     * @param value Value to set for the attribute e.g. "true"
     * @throws RepositoryException 
     */
    public void setIsInvalidDataStore(boolean value) throws RepositoryException {
        if (value == true)
            setAttributeValue(C_DS_ATTR_INVALID_DS, "true");
        else
            setAttributeValue(C_DS_ATTR_INVALID_DS, "false");
    }

    /**
     *  Sets the instancename attribute value of a particular datastore component on a node.
     *
     * @param value Value to set for the attribute
     * @throws RepositoryException 
     */
    public void setInstancename(String value) throws RepositoryException {
            setAttributeValue(C_DS_ATTR_INSTANCE_NAME, value);
    }

    /**
     *  Sets the instanceport attribute value of a particular datastore component on a node.
     *
     * @param value Value to set for the attribute
     * @throws RepositoryException 
     */
    public void setInstanceport(String value) throws RepositoryException {
            setAttributeValue(C_DS_ATTR_INSTANCE_PORT, value);
    }

    /**
     *  Sets the primary attribute value of a particular datastore component (Step Based Engine) on a node.
     *
     * @param value Value to set for the attribute e.g. "true"
     * @throws RepositoryException 
     */
    public void setIsPrimary(boolean value) throws RepositoryException {
        if (value == true)
            setAttributeValue(C_DS_ATTR_PRIMARY, "true");
        else
            setAttributeValue(C_DS_ATTR_PRIMARY, "false");
    }

    /**
     *  Sets the root directory attribute of a particular component on a node.
     *
     * @param value Root Directory Value e.g. "C:\CiscoCSS"
     * @throws RepositoryException 
     */
    public void setRootDirectory(String value) throws RepositoryException {
        setAttributeValue(C_ATTR_ROOT_DIR, value);
    }

    @Override
    public String toString() {
    	try {
	        // Every getter here reads from the repository again, so one call makes six full walks
	        // down the tree.
	        return "    ComponentSpecificInfo[nodeId: " + getNodeId() + ", componentName: " + 
	        									getComponentName() + "]\n    *** enabled= " + getEnabled() +
	        									"\n    *** invalidDataStore= " + getInvalidDataStore() +
	        									"\n    *** instancename= " + getInstancename() +
	        									"\n    *** instanceport= " + getInstanceport() +
	        									"\n    *** primary= " + getPrimary() +
	        									"\n    *** rootDirectory= " + getRootDirectory(); 
    	} catch (RepositoryException e) {
    		// Any repository failure makes toString return null rather than throw.
    		return null;
    	}
    }
    
    /**
     * Private method that sets the component attribute value
     * In other words, it sets the attribute value of a particular component on the node.
     * The locator and component are defined in the initialization of this class.
     * 
     * @param attr The name of the attribute
     * @param value The value to be set for the attribute
     * @throws RepositoryException
     */
    private synchronized void setAttributeValue(String attr, String value) throws RepositoryException {
		// The setter is synchronized on this instance only, so other instances or processes
		// writing the same component are not held off.
		rp.reinitialize();
		if (!rp.isDirPresent(clusterProfile)) {
			throw new RepositoryException("Cannot set component attributes due to cluster profile[" + clusterProfile + "] does not exist!");
		}
		
		rp.traverseDown(new String [] {clusterProfile, NODES_OU});

		String nodeId = Integer.toString(nodeNum, 10);
		if (!rp.isDirPresent(nodeId) ) {
			throw new RepositoryException("Cannot set component attributes due to node[id=" + nodeId + "]does not exist in cluster [" 
							+ clusterProfile + "]");	
		}
	
		subcontexts = new String [] { nodeId, NODE_SPECIFIC_OU, COMPONENTS_OU};
		rp.traverseDown(subcontexts);
		// The object is fetched before the presence check, and the new value is put into it, so
		// the stored object keeps its other attributes.
		ConfigObject configObj = rp.getObject (component);
		configObj.put(attr, value);
		// An existing entry is modified in place; otherwise a new entry is created from the
		// fetched object.
		if (rp.isObjectPresent(component)) {
			rp.modifyObject (configObj);
		} else {
			rp.createObject (configObj);
		}
	}
	
    public static void main(String[] args) {
		try {
			// This demo writes real values to node 1 of the configured cluster profile.
			ComponentSpecificInfo componentInfo = new ComponentSpecificInfo(1, "CRS Config Datastore");
            System.out.println (componentInfo.toString());

			componentInfo.setIsEnabled(true);
            System.out.println ("*** set setEnabled");
            componentInfo.setIsInvalidDataStore(false);
            System.out.println ("*** set setInvalidDataStore");
            componentInfo.setInstancename("newThree");
            System.out.println ("*** set setInstancename");
            componentInfo.setInstanceport("newFour");
            System.out.println ("*** set setInstanceport");
            componentInfo.setIsPrimary(true);
            System.out.println ("*** set setPrimary");
            componentInfo.setRootDirectory("newSix");
            System.out.println ("*** set setRootDirectory");

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
