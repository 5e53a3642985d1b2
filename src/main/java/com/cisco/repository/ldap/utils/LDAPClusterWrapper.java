package com.cisco.repository.ldap.utils;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.cluster.LDAPClusterConstants;

/**
 * LDAPClusterWrapper is an LDAPConfigWrapper that works on the clusters OU.
 */

public class LDAPClusterWrapper extends LDAPConfigWrapper implements LDAPClusterConstants{


    /** Creates LDAPClusterWrapper in order to interface to configuration
     *  repository correctly.
     */
    public LDAPClusterWrapper( String CCNDirURL, String identity, String credentials, int serverType )
        throws RepositoryException
    {
        // Passes "clusters" as the OU, so the underlying repository is rebased onto that OU
        // instead of configurations.
        super( CCNDirURL, identity, credentials, serverType, CLUSTERS_OU );
        
    }

    
}
