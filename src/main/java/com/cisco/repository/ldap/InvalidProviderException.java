package com.cisco.repository.ldap;

import com.cisco.repository.RepositoryException;

import javax.naming.NamingException;

/**
 * Exception thrown when an attempt is made to query a directory
 * provider that is not prespecified to be one of the following:
 *    'dcl' (Directory Component Library)
 *    'netscape' (Netscape Enterprise Server 4.x)
 *    'ms' (MS Active Directory)
 */
public class InvalidProviderException extends RepositoryException {

    public InvalidProviderException(String msg) {
	super(msg);
    }

    public InvalidProviderException(String msg, Throwable e) {
	super(msg,e);
    }

    /**
     * Separate overload so the RepositoryException NamingException constructor runs and the root
     * cause is unwrapped.
     */
    public InvalidProviderException(String msg, NamingException e) {
	super(msg,e);
    }
}
