package com.cisco.wfframework.repository;

import com.cisco.wfframework.repository.configuration.ldap.RepositoryLDAPConfiguration;

/**
 * {@link com.cisco.wfframework.repository.LDAPFailProofOperations LDAPFailProofOperations}
 * set up from a {@link RepositoryLDAPConfiguration}.
 */
public class ReposFailProofOperations extends LDAPFailProofOperations
{
	/**
	 * Only hands the configuration to LDAPFailProofOperations; this class adds no behaviour of its
	 * own.
	 */
	public ReposFailProofOperations ( RepositoryLDAPConfiguration reposLDAPCfg )
	{
		super( reposLDAPCfg );
	}
}
