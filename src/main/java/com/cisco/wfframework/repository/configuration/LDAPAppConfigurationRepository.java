/*
 * Configuration repository fixed to the "applications" organizational unit, with the caller
 * supplying the directory URL, identity and credentials.
 */
package com.cisco.wfframework.repository.configuration;

import com.cisco.repository.RepositoryException;

public class LDAPAppConfigurationRepository
    extends LDAPConfigurationRepository
{

    private static final String CFG_OU = "applications";

    public LDAPAppConfigurationRepository(String ccnDirURL, String ident, String credent)
    throws RepositoryException
    {
        super(ccnDirURL,ident,credent,CFG_OU);
    }

}
