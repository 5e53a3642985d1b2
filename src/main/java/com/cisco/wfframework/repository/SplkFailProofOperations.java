package com.cisco.wfframework.repository;

import com.cisco.wfframework.repository.configuration.ldap.SpanlinkLDAPConfiguration;

/**
 * {@link com.cisco.wfframework.repository.LDAPFailProofOperations LDAPFailProofOperations}
 * set up from a {@link SpanlinkLDAPConfiguration}.
 * <p>
 *
 */
public class SplkFailProofOperations extends LDAPFailProofOperations
{
	/**
	 * All of the behaviour comes from LDAPFailProofOperations, built from the given configuration.
	 */
	public SplkFailProofOperations ( SpanlinkLDAPConfiguration reposLDAPCfg )
	{
		super( reposLDAPCfg );
	}
}
