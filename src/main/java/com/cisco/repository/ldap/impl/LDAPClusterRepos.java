/*
 * Directory repository rooted at ou=clusters under the given base context; it hands the URL, dn,
 * passwd, directory type and ClusterProfileFailProofOperations handler unchanged to
 * LDAPRepository.
 */
package com.cisco.repository.ldap.impl;

import com.cisco.repository.ldap.LDAPRepository;
import com.cisco.repository.ldap.cluster.ClusterProfileFailProofOperations;

public class LDAPClusterRepos extends LDAPRepository  {

	private static final String CSCO_CLUSTER_OU = "clusters";

	public LDAPClusterRepos(String ldapURL,
			String baseCtx, String dn, String passwd, int direcType, ClusterProfileFailProofOperations cpFOPS) {
		super(ldapURL, "ou=" + CSCO_CLUSTER_OU + "," + baseCtx,
				dn, passwd, direcType, cpFOPS);
	}
}
