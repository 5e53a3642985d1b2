package com.cisco.repository.ldap;

import com.cisco.repository.RepositoryException;

import javax.naming.NamingException;

/**
 * Exception thrown when the requested service provider(s) are not available.
 * This happen when the host is down or the LDAP service is not running.
 *
 */
public class ProviderUnavailableException extends RepositoryException {
    public ProviderUnavailableException(String msg) {
        super(msg);
    }

    public ProviderUnavailableException(String msg, NamingException ne) {
        super(msg, ne);
    }

    /**
     * Wraps any cause, not only a NamingException, when no provider can be reached.
     */
    public ProviderUnavailableException(String msg, Throwable ne) {
        super(msg, ne);
    }

}
