/*
 * Reads and updates per-node settings kept in an LDAP-backed repository under one cluster profile,
 * laid out as profile, then Nodes, then a node id, then NodeSpecific, with Components and named
 * config objects below that. Each method that uses the shared cursor rp first calls reinitialize,
 * descends with traverseDown, checks that a directory or object exists, and then reads or writes
 * attributes of a ConfigObject. Because rp keeps its position between calls, a walk is only
 * meaningful from the reinitialize that starts it. Node removal goes through a second
 * cluster-level connection that is built on first use. The RMI port is read from a separately
 * loaded engine configuration.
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
import com.cisco.wfframework.repository.configuration.engine.LDAPEngineConfiguration;
import com.cisco.wfframework.repository.configuration.ldap.INILDAPConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class NodeConfigurationUtil {
    
    /**
     * Profile name taken from the locator and used as the top directory of every rp walk; the
     * constructor guarantees it is not null.
     */
    private String clusterProfile;
    /**
     * Names of the directories and config objects that make up the per-node layout, followed by
     * the attribute keys read from those objects.
     */
    private static final String NODES_SUBCTX        = "Nodes";
    private static final String NODE_SPECIFIC_SUBCTX = "NodeSpecific";
    private static final String CLUSTER_SPECIFIC_SUBCTX = "ClusterSpecific";
    private static final String COMPONENTS_SUBCTX   = "Components";
    private static final String CRSENGINE_SUBCTX    = "CRS Engine";
    private static final String SYSTEM_SUBCTX       = "System";
    private static final String HR_SUBCTX           = "Properties";
    private static final String HOSTNAME            = "IPAddresses";
    private static final String NODE_ENABLED        = "enabled";
    private static final String MAX_HIST_REP_DB_CONN = "maxHistRepClientDBConn";
    /**
     * Default for MAX_HIST_REP_DB_CONN, kept as a string because the attribute is stored and
     * returned as a string; it is written back whenever the attribute or its object is missing.
     */
    private static final String MAX_HIST_REP_DB_CONN_DEFAULTVALUE = "5";
    
    /**
     * Positioned cursor over the repository: traverseDown moves it, and later lookups such as
     * isObjectPresent and getObject are resolved at its current position.
     */
    private Repository         rp   = null;
    /**
     * Scratch path reused by several methods; its contents matter only for the traverseDown call
     * that immediately follows each assignment.
     */
    private String[] subcontexts    = null;
    /**
     * Used only by getRMIRegistryPort.
     */
    private INILDAPConfiguration iniCfg = null;
    
    //cluster level ldap connection used for removing nodes
    private LDAPRepository ldapClus = null;
    /**
     * Source of the URL, identity, credentials and profile for both rp and the lazily built
     * ldapClus.
     */
    private ClusterProfileLocator cpLocator  = null;
    
    /*
     * Default Constructor
     */
    public NodeConfigurationUtil() throws RepositoryException {
	// The locator must exist first, because every argument passed to the rp constructor comes from
	// it.
	cpLocator = new ClusterProfileLocator();
	rp = new LDAPClusterRepos( cpLocator.getURLBase(), 
				   cpLocator.getAppsDirContext(), 
				   cpLocator.getLDAPIdentity(),
				   cpLocator.getLDAPCredentials(),
				   cpLocator.getLDAPServerType(), 
				   new ClusterProfileFailProofOperations(cpLocator) );
        
        // get the cluster profile from the cpLocator
        clusterProfile = cpLocator.getProfile();
        // rp has already been built when this check runs, but a null profile still aborts
        // construction, so no instance exists with a null profile.
        if ( clusterProfile == null ) {
            throw new RepositoryException( "Cluster profile is null!" );
        }
        
        //get the ini configuration
        iniCfg = new INILDAPConfiguration();        
    }
    
    /**
     * Loads a fresh engine configuration on each call and returns its RMI port; any failure,
     * including a load error, is wrapped in a RepositoryException.
     */
    public int getRMIRegistryPort() throws RepositoryException{
        try{
            // The URL is the ini base and the apps context joined by a slash, so base B and
            // context C give "B/C".
            LDAPEngineConfiguration lec = new LDAPEngineConfiguration( iniCfg.getURLBase() + "/" +
            															iniCfg.getAppsDirContext(),
                                                                        iniCfg.getLDAPIdentity(),
                                                                        iniCfg.getLDAPCredentials() );
            lec.setProfile(iniCfg.getProfile());
            // load must run before getRMIPort, because the port is read from the loaded data.
            lec.load();
            
            return lec.getRMIPort();       
        } catch ( Exception e ){
            throw new RepositoryException( "Cannot retrieve RMI port value from engine configuration!", e );
        }   
    }
    
    /**
     * Collects one address per node whose engine object has enabled set to true. A missing Nodes
     * directory, missing node entries, or a node lacking the needed objects or attributes is
     * logged and skipped rather than thrown.
     */
    public Vector getEnabledEngineHostnames() throws RepositoryException {
        Vector ipAddress = new Vector();
        String ip = null;
        
        rp.reinitialize();
        subcontexts = new String[] {clusterProfile};
        rp.traverseDown( subcontexts );
        
        // A profile without a Nodes directory yields an empty vector, not an exception.
        if ( !rp.isDirPresent( NODES_SUBCTX ) ) {
            System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames() " + 
    	    		NODES_SUBCTX + " directory under " + clusterProfile + " not found in the LDAP");
    	    return ipAddress;    
        }
        rp.reinitialize();
	    subcontexts = new String[]  {clusterProfile, NODES_SUBCTX};
        rp.traverseDown(subcontexts);
        
        // Node ids are the directory names under Nodes; the result keeps the order in which they
        // are listed.
        String[] nodeIds = rp.listDirNames();
        if ( nodeIds == null ) {
            System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames() NodeId" +
        		    " entries not found in the LDAP");
    		return ipAddress;    
        }
        
        //for each nodeIds
        for (int i = 0; i < nodeIds.length; i++) {
            // Reset on every iteration, because the previous node's walk leaves rp several levels
            // deep.
            rp.reinitialize();
            String[] subcontexts1 = {clusterProfile, NODES_SUBCTX, nodeIds[i], 
                    NODE_SPECIFIC_SUBCTX, COMPONENTS_SUBCTX};
            rp.traverseDown(subcontexts1);
            
            // A node without the engine object under Components is skipped.
            if (!rp.isObjectPresent(CRSENGINE_SUBCTX)) {
                System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames() " +
                		CRSENGINE_SUBCTX + " ConfigObject not found for NodeId:" + nodeIds[i]);
                //continue to the next nodeId
	        } else {
                ConfigObject sysObj1 = rp.getObject(CRSENGINE_SUBCTX);
                String isEnabled = (String) sysObj1.get(NODE_ENABLED);
                if ( isEnabled == null ) {
                    System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames()" +
        		    " enabled attribute under " + CRSENGINE_SUBCTX +
        		    " either null or not found for NodeId:" + nodeIds[i]);
                    //continue to the next nodeId
                } else if ( isEnabled != null && isEnabled.equalsIgnoreCase("true") ) {
                    // The walk restarts from the root and stops at NodeSpecific, one level above
                    // Components, where the System object lives.
                    rp.reinitialize();
                    String[] subcontexts2 = {clusterProfile, NODES_SUBCTX, nodeIds[i], NODE_SPECIFIC_SUBCTX};
                    rp.traverseDown(subcontexts2);
                    if ( !rp.isObjectPresent( SYSTEM_SUBCTX ) ) {
                        System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames()" +
                    		" System ConfigObject not found for NodeId:" + nodeIds[i]);
                        //continue to the next nodeId
                    } else {
                        ConfigObject sysObj2 = rp.getObject( SYSTEM_SUBCTX );
                        ip = (String)sysObj2.get( HOSTNAME );
                        if ( ip == null ) {
                            System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames() " +
                        		HOSTNAME + " attribute under " + SYSTEM_SUBCTX + " either null or not found" +
                        		" for NodeId:" + nodeIds[i]);
                            //continue to the next nodeId
                        }else {
				// A failure while splitting is logged and only this node is skipped, so the loop
				// goes on to the next node.
				try {
				    /*
				     * IPAddresses will contain a set of IPs separated by a
				     * space. Get the first IPAddress from the set.
				     */
				    String[] ips = ip.split(" ");
				    if(ips.length > 0) {
					ip = ips[0];
					ipAddress.addElement(ip);
				    } else {
					System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames() " +
							HOSTNAME + " attribute under " + SYSTEM_SUBCTX + " either null or empty" +
							" for NodeId:" + nodeIds[i]);
				    }
				} catch ( Exception e ) {
				    System.out.println("NodeConfigurationUtil::getEnabledEngineHostnames() " +
							"Exception caught " + e.getMessage());
				    e.printStackTrace();
				}
                        }
	            }
                }
            }
        }
        return ipAddress;
    }
    
    /**
     * Returns the raw IPAddresses value of every node that has a System object. It does not check
     * the enabled flag, and it keeps the whole space-separated string without splitting it.
     */
    public List getHosts() throws RepositoryException {
    	List list = new ArrayList();
    	
        rp.reinitialize();
        subcontexts = new String[] {clusterProfile};
        rp.traverseDown( subcontexts );
        
        if ( !rp.isDirPresent( NODES_SUBCTX ) ) {
    	    System.out.println( NODES_SUBCTX + " directory under "+ clusterProfile + " not found in the LDAP");
    	    return list;    
        }
        rp.reinitialize();
	    subcontexts = new String[]  {clusterProfile, NODES_SUBCTX};
        rp.traverseDown(subcontexts);
        
        String[] nodeIds = rp.listDirNames();
        if ( nodeIds == null ) {
    		System.out.println( "NodeId entries not found in the LDAP");
    		return list;    
        }
        
        //foreach nodeIds
        for (int i = 0; i < nodeIds.length; i++) {
            
            rp.reinitialize();
            String[] subcontexts2 = {clusterProfile, NODES_SUBCTX, nodeIds[i], NODE_SPECIFIC_SUBCTX};
            rp.traverseDown( subcontexts2 );
            
            if ( !rp.isObjectPresent( SYSTEM_SUBCTX ) ) {
                System.out.println( SYSTEM_SUBCTX + " System config object not found for NodeId:" + nodeIds[i]);
        	} else {
                ConfigObject sysObj2 = rp.getObject( SYSTEM_SUBCTX );
                String ip= (String)sysObj2.get( HOSTNAME );
                // Nodes whose System object lacks the attribute are left out silently.
                if ( ip != null ) {
                	list.add( ip );                    
                }            
            }//else
        }//for i

        return list;
    }
    
    /**
     * Reads one node's MAX_HIST_REP_DB_CONN value and stores the default first when it is absent.
     * The method is synchronized together with the setter, because both move the shared rp and
     * subcontexts.
     */
    public synchronized String getMaxHistClientDBConn( String nodeID ) throws RepositoryException  {
	    String retValue = MAX_HIST_REP_DB_CONN_DEFAULTVALUE;
	    rp.reinitialize();
	    this.subcontexts = new String[] {clusterProfile};
	    rp.traverseDown( subcontexts );
	        // A missing Nodes, node or NodeSpecific directory throws, unlike the listing methods,
	        // which return empty.
	        if ( !rp.isDirPresent( NODES_SUBCTX ) ) {
	           throw new RepositoryException( NODES_SUBCTX + " directory under " + 
		    	       clusterProfile + " not found in the LDAP" );
	        }

	        // These paths are relative: each traverseDown goes one level below where the previous
	        // call left rp, from the profile to Nodes to nodeID to NodeSpecific.
	        this.subcontexts = new String[]  { NODES_SUBCTX };
	        rp.traverseDown(subcontexts);
	        if (!rp.isDirPresent( nodeID ))  {
		        throw new RepositoryException( nodeID + " directory under " + 
			        clusterProfile + "->" +NODES_SUBCTX + " not found in the LDAP" );
		    }

	        this.subcontexts = new String[]  { nodeID };
		    rp.traverseDown( subcontexts );
		    if ( !rp.isDirPresent(NODE_SPECIFIC_SUBCTX) ) {
                throw new RepositoryException( NODE_SPECIFIC_SUBCTX + " directory under " + clusterProfile + 
                    		"->" + NODES_SUBCTX + "->" + nodeID + " not found in the LDAP");
		    } else { 
		        String[] subcontexts = {NODE_SPECIFIC_SUBCTX};
			    rp.traverseDown(subcontexts);

			    // The setter re-walks from the root to the same NodeSpecific directory and creates
			    // Properties there, so rp ends up back at this position and the getObject below
			    // finds the new object.
			    if (!rp.isObjectPresent( HR_SUBCTX)) {
				    setMaxHistClientDBConn( nodeID, retValue );
			    }
			    ConfigObject sysObj = rp.getObject( HR_SUBCTX);
			    retValue = (String)sysObj.get( MAX_HIST_REP_DB_CONN );
			    // A Properties object without the attribute gets the default written into it, and
			    // that default is returned.
			    if ( retValue == null ) {
                    setMaxHistClientDBConn( nodeID, 
						MAX_HIST_REP_DB_CONN_DEFAULTVALUE );
		            retValue = MAX_HIST_REP_DB_CONN_DEFAULTVALUE;
			    }    
		    }

        return retValue;
    }
        
    /**
     * Writes maxConn as MAX_HIST_REP_DB_CONN into the node's Properties object; the directory
     * checks and relative descent match the getter.
     */
    public synchronized void setMaxHistClientDBConn( String nodeID, String maxConn ) throws RepositoryException {
     	HashMap  map1 = new HashMap();
        map1.put(  MAX_HIST_REP_DB_CONN, maxConn);
	   
        rp.reinitialize();
	this.subcontexts = new String[] { clusterProfile };
	
	rp.traverseDown(subcontexts);
        
	if ( !rp.isDirPresent( NODES_SUBCTX ) ) {
            throw new RepositoryException( NODES_SUBCTX + 
				" directory under " + clusterProfile + " not found in the LDAP");
    	}

	this.subcontexts = new String[]  { NODES_SUBCTX };
	rp.traverseDown(subcontexts);
	if ( !rp.isDirPresent( nodeID ) )  {
            throw new RepositoryException( nodeID + " directory under " + clusterProfile + 
		"->" + NODES_SUBCTX + " not found in the LDAP" );
	}
        this.subcontexts = new String[]  { nodeID };
	    rp.traverseDown(subcontexts);
	    if ( !rp.isDirPresent( NODE_SPECIFIC_SUBCTX) )   {
            throw new RepositoryException( NODE_SPECIFIC_SUBCTX + " directory under " + clusterProfile + 
			    "->" + NODES_SUBCTX + "->" + nodeID + " not found in the LDAP" );
	    }else {
        	String[] subcontexts = {NODE_SPECIFIC_SUBCTX};
		    rp.traverseDown(subcontexts);
		    // Modifies Properties if it exists and creates it otherwise, so calling this
		    // repeatedly replaces the value rather than failing.
		    if (rp.isObjectPresent(HR_SUBCTX))	{
                rp.modifyObject(new ConfigObjectImpl( HR_SUBCTX, map1));
            } else {
                rp.createObject(new ConfigObjectImpl( HR_SUBCTX, map1));
            }
	   }
    }
    
    /**
     * Deletes the entire directory of node id under the profile's Nodes. Any failure, including a
     * failed connection setup call inside the try, is wrapped with the node id in the message.
     */
    public void removeNode(String id) throws RepositoryException {
	// Built once and then shared with removeNodeSpecific; its base is the apps context under
	// "ou=clusters".
	if (ldapClus == null) {
	    ldapClus = new LDAPRepository( 
			cpLocator.getURLBase() + "/ou=clusters, " + cpLocator.getAppsDirContext(),
            cpLocator.getLDAPIdentity(), 
            cpLocator.getLDAPCredentials(), 
            new ConfigurationObject( null, new String[0] ),
            SimpleFailProofOperations.getLDAPFailProofOperations(
	                new LDAPInfo( cpLocator.getURLBase(), 
                       cpLocator.getLDAPIdentity(), 
                       cpLocator.getLDAPCredentials(),
                       cpLocator.getProfile(),
                       cpLocator.getAppsDirContext() ) ));
	}
	    
	try {
	    // The listings printed before and after positioning are for information only and do not
	    // affect the delete.
	    System.out.println("*** removeNode() " + "before traverse: subcontext = ");
	    String[] temp = ldapClus.listSubcontexts();
	    if (temp != null) {
		for (int i = 0; i < temp.length; i++)
		    System.out.println(temp[i]);
	    }
	    
	    // Each call passes the full path from the profile down, so the position does not depend on
	    // an earlier removal call.
	    ldapClus.setSubcontexts( new String[]{ cpLocator.getProfile(), NODES_SUBCTX } );
	    
	    System.out.println("*** removeNode() " + "after traverse: subcontext = ");
	    temp = ldapClus.listSubcontexts();
	    if (temp != null) {
		for (int i = 0; i < temp.length; i++)
		    System.out.println(temp[i]);
	    }
	    ldapClus.deleteSubcontext( id );
	} catch ( Exception e ) {
	    throw new RepositoryException( "Cannot remove node id = " + id + " from cluster", e);
	}    
    }
    
    /**
     * Deletes only the NodeSpecific directory of node id, leaving the node directory itself in
     * place; it uses the same lazily built connection as removeNode.
     */
    public void removeNodeSpecific(String id) throws RepositoryException {
	if (ldapClus == null) {
	    ldapClus = new LDAPRepository( 
			cpLocator.getURLBase() + "/ou=clusters, " + cpLocator.getAppsDirContext(),
            cpLocator.getLDAPIdentity(),
            cpLocator.getLDAPCredentials(), 
            new ConfigurationObject( null, new String[0] ),
            SimpleFailProofOperations.getLDAPFailProofOperations(
	                new LDAPInfo( cpLocator.getURLBase(), 
                       cpLocator.getLDAPIdentity(), 
                       cpLocator.getLDAPCredentials(),
                       cpLocator.getProfile(),
                       cpLocator.getAppsDirContext() ) ));
	}
	    
	try {
	    System.out.println("*** removeNodeSpecific() " + "before traverse: subcontext = ");
	    String[] temp = ldapClus.listSubcontexts();
	    if (temp != null) {
		for (int i = 0; i < temp.length; i++)
		    System.out.println(temp[i]);
	    }
	    
	    // The path goes one level deeper than in removeNode, into the node's own directory.
	    ldapClus.setSubcontexts(new String[] {cpLocator.getProfile(), NODES_SUBCTX, id});
	    
	    System.out.println("*** removeNodeSpecific() " + "after traverse: subcontext = ");
	    temp = ldapClus.listSubcontexts();
	    if (temp != null) {
		for (int i = 0; i < temp.length; i++)
		    System.out.println(temp[i]);
	    }
	    ldapClus.deleteSubcontext(NODE_SPECIFIC_SUBCTX);
	} catch (Exception e) {
	    throw new RepositoryException("Cannot remove NodeSpecific id = " + id + " from cluster", e);
	}    
    }

    /**
     * Command-line check: with "1" as the first argument it seeds test nodes, then prints enabled
     * engine addresses and the RMI port. With no arguments, args[0] throws, and the catch prints
     * that exception.
     */
    public static void main(String args[]) {
        try {
            NodeConfigurationUtil cpu = new NodeConfigurationUtil();
            if(args[0].equals("1"))
            {
                cpu.generateNodeIds("testnode.example");
            }
            Vector ips = cpu.getEnabledEngineHostnames();
            for(int i=0;i<ips.size();i++)
            {
                System.out.println("Node IPAddress =" + ips.elementAt(i));    
            }
            System.out.println("TCP port=" + cpu.getRMIRegistryPort());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Seeds node ids "1" and "2" so that both are reported by getEnabledEngineHostnames: each gets
     * enabled set to true on its engine object and IPAddresses set to ip on its System object.
     */
    public void generateNodeIds(String ip) throws RepositoryException {
        HashMap  map1 = new HashMap();
        map1.put(  NODE_ENABLED, "true");
        rp.reinitialize();
        String[] subcontexts1 = {clusterProfile, NODES_SUBCTX, "1", NODE_SPECIFIC_SUBCTX, COMPONENTS_SUBCTX};
        rp.traverseDown(subcontexts1);
        // Each write follows the same pattern of modifying the object if it exists and creating it
        // otherwise, so running this again only overwrites the values.
        if ( rp.isObjectPresent( CRSENGINE_SUBCTX ) ) {
            rp.modifyObject(new ConfigObjectImpl( CRSENGINE_SUBCTX, map1 ) );
        } else {
            rp.createObject(new ConfigObjectImpl(CRSENGINE_SUBCTX, map1));
        }
        rp.reinitialize();
        String[] subcontexts2 = {clusterProfile, NODES_SUBCTX, "2",
             NODE_SPECIFIC_SUBCTX, COMPONENTS_SUBCTX};
        rp.traverseDown(subcontexts2);
        if ( rp.isObjectPresent( CRSENGINE_SUBCTX ) ) {
            rp.modifyObject(new ConfigObjectImpl( CRSENGINE_SUBCTX, map1 ) );
        } else {
            rp.createObject(new ConfigObjectImpl(CRSENGINE_SUBCTX, map1));
        }
        
        // Both nodes receive the same address, so getEnabledEngineHostnames then returns ip twice.
        HashMap  map2 = new HashMap();
        map2.put(  HOSTNAME, ip);
        rp.reinitialize();
        String[] subcontexts3 = {clusterProfile, NODES_SUBCTX, "1", NODE_SPECIFIC_SUBCTX};
        rp.traverseDown(subcontexts3);
        if ( rp.isObjectPresent( SYSTEM_SUBCTX ) ) {
            rp.modifyObject(new ConfigObjectImpl( SYSTEM_SUBCTX, map2 ) );
        } else {
            rp.createObject(new ConfigObjectImpl( SYSTEM_SUBCTX, map2 ));
        }
        rp.reinitialize();
        String[] subcontexts4 = {clusterProfile, NODES_SUBCTX, "2", NODE_SPECIFIC_SUBCTX};
        rp.traverseDown(subcontexts4);
        if ( rp.isObjectPresent( SYSTEM_SUBCTX ) ) {
            rp.modifyObject(new ConfigObjectImpl( SYSTEM_SUBCTX, map2 ) );
        } else {
            rp.createObject(new ConfigObjectImpl( SYSTEM_SUBCTX, map2 ));
        }
    }
    
}
