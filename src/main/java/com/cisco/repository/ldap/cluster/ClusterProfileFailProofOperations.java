package com.cisco.repository.ldap.cluster;

import com.cisco.wfframework.repository.LDAPFailProofOperations;

/**
 * LDAP fail proof operations class specific to a cluster profile
 **/
public class ClusterProfileFailProofOperations extends LDAPFailProofOperations
{

    /**
     * Failover behaviour comes wholly from LDAPFailProofOperations, driven by the given locator.
     */
    public ClusterProfileFailProofOperations(ClusterProfileLocator clusterProfileLocator)
    {
        super(clusterProfileLocator);
    }
}
