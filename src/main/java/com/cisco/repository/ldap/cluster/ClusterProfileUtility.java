/*
 * Reads and writes setup flags and directory connection details that live under the cluster
 * profile in an LDAP directory. The constructor reads the local ini file through a
 * ClusterProfileLocator and opens an LDAPClusterRepos with the locator's current URL, apps base,
 * identity, decrypted password and server type, plus failover operations bound to the same
 * locator. It also keeps the cluster profile name. Each public method reinitializes the repository
 * and walks down a path that starts at that profile. It then checks whether the target object
 * exists before reading it, modifying it or creating it.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;
import com.cisco.wfframework.repository.utils.password.PasswordUtils;

import java.util.HashMap;
import java.util.Iterator;

public class ClusterProfileUtility {
	
	/**
	 * The cluster flag and the node flag share this object name, so only the traversal path tells
	 * them apart.
	 */
	private static final String			CLUSTER_SETUP_SUBCTX			= "appadminsetup";
	
	private static final String			NODE_SPECIFIC_SETUP_SUBCTX		= "appadminsetup";
	
	private static final String			SETUP_ATTR						                   = "setup";

    private static final String         CCNDIR_INFO_LOCATION_SUBCTX     = "ccndiriniinfolocation";
    
    public static final String          DS                              = "DS";

    public static final String          LDAPURL                         = "LDAPURL";

    public static final String          MGRDN                           = "MGRDN";

    public static final String          MGRPW                           = "MGRPW";

    public static final String          CCNAPPSBASE                     = "CCNAPPSBASE";
    
    public static final String          CCNCLUSTERPROFILE               = "CCNCLUSTERPROFILE";

	/**
	 * This is the first element of every traversal path. It is null when the ini file has no
	 * CCNCLUSTERPROFILE entry, because the locator leaves unread values null.
	 */
	private String						clusterProfile;
	
	private Repository					rp						= null;

	/**
	 * Every method overwrites this before traversing, so one instance shared across threads would
	 * share this array.
	 */
	private String[]					subcontexts				= null;

	
	public ClusterProfileUtility() throws RepositoryException {
		// Failures while reading the ini file are only traced inside the locator, so missing
		// settings reach the repository constructor as nulls rather than as an exception.
		ClusterProfileLocator cpLocator = new ClusterProfileLocator();
		
		// getURLBase() picks the URL at the shared pointer's current index modulo the list length,
		// so the starting server depends on earlier failover moves.
		rp = new LDAPClusterRepos( 
				cpLocator.getURLBase(),  
				cpLocator.getAppsDirContext(), 
				cpLocator.getLDAPIdentity(), 
				cpLocator.getLDAPCredentials(), 
				cpLocator.getLDAPServerType(), 
				new ClusterProfileFailProofOperations( cpLocator )
		 );
		
		clusterProfile = cpLocator.getProfile();
	}
	
	public void setClusterSetupFlag( String flag ) throws RepositoryException {
		rp.reinitialize();
		
		// For profile "p" the path is p then appadminsetup, and the object checked below has that
		// same name relative to the end of the path.
		subcontexts = new String[] { clusterProfile, CLUSTER_SETUP_SUBCTX };
		
		rp.traverseDown( subcontexts );
		
		HashMap map = new HashMap();
		
		map.put( SETUP_ATTR, flag );
		
		// This is an upsert: the stored object is replaced by one holding only the setup
		// attribute, or created with it.
		if ( rp.isObjectPresent( CLUSTER_SETUP_SUBCTX ) ) {
		   rp.modifyObject( new ConfigObjectImpl( CLUSTER_SETUP_SUBCTX, map ) );
		} else {
		   rp.createObject( new ConfigObjectImpl( CLUSTER_SETUP_SUBCTX, map ) );		
		}
	}

	public String getClusterSetupFlag() throws RepositoryException {
		rp.reinitialize();
		
		subcontexts = new String[] { clusterProfile, CLUSTER_SETUP_SUBCTX };
		
		rp.traverseDown( subcontexts );
		
		// Null here means no flag object exists, which a caller can tell apart from a stored
		// value.
		if ( !rp.isObjectPresent( CLUSTER_SETUP_SUBCTX ) ) {
			return null;
		}
		
		ConfigObject sysObj = rp.getObject( CLUSTER_SETUP_SUBCTX );
		
		return (String)sysObj.get( SETUP_ATTR );
	}

	public void setNodeSpecificSetupFlag( int nodeId, String flag ) throws RepositoryException {
		rp.reinitialize();
		
		// For nodeId 3 and profile "p" the path is p, Nodes, 3, NodeSpecific, appadminsetup.
		subcontexts = new String[] { clusterProfile, "Nodes", String.valueOf( nodeId ), "NodeSpecific", NODE_SPECIFIC_SETUP_SUBCTX };
		
		rp.traverseDown( subcontexts );
		
		HashMap map = new HashMap();
		
		map.put( SETUP_ATTR, flag );
		
		if ( rp.isObjectPresent( NODE_SPECIFIC_SETUP_SUBCTX ) ) {
			rp.modifyObject( new ConfigObjectImpl( NODE_SPECIFIC_SETUP_SUBCTX, map ) );
		} else {
			rp.createObject( new ConfigObjectImpl( NODE_SPECIFIC_SETUP_SUBCTX, map ) );		
		}
	}

	public String getNodeSpecificSetupFlag( int nodeId ) throws RepositoryException {
		rp.reinitialize();
		
		subcontexts = new String[] { clusterProfile, "Nodes", String.valueOf( nodeId ), "NodeSpecific", NODE_SPECIFIC_SETUP_SUBCTX };
		
		rp.traverseDown( subcontexts );
		
		if ( !rp.isObjectPresent( NODE_SPECIFIC_SETUP_SUBCTX ) ) {
			return null;
		}
		
		ConfigObject sysObj = rp.getObject( NODE_SPECIFIC_SETUP_SUBCTX );
		
		return (String)sysObj.get( SETUP_ATTR );
	}

	/**
	 * ds - DS 
	 * ldapURL - LDAP_URL
	 * mgrDN - MGR_DN
	 * mgrPW - MGR_PW
	 * ccnAppsBase - LDAP_CONTEXT
	 * ccnClusterProfile - Cluster Profile Name
	 */
	public void saveCCNDirInfoLocation( String ds, String ldapURL, String mgrDN, String mgrPW, String ccnAppsBase, String ccnClusterProfile ) throws RepositoryException {
		rp.reinitialize();
		
		subcontexts = new String[] { clusterProfile, CCNDIR_INFO_LOCATION_SUBCTX };
		
		rp.traverseDown( subcontexts );
		
		HashMap map = new HashMap();
		
		map.put( DS, ds );
		map.put( LDAPURL, ldapURL );
		map.put( MGRDN, mgrDN );
		// The password is stored encrypted and decrypted again by getCCNDirInfoLocation, so
		// callers always pass and receive plain text.
		map.put( MGRPW, PasswordUtils.encryptPassword( mgrPW ) );
		map.put( CCNAPPSBASE, ccnAppsBase );
		map.put( CCNCLUSTERPROFILE, ccnClusterProfile );
		
		if ( rp.isObjectPresent( CCNDIR_INFO_LOCATION_SUBCTX ) ) {
			rp.modifyObject( new ConfigObjectImpl( CCNDIR_INFO_LOCATION_SUBCTX, map ) );
		} else {
			rp.createObject( new ConfigObjectImpl( CCNDIR_INFO_LOCATION_SUBCTX, map ) );		
		}
	}

	public HashMap getCCNDirInfoLocation() throws RepositoryException {
		HashMap map = new HashMap();
		
		rp.reinitialize();
		
		subcontexts = new String[] { clusterProfile, CCNDIR_INFO_LOCATION_SUBCTX };
		
		rp.traverseDown( subcontexts );
		
		// An absent object yields null, not an empty map.
		if ( !rp.isObjectPresent( CCNDIR_INFO_LOCATION_SUBCTX ) ) {
			return null;
		}
		
		ConfigObject sysObj = rp.getObject( CCNDIR_INFO_LOCATION_SUBCTX );
		
		// Only DS, LDAPURL, MGRDN, the decrypted MGRPW and CCNAPPSBASE are copied back, so
		// CCNCLUSTERPROFILE is not in the returned map.
		map.put( DS, sysObj.get( DS ) );
		map.put( LDAPURL, sysObj.get( LDAPURL ) );
		map.put( MGRDN, sysObj.get( MGRDN ) );
		map.put( MGRPW, PasswordUtils.decryptPassword( (String)sysObj.get( MGRPW ) ) );
		map.put( CCNAPPSBASE, sysObj.get( CCNAPPSBASE ) );
		
		return map;
	}
	
	/**
	 * args[0] selects an operation from 1 to 5, and any exception, including one from a missing
	 * argument, is printed by the catch below.
	 */
	public static void main(String[] args) {
		try {
			ClusterProfileUtility cpu = new ClusterProfileUtility();
			
			if ( args[0].equals( "1" ) ) {
				cpu.setClusterSetupFlag( args[1] );
				
				System.out.println( "Cluster Setup Flag:" + cpu.getClusterSetupFlag() );
			}
			
			if ( args[0].equals( "2" ) ) {
				// args[1] is parsed as the node id and args[2] is the flag value.
				cpu.setNodeSpecificSetupFlag( new Integer( args[1] ).intValue(), args[2] );
				
				System.out.println( "Cluster Setup Flag:" + cpu.getNodeSpecificSetupFlag( new Integer( args[1] ).intValue() ) );
			}
			
			if ( args[0].equals( "3" ) ) {
				// Option 3 always reads the flag of node 1.
				System.out.println( "Cluster Setup Flag:" + cpu.getNodeSpecificSetupFlag( 1 ) );
			}
			
			if ( args[0].equals( "4" ) ) {
				cpu.saveCCNDirInfoLocation( "Default", "ldap://node1.example:8404,ldap://node2.example:8404", "Directory Manager", "PASSWORD_PLACEHOLDER", "ou=CCN Apps, o=corp.example", "sample_cluster_profile" );
				System.out.println( "ClusterProfileUtility.saveCCNDirInfoLocation() - Done" );
			}
			
			if ( args[0].equals( "5" ) ) {
				HashMap map = cpu.getCCNDirInfoLocation();
				
				Iterator keys = map.keySet().iterator();
				String key = null;
				
				while ( keys.hasNext() ) {
					key = (String)keys.next();
					
					System.out.println( "ClusterProfileUtility.saveCCNDirInfoLocation() - Key:" + key + ", value:" + map.get( key ) );
				}
				
				System.out.println( "ClusterProfileUtility.saveCCNDirInfoLocation() - Done" );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
