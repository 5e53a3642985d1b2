/*
 * Directory repository for configurations: builds its root as ou=configurations, a comma and the
 * base context, and forwards the URL, dn, passwd, directory type and LDAPFailProofOperations
 * handler to LDAPRepository.
 */
package com.cisco.repository.ldap.impl;

import com.cisco.repository.ldap.LDAPRepository;
import com.cisco.wfframework.repository.LDAPFailProofOperations;

public class LDAPConfigRepos extends LDAPRepository {

	private static final String CSCO_CFG_OU = "configurations";

    public LDAPConfigRepos(String ldapURL,
            String baseCtx, String dn, String passwd, int direcType, LDAPFailProofOperations ldapFOPS) {
        super(ldapURL, "ou=" + CSCO_CFG_OU + "," + baseCtx,
                dn, passwd, direcType, ldapFOPS);
    }
}
