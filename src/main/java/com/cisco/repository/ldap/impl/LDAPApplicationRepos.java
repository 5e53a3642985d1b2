/*
 * Directory repository rooted at the applications organizational unit: the constructor puts
 * ou=applications in front of the given base context and passes every other argument unchanged to
 * LDAPRepository.
 */
package com.cisco.repository.ldap.impl;

import com.cisco.repository.ldap.LDAPRepository;
import com.cisco.wfframework.repository.ReposFailProofOperations;

public class LDAPApplicationRepos extends LDAPRepository {

	private static final String CSCO_APP_OU = "applications";

	public LDAPApplicationRepos(String ldapURL,
			String baseCtx, String dn, String passwd, int dirType, ReposFailProofOperations rFPO) {
		super(ldapURL, "ou=" + CSCO_APP_OU + "," + baseCtx, dn, passwd, dirType, rFPO);
	}
}
