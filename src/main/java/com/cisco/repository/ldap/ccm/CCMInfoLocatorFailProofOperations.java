package com.cisco.repository.ldap.ccm;

import com.cisco.wfframework.repository.LDAPFailProofOperations;

/**
 * Fail proof LDAP operations whose directory list and current
 * directory pointer come from a CCMInfoLocator.
 *
 */
public class CCMInfoLocatorFailProofOperations extends LDAPFailProofOperations {
    public CCMInfoLocatorFailProofOperations(CCMInfoLocator ccmInfoLocator) {
        super(ccmInfoLocator);
    }
}
