/*
 * Directory repository rooted at ou=workflows under the base context, passing the URL, dn, passwd,
 * directory type and fail-proof operations handler straight to LDAPRepository.
 */
package com.cisco.repository.ldap.impl;

import com.cisco.repository.ldap.LDAPRepository;
import com.cisco.wfframework.repository.ReposFailProofOperations;

public class LDAPWorkflowRepos extends LDAPRepository  {

	private static final String CSCO_WF_OU = "workflows";

	public LDAPWorkflowRepos(String ldapURL,
			String baseCtx, String dn, String passwd, int dirType, ReposFailProofOperations rFPO) {
		super(ldapURL, "ou=" + CSCO_WF_OU + "," + baseCtx, dn, passwd, dirType, rFPO);
	}
}
