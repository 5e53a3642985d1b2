package com.cisco.repository.ldap.utils;

import com.cisco.repository.RepositoryException;

/**
 * LDAPAppsWrapper is an LDAPConfigWrapper that works on the applications OU.
 */

public class LDAPAppsWrapper extends LDAPConfigWrapper {
    /**
     * This OU replaces the default configurations OU passed to the parent.
     */
    private static final String CFG_OU = "applications";

    /** Creates LDAPAppsWrapper in order to interface to configuration
     *  repository correctly.
     */
    public LDAPAppsWrapper( String CCNDirURL, String identity, String credentials, int serverType )
        throws RepositoryException
    {
        // Uses the protected five-argument parent constructor so the repository points at the
        // applications OU.
        super( CCNDirURL, identity, credentials, serverType, CFG_OU );
        
    }

    
}
