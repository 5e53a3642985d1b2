package com.cisco.wfframework.repository;

import javax.naming.NamingException;

/**
 * Thrown when a name's syntax cannot be handled.
 */
public class NameSyntaxUnsupportedException extends RepositoryException {

    /**
     * The NamingException is handed to the superclass as the cause.
     */
    public NameSyntaxUnsupportedException(String msg, NamingException e) {
        super(msg, e);
    }
}
