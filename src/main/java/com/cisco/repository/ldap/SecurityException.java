package com.cisco.repository.ldap;

import com.cisco.repository.RepositoryException;

import javax.naming.NamingException;

/**
 *
 * SecurityException is thrown when LDAP security failure could not be handled
 * by the caller.
 *
 */
public class SecurityException extends RepositoryException {
    public SecurityException(String msg) {
        super(msg);
    }

    public SecurityException(String msg, NamingException ne) {
        super(msg, ne);
    }

    /**
     * Wraps any cause, not only a NamingException, for a security failure.
     */
    public SecurityException(String msg, Throwable ne) {
        super(msg, ne);
    }

}
